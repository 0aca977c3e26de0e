// Stand-in for the Swrve SDK (its server can't be had here): hands the user resources to a
// runnable on the activity's UI thread.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.runnable.UIThreadSwrveResourcesRunnable;

import java.util.Map;

public class UIThreadSwrveUserResourcesListener {
    private final Activity context;
    private final UIThreadSwrveResourcesRunnable runnable;

    public UIThreadSwrveUserResourcesListener(Activity context, UIThreadSwrveResourcesRunnable runnable) {
        this.context = context;
        this.runnable = runnable;
    }

    void onUserResourcesSuccess(final Map<String, Map<String, String>> resources, final String resourcesAsJSON) {
        context.runOnUiThread(new Runnable() {
            public void run() { runnable.onUserResourcesSuccess(resources, resourcesAsJSON); }
        });
    }

    void onUserResourcesError(final Exception exception) {
        context.runOnUiThread(new Runnable() {
            public void run() { runnable.onUserResourcesError(exception); }
        });
    }
}
