// Stand-in for the native game engine: Robolectric runs these in place of UE3JavaApp's native
// callbacks. Each call is logged and recorded, in order, in Engine.calls. Purchase validation
// stays on.
package com.brinedex.engine;

import com.brinedex.mkx.UE3JavaApp;
import com.brinedex.util.PlatformInterfaceDelegateResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(UE3JavaApp.class)
public class ShadowUE3JavaApp extends ShadowActivity {
    @Implementation
    protected static boolean NativeCallback_IsPurchaseValidationEnabled() {
        Engine.record("NativeCallback_IsPurchaseValidationEnabled");
        return true;
    }

    @Implementation
    protected static void NativeCallback_RemoteNotificationsRegistrationDone(boolean bSuccess, String RegistrationId) {
        Engine.record("NativeCallback_RemoteNotificationsRegistrationDone", bSuccess, RegistrationId);
    }

    @Implementation
    protected static void NativeCallback_SwrveSetAppVersion(String AppVersion) {
        Engine.record("NativeCallback_SwrveSetAppVersion", AppVersion);
    }

    @Implementation
    protected static void NativeCallback_SwrveGEngineCmd(String Command) {
        Engine.record("NativeCallback_SwrveGEngineCmd", Command);
    }

    @Implementation
    protected static void NativeCallback_OnGetUserResourcesComplete(String ResourcesJson) {
        Engine.record("NativeCallback_OnGetUserResourcesComplete", ResourcesJson);
    }

    @Implementation
    protected static void NativeCallback_OnGetUserResourcesDiffComplete(String ResourcesJson) {
        Engine.record("NativeCallback_OnGetUserResourcesDiffComplete", ResourcesJson);
    }

    @Implementation
    protected void NativeCallback_ProcessProductList(int NumProducts, String[] Products, String[] Names, String[] Descriptions, String[] Costs, String[] CurrencyCodes, String[] Prices) {
        Engine.record("NativeCallback_ProcessProductList", NumProducts, Products, Names, Descriptions, Costs, CurrencyCodes, Prices);
    }

    @Implementation
    protected void NativeCallback_RestoreItems(String[] Products) {
        Engine.record("NativeCallback_RestoreItems", (Object) Products);
    }

    @Implementation
    protected void NativeCallback_PurchaseComplete(boolean bSuccess, String Product, String Receipt, String Payload, String Token) {
        Engine.record("NativeCallback_PurchaseComplete", bSuccess, Product, Receipt, Payload, Token);
    }

    @Implementation
    protected void NativeCallback_MicroTransactionDelegate(int Delegate, PlatformInterfaceDelegateResult Result) {
        Engine.record("NativeCallback_MicroTransactionDelegate", Delegate, Result);
    }

    @Implementation
    protected void NativeCallback_KeyboardDialogDelegate(int Delegate, PlatformInterfaceDelegateResult Result) {
        Engine.record("NativeCallback_KeyboardDialogDelegate", Delegate, Result);
    }
}
