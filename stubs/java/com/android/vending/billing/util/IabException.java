// Stand-in for Google Play billing's helper library (the billing service can't be had here).
package com.android.vending.billing.util;

public class IabException extends Exception {
    public IabException(String message, Throwable cause) { super(message, cause); }
}
