/*
 * Thin wrappers over android.util.Log that forward a call only when Global.ISLOGGABLE is true, so
 * each method does nothing otherwise. The caller still evaluates the message string before the
 * check. The tag and message pass through unchanged, and each level keeps the overloads of Log it
 * needs.
 */
package com.lge.sns.util;

import android.util.Log;

import com.lge.sns.Global;

public class Logging {

    public static void v(String tag, String str) {
        if (Global.ISLOGGABLE) {
            Log.v(tag, str);
        }
    }

    public static void i(String tag, String str) {
        if (Global.ISLOGGABLE) {
            Log.i(tag, str);
        }
    }

    public static void w(String tag, String str) {
        if (Global.ISLOGGABLE) {
            Log.w(tag, str);
        }
    }

    public static void w(String tag, String str, Exception e) {
        if (Global.ISLOGGABLE) {
            Log.w(tag, str, e);
        }
    }

    /**
     * Accepts any Throwable, so errors as well as exceptions can be logged. An Exception argument
     * binds to the more specific overload above, with the same output.
     */
    public static void w(String tag, String str, Throwable e) {
        if (Global.ISLOGGABLE) {
            Log.w(tag, str, e);
        }
    }

    public static void d(String tag, String str) {
        if (Global.ISLOGGABLE) {
            Log.d(tag, str);
        }
    }

    public static void d(String tag, String str, Exception e) {
        if (Global.ISLOGGABLE) {
            Log.d(tag, str, e);
        }
    }

    public static void e(String tag, String str, Exception e) {
        if (Global.ISLOGGABLE) {
            Log.e(tag, str, e);
        }
    }

    public static void e(String tag, String str) {
        if (Global.ISLOGGABLE) {
            Log.e(tag, str);
        }
    }

    /**
     * Same forwarding as the Exception overload, widened to any Throwable.
     */
    public static void e(String tag, String str, Throwable e) {
        if (Global.ISLOGGABLE) {
            Log.e(tag, str, e);
        }
    }

}
