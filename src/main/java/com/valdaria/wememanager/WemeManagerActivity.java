package com.valdaria.wememanager;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class WemeManagerActivity extends UnityPlayerActivity 
{
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
}
