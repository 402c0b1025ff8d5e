/*
 * Wraps android.util.Log so that one constant switches all output. With LOG false, every method
 * does nothing. The one-argument forms use the fixed tag.
 */
package com.sellerio.utils;

public class Log {
	/**
	 * A compile-time constant. Callers still build their message strings before the call, even
	 * while logging is off.
	 */
	static final boolean LOG = false; 
    /**
     * The tag the one-argument overloads pass on.
     */
    static final String TAG = "360SDK";

    public static void i(String tag, String string) {
        if (LOG) android.util.Log.i(tag, string);
    }
    public static void e(String tag, String string) {
        if (LOG) android.util.Log.e(tag, string);
    }
    public static void d(String tag, String string) {
        if (LOG) android.util.Log.d(tag, string);
    }
    public static void v(String tag, String string) {
        if (LOG) android.util.Log.v(tag, string);
    }
    public static void w(String tag, String string) {
        if (LOG) android.util.Log.w(tag, string);
    }

    public static void i(String string) {
        i(TAG, string);
    }

    public static void e(String string) {
        e(TAG, string);
    }
 
    public static void d(String string) {
        d(TAG, string);
    }

    public static void v(String string) {
        v(TAG, string);
    }

    public static void w(String string) {
        w(TAG, string);
    }
}
