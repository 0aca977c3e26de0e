/*
 * Schedules one local notification at a time through AlarmManager and posts it when the alarm
 * broadcast comes back to this receiver. Init must run first: it stores the contexts that
 * CancelAllNotifications uses, derives IDHash from the seed, and on Android O and later creates
 * the channel that onReceive names. ScheduleNotification packs the title, message and
 * KeysAndParams into a bundle on a broadcast intent. onReceive unpacks that bundle and builds a
 * notification whose tap reopens UE3JavaApp with the bundle attached. IDHash is both the alarm
 * request code and the notification ID, so a new schedule replaces the pending alarm and a new
 * notification replaces the one already shown.
 */
package com.brinedex.mkx;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.wb.goog.mkx.R;

import java.util.Calendar;

public class UE3JavaAppNotifications extends BroadcastReceiver 
{
	public static String BroadcastReceiverName = UE3JavaAppNotifications.class.getName();
	public static String MessageSchedulerAction = "com.brinedex.mkx.NOTIFY";
	/**
	 * This is the shared alarm request code and notification ID; it stays 0 until Init hashes the
	 * seed, so any call made before Init uses ID 0.
	 */
	public static int IDHash = 0;
	public static UE3JavaAppNotifications AppNotification;
	private static Context mApplicationContext = null;
	private static Context mActivityContext = null;

	public static void CancelAllNotifications()
	{
		Logger.LogOut("AppNotifications::CancelAllNotifications");
		Intent intent = new Intent(mApplicationContext, UE3JavaAppNotifications.class);
		// Must match the intent and request code used when scheduling
		intent.setAction(MessageSchedulerAction);
		PendingIntent procIntent = PendingIntent.getBroadcast(mApplicationContext, IDHash, intent, 0);
		AlarmManager alarmManager = (AlarmManager)mApplicationContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(procIntent);
	}

	public static void Init(Context applicationContext, Context activityContext, String IDSeed)
	{
		mApplicationContext = applicationContext;
		mActivityContext = activityContext;
		// String.hashCode is deterministic, so the same seed gives the same ID on every launch,
		// and a later CancelAllNotifications can match an alarm scheduled in an earlier run.
		IDHash = IDSeed.hashCode();

		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
		{
			// Create the notification channel
			NotificationManager mNM = (NotificationManager)mActivityContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// On O and later, onReceive ties notifications to this channel ID; low importance
			// means they are shown without sound.
			NotificationChannel channel = new NotificationChannel("MKX_CHANNEL", "MKX", NotificationManager.IMPORTANCE_LOW);
			mNM.createNotificationChannel(channel);
		}
	}
	
	public static void ScheduleNotification(final Context context, final int icon, final String title, final String message, final String[] KeysAndParams, final int SecondsOffset)
	{
		Logger.LogOut("AppNotifications::ScheduleNotification Icon: " + icon + ", Title: " + title + ", Message: " + message + " SecondsOffset" + SecondsOffset);
		try
		{
			Calendar time = Calendar.getInstance();
			time.setTimeInMillis(System.currentTimeMillis());
			// Example: a SecondsOffset of 3600 puts the trigger 3,600,000 ms after now, while a
			// negative offset gives a past time, which AlarmManager fires right away.
			time.add(Calendar.SECOND, SecondsOffset);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Logger.LogOut("Intent ID will be " + IDHash);
			Intent intent = new Intent(context, Class.forName(BroadcastReceiverName));
			intent.setAction(MessageSchedulerAction);
			Bundle bundle = new Bundle();
			bundle.putString("Title", title);
			bundle.putString("Message", message);
			bundle.putStringArray("KeysAndParams", KeysAndParams);
			intent.putExtra("NotificationInfo", bundle);

			// The action, component and request code match any earlier call, so
			// FLAG_UPDATE_CURRENT reuses that PendingIntent with the new extras, and set replaces
			// the earlier alarm.
			PendingIntent procIntent = PendingIntent.getBroadcast(context, IDHash, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Logger.LogOut("AppNotifications Set Alarm manager with time: "+ time.getTimeInMillis() + " which is: "+ (time.getTimeInMillis() - System.currentTimeMillis())/1000 + " ");
			// RTC_WAKEUP counts in wall-clock time and wakes the device if it is asleep.
			alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), procIntent);
		}
		catch (Exception e)
		{
			Logger.ReportException("AppNotifications Error occurred while scheduling alarm to make notification. ", e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Logger.LogOut("AppNotifications::onReceive triggered for action " + action);
		Logger.LogOut("AppNotifications Context: " + context.toString());
		Logger.LogOut("AppNotifications Intent: " + intent.toString());
		if (action.equals(MessageSchedulerAction))
		{
			Bundle bundle = intent.getBundleExtra("NotificationInfo");
			NotificationManager mNotificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			
			// Intent that launches the UE3JavaApp activity
			Intent notificationIntent = new Intent(context, UE3JavaApp.class);

			// Send it the bundle so it can get it after the app is resumed
			notificationIntent.putExtra("NotificationLaunch", bundle);

			// Create the task stack builder with the app's parent stack and the launch intent
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addParentStack(UE3JavaApp.class);
			stackBuilder.addNextIntent(notificationIntent);

			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one content
			// PendingIntent, whose NotificationLaunch extras are refreshed to the latest bundle.
			PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
			
			Notification notif = null;
			// From O on, a notification must name a channel, so the framework builder sets the ID
			// created in Init; older versions use the support builder with no channel.
			if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O )
			{
				Notification.Builder mBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.smallicon).setContentTitle(bundle.getString("Title")).setContentText(bundle.getString("Message"));
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setAutoCancel(true);
				mBuilder.setChannelId("MKX_CHANNEL");
				notif = mBuilder.build();
			}
			else
			{
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.smallicon).setContentTitle(bundle.getString("Title")).setContentText(bundle.getString("Message"));
				mBuilder.setContentIntent(contentIntent);
				mBuilder.setAutoCancel(true);
				notif = mBuilder.build();
			}
			
			// Reusing IDHash replaces any notification still shown from an earlier alarm instead
			// of adding a second one.
			mNotificationManager.notify(IDHash, notif);
		}
		else 
		{
	        Logger.LogOut("AppNotifications action is not the intent we were expecting");
		}
	}

}
