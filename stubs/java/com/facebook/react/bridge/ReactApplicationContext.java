package com.facebook.react.bridge;

import android.content.Context;

/**
 * Stand-in for the React Native runtime: the context native modules get, on the application.
 */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
