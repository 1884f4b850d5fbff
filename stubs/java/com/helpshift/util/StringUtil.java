// Stand-in for the Helpshift SDK (not served): string helpers.
package com.helpshift.util;

public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
