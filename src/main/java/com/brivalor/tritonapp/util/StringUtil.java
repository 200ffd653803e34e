package com.brivalor.tritonapp.util;

public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Replaces each run of characters other than ASCII letters and digits by one underscore, so
     * the result can stand in an id.
     */
    public static String scrubString(String string) {
        // "a b--c!" gives "a_b_c_", and an empty string stays empty.
        return string.replaceAll("[^A-Za-z0-9]+", "_");
    }
}
