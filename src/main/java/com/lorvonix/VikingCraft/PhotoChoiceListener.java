package com.lorvonix.VikingCraft;

import android.content.DialogInterface;
import android.content.Intent;

class PhotoChoiceListener implements DialogInterface.OnClickListener {

	final VikingLib lib;
	
	PhotoChoiceListener(VikingLib lib) {
		this.lib = lib;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		
		// Items 0 and 1 open the camera, passing which as type; others only reset the flag.
		if(which < 2) {
			Intent intent = new Intent(lib.getActivity(), CameraActivity.class);
			intent.putExtra("type", which);
			lib.getActivity().startActivity(intent);
		}
		lib.preventDoubleShow = false;  
	}
}
