// Stand-in for the Swrve SDK (its server can't be had here).
package com.swrve.sdk.messaging;

public interface ISwrveCustomButtonListener {
    void onAction(String customAction);
}
