// Stand-in for the Swrve SDK (its server can't be had here).
package com.swrve.sdk.runnable;

import java.util.Map;

public interface UIThreadSwrveResourcesRunnable {
    void onUserResourcesSuccess(Map<String, Map<String, String>> resources, String resourcesAsJSON);
    void onUserResourcesError(Exception exception);
}
