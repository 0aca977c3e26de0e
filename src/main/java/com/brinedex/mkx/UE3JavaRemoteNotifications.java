package com.brinedex.mkx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Push messages: registration goes to the engine, a message is shown as a local notification.
 */
public class UE3JavaRemoteNotifications
{
	public static void Register(Context context, String RegistrationId)
	{
		Logger.LogOut("RemoteNotifications::Register - " + RegistrationId);
		UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(true, RegistrationId);
	}

	public static void OnMessageReceived(Context context, Bundle extras, boolean running)
	{
		// The game in front shows nothing
		if (running)
		{
			return;
		}
		Intent intent = new Intent(context, UE3JavaAppNotifications.class);
		intent.setAction(UE3JavaAppNotifications.MessageSchedulerAction);
		intent.putExtra("NotificationInfo", extras);
		context.sendBroadcast(intent);
	}
}
