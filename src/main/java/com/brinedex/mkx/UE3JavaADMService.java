package com.brinedex.mkx;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import java.util.List;

/**
 * Receives Amazon Device Messaging events and passes them on to UE3JavaRemoteNotifications or the
 * native callback.
 */
public class UE3JavaADMService extends ADMMessageHandlerBase {

    /*
     * Default constructor, passes the name of the class to the
     * ADMMessageHandlerBase(String) constructor.
     */
    @SuppressWarnings("unused")
    public UE3JavaADMService() {
        // The system creates the service through this no-argument constructor, which gives the
        // base class this class's name.
        super(UE3JavaADMService.class.getName());
    }
    
    public UE3JavaADMService(String className) {
		super(className);
	}

    /**
     * This method is called when this app registers successfully. The
     * registration ID is handed to the remote notifications handler.
     */
    @Override
    protected void onRegistered(final String newRegistrationId) {
    	Logger.LogOut("ADMService::onRegistered - " + newRegistrationId);

        UE3JavaRemoteNotifications.Register(getApplicationContext(),newRegistrationId);
    }

    /**
     * This method is called when an invalid registration error occurs.
     */
    @Override
    protected void onRegistrationError(final String error) {
    	Logger.LogOut("ADMService::onRegisteredError - " + error);
    	// A failed registration reaches native code as false with an empty ID.
    	UE3JavaApp.NativeCallback_RemoteNotificationsRegistrationDone(false,"");
    }

    /**
     * This method is called when the app is unregistered.
     */
    @Override
    protected void onUnregistered(final String oldRegistrationId) {
    	// Only logs; native code is not told about unregistration.
    	Logger.LogOut("ADMService::onUnregistered - " + oldRegistrationId);
    }

    /**
     * This method is called when a message is received by ADM.
     */
    @Override
    protected void onMessage(final Intent intent) {
    	Logger.LogOut("ADMService::Message");
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // get the info from the currently running task
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);

        // get(0) assumes at least one running task. running is true only when that task's top
        // activity belongs to this app, compared ignoring case.
        String CurrentPackageName = taskInfo.get(0).topActivity.getPackageName();
        boolean running = CurrentPackageName.equalsIgnoreCase(getPackageName());
        UE3JavaRemoteNotifications.OnMessageReceived(getApplicationContext(),intent.getExtras(),running);
    }

    /**
     * Receiver that hands incoming ADM events to UE3JavaADMService.
     */
    public static class ADMReceiver extends ADMMessageReceiver {

        /**
         * Default constructor which tells the ADMMessageReceiver that it has
         * to hand off incoming messages to UE3JavaADMService.
         */
        public ADMReceiver() {
            super(UE3JavaADMService.class);
        }

    }
}
