package com.facebook.react.bridge;

/**
 * Stand-in for the React Native runtime: a map handed to JS.
 */
public interface WritableMap {

    void putString(String key, String value);

    void putDouble(String key, double value);
}
