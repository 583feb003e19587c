package com.facebook.react.common;

/**
 * Stand-in for the React Native runtime: lifecycle of the host activity.
 */
public enum LifecycleState {
    BEFORE_RESUME,
    RESUMED
}
