/*
 * Logs assertion failures at error level with an AssertionError for the stack trace and never
 * throws, so execution continues past a failed check.
 */
package com.brivalor.util;

/**
 * Assertions that log a failure and let the caller go on.
 */
public final class Assert {
    private static final String TAG = Log.makeTag("Assert");

    private Assert() {
    }

    public static void assertNotNull(Object object) {
        if (object == null)
            fail(TAG, "Unexpected null value.");
    }

    public static void assertTrue(String tag, boolean condition) {
        if (!condition)
            fail(tag, "Condition is false.");
    }

    public static void fail() {
        fail(TAG, "Assertion failed.");
    }

    public static void fail(String tag, String message) {
        Log.e(tag, message, new AssertionError(message));
    }

    /**
     * For example, value "SortByName" logs "Unhandled value: SortByName" under the given tag.
     */
    public static void failUnhandledValue(String tag, Object value) {
        fail(tag, "Unhandled value: " + value);
    }
}
