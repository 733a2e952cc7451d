/*
 * Dialog click handler that only clears the shared VikingLib flag, so the photo picker can be
 * opened again.
 */
package com.lorvonix.VikingCraft;

import android.content.DialogInterface;

class PhotoCancelListener implements DialogInterface.OnClickListener {
	
	final VikingLib lib;
	
	PhotoCancelListener(VikingLib lib) {
		this.lib = lib;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		lib.preventDoubleShow = false;
	}

}
