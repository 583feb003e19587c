package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * Stand-in for the React Native runtime: builds the maps handed to JS.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    private static class JavaOnlyMap extends HashMap<String, Object> implements WritableMap {

        @Override
        public void putString(String key, String value) {
            put(key, value);
        }

        @Override
        public void putDouble(String key, double value) {
            put(key, value);
        }
    }
}
