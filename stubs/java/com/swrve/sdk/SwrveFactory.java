// Stand-in for the Swrve SDK (its server can't be had here).
package com.swrve.sdk;

import com.swrve.sdk.config.SwrveConfig;

public class SwrveFactory {
    public static ISwrve createInstance() {
        return new SwrveBase<ISwrve, SwrveConfig>();
    }
}
