/*
 * Bridges the native game to the Swrve SDK: it starts the SDK, sends events, and fetches user
 * resources and their A/B test diffs. The JSON goes to UE3JavaApp native callbacks and is cached
 * for later lookups. SetApplicationContext must run before Configure, which uses that activity for
 * the package version and SDK startup. The other calls use the swrve instance that Configure
 * creates, and getResourceValue and getABTestValue read the cached arrays.
 */
package com.brinedex.mkx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brinedex.util.UIMessageQueue;
import com.swrve.sdk.ISwrve;
import com.swrve.sdk.SwrveBase;
import com.swrve.sdk.SwrveFactory;
import com.swrve.sdk.UIThreadSwrveUserResourcesDiffListener;
import com.swrve.sdk.UIThreadSwrveUserResourcesListener;
import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;
import com.swrve.sdk.runnable.UIThreadSwrveResourcesDiffRunnable;
import com.swrve.sdk.runnable.UIThreadSwrveResourcesRunnable;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UE3JavaSwrve extends Activity{
	private static ISwrve swrve;
	private static Activity ApplicationContext;
	static boolean appAvailable = false;
	/**
	 * Hold the parsed resource diffs and resources. Each stays null until a non-empty result
	 * parses, and each later result replaces it whole.
	 */
	static JSONArray CachedABTestResource = null;
	static JSONArray CachedResource = null;
	private static SwrveBase<?,?> swrveMessageController = null;

	/**
	 * Builds the config from AndroidPhoneHome's user id and the sender id and reports the version
	 * name to native code, then creates and starts the SDK. A missing package only skips the
	 * version report.
	 */
	public static void Configure(final String api_key, final int api_app, final String sender_id)
	{
		String my_user_id =  AndroidPhoneHome.GetUIDHashValue("MD5");
		
		SwrveConfig config = new SwrveConfig();
		config.setUserId(my_user_id);
		config.setSenderId(sender_id); 
		
        try {
        	PackageManager manager = ApplicationContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo(ApplicationContext.getPackageName(),0);
			String current_version = info.versionName;	
			UE3JavaApp.NativeCallback_SwrveSetAppVersion(current_version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		try
		{
			swrve = SwrveFactory.createInstance();
			swrve.onCreate(ApplicationContext, api_app, api_key, config);
			swrve.onResume(ApplicationContext);
			// Set only after onCreate and onResume both succeed. If createInstance worked but a
			// later step threw, swrve stays set and the listeners below are still attached, but
			// the resource callbacks pass nothing on.
			appAvailable = true;
		}
		catch (Exception e)
		{
			Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - Configure - " + e.getMessage());			
		}		
		// When no SDK object could be created there is nothing to set the listeners on.
		if (swrve == null)
		{
			return;
		}

		swrve.setCustomButtonListener(new ISwrveCustomButtonListener() {
			@Override
			public void onAction( String actionName) {
				// An empty action name is dropped, and any other is handed to the native side as
				// an engine command.
				if ( !actionName.equals("") )
				{
					UE3JavaApp.NativeCallback_SwrveGEngineCmd(actionName);
				}
			}
		});
		
		swrve.setInstallButtonListener(new ISwrveInstallButtonListener() {
			@Override
			public boolean onAction( String appInstallLocation) {
                if(swrveMessageController != null)
                {
                	appInstallLocation = swrveMessageController.getAppStoreURLForApp(api_app);
                }

                //Open the store page if we got any install location
                if (!appInstallLocation.equals(""))
                {
                	Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInstallLocation));
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ApplicationContext.startActivity(webIntent);
                }
                return false;
			}
		});
	}

	public static void GetUserResources()
	{
		try
		{
			swrve.getUserResources( new UIThreadSwrveUserResourcesListener(ApplicationContext, new UIThreadSwrveResourcesRunnable() {
				@Override
				public void onUserResourcesSuccess( final Map<String, Map<String, String>> resourcesMap, final String resources_json ) {
					// The native side gets the raw JSON before parsing, so a string that fails to
					// parse still reaches it while CachedResource keeps its earlier value.
					if (appAvailable && resources_json != null && resources_json.length() > 0)
					{
						UE3JavaApp.NativeCallback_OnGetUserResourcesComplete(resources_json);
						try
						{
							CachedResource = new JSONArray(resources_json);
						}
						catch (JSONException e)
					    {
					        Logger.ReportException("failed to parse swrve abtest json", e);
					    }
					}
				}

				@Override
				public void onUserResourcesError(Exception exception) {
					Logger.LogOut("EXCEPTION: " + exception.getMessage());
				}
			} ));
			
		    // Armed right after the request is made, so on the first call CachedResource is still
		    // null. It posts to UIMessageQueue's handler, so UIMessageQueue.initWith must have run
		    // first.
		    SetupTimer();
		}
		catch (Exception e)
		{
			Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - GetUserResources - " + e.getMessage());
		}	
	}
	
	public static void GetUserResourcesDiff()
	{
		try
		{
			swrve.getUserResourcesDiff( new UIThreadSwrveUserResourcesDiffListener(ApplicationContext, new UIThreadSwrveResourcesDiffRunnable() {
				@Override
				public void onUserResourcesDiffSuccess( final Map<String, Map<String, String>> oldResourcesMap,
						final Map<String, Map<String, String>> newResourcesMap, final String resources_json ) {
					// Same gate as GetUserResources. The diff JSON goes to its own native callback
					// and fills CachedABTestResource, and no fallback timer is armed here.
					if (appAvailable && resources_json != null && resources_json.length() > 0)
					{
						UE3JavaApp.NativeCallback_OnGetUserResourcesDiffComplete(resources_json);
						try
						{
							CachedABTestResource = new JSONArray(resources_json);
						}
						catch (JSONException e)
					    {
					        Logger.ReportException("failed to parse swrve abtest json", e);
					    }
					}
				}

				@Override
				public void onUserResourcesDiffError(Exception exception) {
					Logger.LogOut("EXCEPTION: " + exception.getMessage());
				}
			} ));
		}
		catch (Exception e)
		{
			Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - GetUserResourcesDiff - " + e.getMessage());
		}	
	}	

	/**
	 * Each event is flushed at once instead of waiting for SendCachedEvents.
	 */
	public static void OnEvent( String eventName ) 
	{	
		try
		{
			swrve.event(eventName);
			swrve.sendQueuedEvents();
		}
		catch(Exception e)
		{
			Logger.LogOut("EXCEPTION thrown in UE3JavaSwrve - OnEvent - " + e.getMessage());			
		}		
	}
	
	public static void SendCachedEvents()
	{
		// Configure leaves swrve null when the SDK object could not be created.
		if (swrve != null)
		{
			swrve.sendQueuedEvents();
		}
	}
	
	public static void SetApplicationContext(Activity applicationContext) {
		ApplicationContext = applicationContext;			
	}
	
	private static void SetupTimer()
	{
		// report an empty result if no resources arrived within 6 seconds
		if (CachedResource == null)
		{
			// The runnable checks again when it fires. If resources parsed within the 6000 ms it
			// sends nothing, and otherwise the native completion callback gets an empty string.
			UIMessageQueue.getInstance().getHandler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if ( CachedResource == null) {
		            	UE3JavaApp.NativeCallback_OnGetUserResourcesComplete("");
					}
				}
			}, 6000);
		}
	}
	
	/**
	 * Finds the first entry whose uid equals eda_test_id and returns diff, then field lowercased,
	 * then new. For [{"uid":"t1","diff":{"color":{"new":"red"}}}], getABTestValue("t1","Color")
	 * gives "red". A missing key makes org.json throw, which is logged and yields null, as does a
	 * null cache.
	 */
	public static String getABTestValue(String eda_test_id, String field)
	{
		String ret = null;
		if(CachedABTestResource != null)
		{
			JSONObject obj1;
			try {
				for(int i = 0; i < CachedABTestResource.length(); i++)
				{
					obj1 = CachedABTestResource.getJSONObject(i);
					
					if(obj1 != null && obj1.getString("uid").equals(eda_test_id))
					{
						obj1 = obj1.getJSONObject("diff");
						if(obj1 != null)
						{
							obj1 = obj1.getJSONObject(field.toLowerCase());
							if(obj1 != null)
							{
								ret = obj1.getString("new");
								break;
							}
						}
					}
				}
			} catch (JSONException e) {
				Logger.ReportException("EXCEPTION failed get abtest value", e);
			}
		}
		return(ret);
	}
	
	/**
	 * Like getABTestValue, but reads field straight from the matching entry, with no diff level
	 * and no lowercasing. For [{"uid":"t1","color":"blue"}], getResourceValue("t1","color") gives
	 * "blue". eda_test_id must not be null, since equals is called on it.
	 */
	public static String getResourceValue(String eda_test_id, String field)
	{
		String ret = null;
		if(CachedResource != null)
		{
			JSONObject obj1;
			try {
				for(int i = 0; i < CachedResource.length(); i++)
				{
					obj1 = CachedResource.getJSONObject(i);
					
					if(obj1 != null && eda_test_id.equals(obj1.getString("uid")))
					{
						ret = obj1.getString(field);
						break;
					}
				}
			} catch (JSONException e) {
				Logger.ReportException("failed get abtest value", e);
			}
		}
		return(ret);
	}
}
