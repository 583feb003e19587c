package com.facebook.react.modules.core;

/**
 * Stand-in for the React Native runtime: the host's back handling, used when JS leaves a back
 * press unhandled.
 */
public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
