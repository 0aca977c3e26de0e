// Stand-in for the Swrve SDK (its server can't be had here): hands the user resources diff to a
// runnable on the activity's UI thread.
package com.swrve.sdk;

import android.app.Activity;

import com.swrve.sdk.runnable.UIThreadSwrveResourcesDiffRunnable;

import java.util.Map;

public class UIThreadSwrveUserResourcesDiffListener {
    private final Activity context;
    private final UIThreadSwrveResourcesDiffRunnable runnable;

    public UIThreadSwrveUserResourcesDiffListener(Activity context, UIThreadSwrveResourcesDiffRunnable runnable) {
        this.context = context;
        this.runnable = runnable;
    }

    void onUserResourcesDiffSuccess(final Map<String, Map<String, String>> oldResources, final Map<String, Map<String, String>> newResources, final String resourcesAsJSON) {
        context.runOnUiThread(new Runnable() {
            public void run() { runnable.onUserResourcesDiffSuccess(oldResources, newResources, resourcesAsJSON); }
        });
    }

    void onUserResourcesDiffError(final Exception exception) {
        context.runOnUiThread(new Runnable() {
            public void run() { runnable.onUserResourcesDiffError(exception); }
        });
    }
}
