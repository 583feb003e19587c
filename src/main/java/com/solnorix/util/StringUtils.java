/*
 * Holds a lazily created shared instance and a static blank check. isEmpty needs no instance, and
 * unlike the utils StringUtils it does not treat the text "null" as empty.
 */
package com.solnorix.util;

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
     * null 或去掉空白后为空串
     */
    public static boolean isEmpty(String str) {
        // "  " gives true, while "null" gives false.
        return str == null || str.trim().length() == 0;
    }
}
