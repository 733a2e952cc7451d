/*
 * Keeps two process-wide strings in static fields, set and read through plain static accessors.
 */
package com.lorvonix.VikingCraft;

public class CommonUtil {
	static String storage = "";
	static String keyString = "";
	static void Set(String key){
		storage = key;
	}
	static String Get(){
		return storage;
	};
	
	static void SetKeyString(String key){
		keyString = key;
	}

	static String GetKeyString(){
		return keyString;
	};
}
