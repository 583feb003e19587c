/*
 * Wraps one full-size WebView in a frame. Every constructor builds it through initView, with
 * JavaScript off unless isAddJs is true.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * 包着一个 WebView 的网页控件，链接在控件内打开；isAddJs 为 true 时开启 JavaScript
 */
public class CustomerWebView extends FrameLayout {

    private WebView mWebView;

    public CustomerWebView(Context context) {
        // The one- and two-argument constructors default isAddJs to false.
        this(context, false);
    }

    public CustomerWebView(Context context, boolean isAddJs) {
        super(context);
        initView(isAddJs);
    }

    public CustomerWebView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public CustomerWebView(Context context, AttributeSet attrs, boolean isAddJs) {
        super(context, attrs);
        initView(isAddJs);
    }

    private void initView(boolean isAddJs) {
        mWebView = new WebView(getContext());
        mWebView.getSettings().setJavaScriptEnabled(isAddJs);
        // A plain WebViewClient makes tapped links load inside this WebView rather than handing
        // the URL to another app.
        mWebView.setWebViewClient(new WebViewClient());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
