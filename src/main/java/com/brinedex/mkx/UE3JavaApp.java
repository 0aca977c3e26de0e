/*
 * Builds the Java services the native engine relies on in onCreate, then starts ModMenuService.
 * The services are the UI message queue, receipt validation, Swrve, notifications, Facebook, the
 * Google store and a custom keyboard. The store is kept in a field so activity results and
 * teardown can be passed on to it. Keyboard actions go to the engine through a native callback.
 * AppContext gives other classes, such as AndroidPhoneHome, a weak handle to the running activity.
 */
package com.brinedex.mkx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.brinedex.util.CustomKeyboard;
import com.brinedex.util.PlatformInterfaceDelegateResult;
import com.brinedex.util.UIMessageQueue;
import com.lanrovo.ModMenuService;
import com.wb.goog.mkx.BuildConfig;

import java.lang.ref.WeakReference;

/**
 * The game's activity. It sets up the Java side for the native engine, which drives the objects
 * created here and is called back through the NativeCallback_ methods.
 */
public class UE3JavaApp extends Activity
{
	/**
	 * Weak, so this static field does not keep a finished activity alive; get() gives null until
	 * onCreate runs and after the activity is collected.
	 */
	public static WeakReference<UE3JavaApp> AppContext = new WeakReference<UE3JavaApp>(null);

	public UE3JavaStore Store = null;
	public CustomKeyboard Keyboard = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set before the setup calls below, so any of them that look up AppContext find this
		// activity.
		AppContext = new WeakReference<UE3JavaApp>(this);

		// new Handler() binds to the looper of the thread running onCreate, the main thread, so
		// work posted through the queue runs there; the keyboard below reuses this handler.
		UIMessageQueue.getInstance().initWith(new Handler());
		ReceiptValidateService_.Init(BuildConfig.DEBUG);
		UE3JavaSwrve.SetApplicationContext(this);
		UE3JavaAppNotifications.Init(getApplicationContext(), this, getPackageName());

		UE3JavaFacebook.FacebookSupport = new UE3JavaFacebook();
		UE3JavaFacebook.FacebookSupport.Init(this);

		Store = new UE3JavaGoogleStore();
		Store.Init(this);

		Keyboard = new CustomKeyboard(this, UIMessageQueue.getInstance().getHandler());
		Keyboard.init();
		Keyboard.addCallback(new CustomKeyboard.ActionCallback()
		{
			@Override
			public void onAction(PlatformInterfaceDelegateResult.EKeyboardDialogDelegate what, PlatformInterfaceDelegateResult result)
			{
				// valueOf() turns the enum into the int that the native side takes as Delegate.
				NativeCallback_KeyboardDialogDelegate(what.valueOf(), result);
			}
		});

		startService(new Intent(this, ModMenuService.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is handed to the store; Store is non-null here because onCreate
		// assigned it.
		Store.OnAppActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		Store.onDestroy();
		super.onDestroy();
	}

	// Implemented by the native engine
	public static native boolean NativeCallback_IsPurchaseValidationEnabled();
	public static native void NativeCallback_RemoteNotificationsRegistrationDone(boolean bSuccess, String RegistrationId);
	public static native void NativeCallback_SwrveSetAppVersion(String AppVersion);
	public static native void NativeCallback_SwrveGEngineCmd(String Command);
	public static native void NativeCallback_OnGetUserResourcesComplete(String ResourcesJson);
	public static native void NativeCallback_OnGetUserResourcesDiffComplete(String ResourcesJson);
	public native void NativeCallback_ProcessProductList(int NumProducts, String[] Products, String[] Names, String[] Descriptions, String[] Costs, String[] CurrencyCodes, String[] Prices);
	public native void NativeCallback_RestoreItems(String[] Products);
	public native void NativeCallback_PurchaseComplete(boolean bSuccess, String Product, String Receipt, String Payload, String Token);
	public native void NativeCallback_MicroTransactionDelegate(int Delegate, PlatformInterfaceDelegateResult Result);
	public native void NativeCallback_KeyboardDialogDelegate(int Delegate, PlatformInterfaceDelegateResult Result);
}
