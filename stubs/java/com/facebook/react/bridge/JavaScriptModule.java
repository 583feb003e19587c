package com.facebook.react.bridge;

/**
 * Stand-in for the React Native runtime: a JS module that native code calls into.
 */
public interface JavaScriptModule {
}
