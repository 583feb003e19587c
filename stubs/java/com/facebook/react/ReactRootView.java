package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the React Native runtime: the view a JS application renders into. Without a JS
 * engine it stays empty; starting an application still builds the instance's context and
 * native modules.
 */
public class ReactRootView extends FrameLayout {

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager.attachRootView(this);
    }
}
