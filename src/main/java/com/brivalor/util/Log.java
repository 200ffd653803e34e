package com.brivalor.util;

/**
 * Logging over {@link android.util.Log}, with tags that name the app.
 */
public final class Log {
    private Log() {
    }

    /**
     * makeTag("Assert") gives "Brivalor.Assert".
     */
    public static String makeTag(String name) {
        return "Brivalor." + name;
    }

    public static void w(String tag, Throwable throwable) {
        android.util.Log.w(tag, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }
}
