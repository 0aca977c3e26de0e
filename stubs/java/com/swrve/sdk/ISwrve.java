// Stand-in for the Swrve SDK (its server can't be had here): what the game calls on the SDK.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.config.SwrveConfig;
import com.swrve.sdk.messaging.ISwrveCustomButtonListener;
import com.swrve.sdk.messaging.ISwrveInstallButtonListener;

public interface ISwrve {
    void onCreate(Activity activity, int appId, String apiKey, SwrveConfig config);
    void onResume(Activity activity);
    void event(String name);
    void sendQueuedEvents();
    void getUserResources(UIThreadSwrveUserResourcesListener listener);
    void getUserResourcesDiff(UIThreadSwrveUserResourcesDiffListener listener);
    void setCustomButtonListener(ISwrveCustomButtonListener listener);
    void setInstallButtonListener(ISwrveInstallButtonListener listener);
}
