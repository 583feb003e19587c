/*
 * Shared instance with the blank checks used across these classes. isNullOrEmpty also treats the
 * text "null" as empty, and getRealOrEmpty maps such values to "".
 */
package com.solnorix.utils;

/**
 * 字符串判断
 */
public class StringUtils {

    private static StringUtils mInstance;

    public static synchronized StringUtils getInstance() {
        if (mInstance == null) {
            mInstance = new StringUtils();
        }
        return mInstance;
    }

    /**
     * null、空串、全空白或 "null" 都算空
     */
    public boolean isNullOrEmpty(String str) {
        // Example: " null " trims to "null" and returns true, while "nulls" returns false.
        return str == null || str.trim().length() == 0 || "null".equals(str.trim());
    }

    /**
     * 为空时返回 ""，否则原样返回
     */
    public String getRealOrEmpty(String str) {
        // Non-empty input comes back untrimmed, so "  a " stays as is.
        return isNullOrEmpty(str) ? "" : str;
    }
}
