// Stand-in for the AATKit ad SDK's logger: writes to android.util.Log.
package com.taltator.addapptr.module;

import android.util.Log;

public class Logger {

    public static boolean isLoggable(int level) {
        return true;
    }

    public static void v(Object caller, String message) {
        Log.v(caller.getClass().getName(), message);
    }

    public static void e(Object caller, String message) {
        Log.e(caller.getClass().getName(), message);
    }
}
