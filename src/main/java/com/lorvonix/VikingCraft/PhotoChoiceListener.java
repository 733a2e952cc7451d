package com.lorvonix.VikingCraft;

import android.content.DialogInterface;
import android.content.Intent;

class PhotoChoiceListener implements DialogInterface.OnClickListener {

	final VikingLib lib;
	
	PhotoChoiceListener(VikingLib lib) {
		this.lib = lib;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		
		// Items 0 and 1 open the gallery picker, the one kind that CameraActivity handles; others
		// only reset the flag.
		if(which < 2) {
			Intent intent = new Intent(lib.getActivity(), CameraActivity.class);
			intent.putExtra("type", CameraActivity.PICK_FROM_FILE);
			lib.getActivity().startActivity(intent);
		}
		lib.preventDoubleShow = false;  
	}
}
