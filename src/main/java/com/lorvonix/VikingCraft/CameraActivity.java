/*
 * Lets the player pick a gallery image, shrinks it to a 128 by 128 PNG, and passes it to VikingLib
 * as Base64 inside a JSON string. onCreate launches the picker only when the intent's type extra
 * equals PICK_FROM_FILE, and finishes otherwise. onActivityResult merges the image with type,
 * uidx, index and an optional CurrentPicCount taken from VikingLib._pictureJson, which must
 * already hold those keys, then calls cameraPhotoTaken. A cancelled pick or a missing image calls
 * cameraPhotoTakenCancel instead.
 */
package com.lorvonix.VikingCraft;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends Activity
{	
	public static final int CROP = 2;
	public static final int PICK_FROM_FILE = 3;
	
	/**
	 * Static, so the last requested type is shared across instances.
	 */
	private static int _type;
	
	boolean isFromFile = false;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		_type = getIntent().getExtras().getInt("type");
		
		isFromFile = false;
		
		if( _type == PICK_FROM_FILE )
		{
			isFromFile = true;
			
			Intent intent = new Intent(Intent.ACTION_PICK);
		    intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
	
		    // These extras ask the picker to crop to a square 256 by 256 image and return it as a
		    // Bitmap in the result's data extra.
		    intent.putExtra("crop", "true");
	
		    intent.putExtra("return-data", true);
	
		    intent.putExtra("outputX", 256);
	
		    intent.putExtra("outputY", 256);
	
		    intent.putExtra("aspectX", 1);
	
		    intent.putExtra("aspectY", 1);
		    
		    startActivityForResult(intent, PICK_FROM_FILE);
		}
		else
		{
			finish();
		}
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		Log.d("CameraActivity", "requestCode = " + requestCode + " , resultCode = " + resultCode);
		
		if( resultCode != RESULT_OK )
		{
			finish();
			VikingLib.instance().cameraPhotoTakenCancel();
			return;
		}
		
		switch( requestCode )
		{
			case PICK_FROM_FILE:
			{
				Log.d("CameraActivity", "37");
				Bundle extras = data.getExtras();
				Bitmap savePhoto = (extras != null) ? (Bitmap) extras.getParcelable("data") : null;
				// A picker that ignores return-data answers with the photo's address only.
				if( savePhoto == null && data.getData() != null )
				{
					try
					{
						savePhoto = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
				if( savePhoto == null )
				{
					finish();
					VikingLib.instance().cameraPhotoTakenCancel();
					return;
				}
				// Scales whatever size arrives; a 256 by 256 crop, for example, becomes 128 by 128
				// with filtering.
				Bitmap scaledPhoto = Bitmap.createScaledBitmap(savePhoto, 128, 128,true);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				scaledPhoto.compress(Bitmap.CompressFormat.PNG, 100, stream);	// PNG 포맷으로 변경 . .. .
				byte[] byte_arr = stream.toByteArray();
				// Base64.DEFAULT inserts line breaks every 76 characters, and JSONObject escapes
				// them inside the string.
				String image_str = Base64.encodeToString(byte_arr, Base64.DEFAULT);
				
				JSONObject jObject = new JSONObject();
				
				// A JSONException here leaves jObject holding only the fields added before the
				// failure, and it is still sent.
				try
				{
					jObject.put("type", VikingLib._pictureJson.get("type").toString());
					jObject.put("uidx", VikingLib._pictureJson.get("uidx").toString());
					jObject.put("index", VikingLib._pictureJson.get("index").toString());
					if( !VikingLib._pictureJson.isNull("CurrentPicCount") )
						jObject.put("CurrentPicCount", VikingLib._pictureJson.get("CurrentPicCount").toString());
					jObject.put("data", image_str);
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				finish();
				Log.d("CameraActivity", "55");
				VikingLib.instance().cameraPhotoTaken(jObject.toString());
				break;
			}
			default:
			{
				break;
			}
		}
	}
}
