package com.valdaria.weme.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapUtil {

	private BitmapUtil() {
	}

	/**
	 * Decodes an image stream; null when it holds no image.
	 */
	public static Bitmap convertStreamToBitmap(final InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}
}
