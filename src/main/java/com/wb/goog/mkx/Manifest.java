/*
 * Holds one permission name string constant, grouped in a nested class.
 */
package com.wb.goog.mkx;

public final class Manifest { 
    public static final class permission { 
        /**
         * Prefixed with this package's name.
         */
        public static final String C2D_MESSAGE="com.wb.goog.mkx.permission.C2D_MESSAGE";
    }
}
