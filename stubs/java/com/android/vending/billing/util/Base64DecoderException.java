// Stand-in for Google Play billing's helper library (the billing service can't be had here).
package com.android.vending.billing.util;

public class Base64DecoderException extends Exception {
    public Base64DecoderException(Throwable cause) { super(cause); }
}
