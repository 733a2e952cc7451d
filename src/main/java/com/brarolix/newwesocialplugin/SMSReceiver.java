package com.brarolix.newwesocialplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

/**
 * Sends the body of each received SMS message to the game, with the object and method that
 * RegisterMethod stored.
 */
public class SMSReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Object[] pdus = (Object[]) intent.getExtras().get("pdus");
		NewWesocialManager manager = NewWesocialManager.instance();
		for (Object pdu : pdus)
		{
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
			manager.UnitySendMessage(manager.kMessageObj, manager.kMethod, message.getMessageBody());
		}
	}
}
