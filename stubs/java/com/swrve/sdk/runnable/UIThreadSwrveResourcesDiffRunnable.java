// Stand-in for the Swrve SDK (its server can't be had here).
package com.swrve.sdk.runnable;

import java.util.Map;

public interface UIThreadSwrveResourcesDiffRunnable {
    void onUserResourcesDiffSuccess(Map<String, Map<String, String>> oldResources, Map<String, Map<String, String>> newResources, String resourcesAsJSON);
    void onUserResourcesDiffError(Exception exception);
}
