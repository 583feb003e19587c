package com.facebook.react.bridge;

/**
 * Stand-in for the React Native runtime: the JS promise a native method settles.
 */
public interface Promise {

    void resolve(Object value);

    void reject(Throwable reason);
}
