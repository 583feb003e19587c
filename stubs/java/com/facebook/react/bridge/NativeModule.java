package com.facebook.react.bridge;

/**
 * Stand-in for the React Native runtime: a native module, found by JS under its name.
 */
public interface NativeModule {

    String getName();
}
