/*
 * Two string helpers: a blank test that counts null as blank, and a size estimate of two bytes per
 * char, so a 10-char string counts as 20 bytes.
 */
package com.aliyun.rapt.commons.utils;

public class StringUtils {

    /**
     * @param str string to check
     * @return whether it is null, empty or only whitespace
     */
    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * @param str string to measure
     * @return the bytes its chars take in memory, two a char
     */
    public static long memoryBytesSizeOf(String str) {
        return 2L * str.length();
    }
}
