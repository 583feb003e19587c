/*
 * Builds a CustomerWebView whose inner WebView, reached through the library's private mWebView
 * field, allows mixed HTTP and HTTPS content in compatibility mode on Android 5.0 and later. Every
 * constructor runs the same setup after the superclass has built that field.
 */
package viva.reader.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.solnorix.widget.CustomerWebView;

import java.lang.reflect.Field;

public class MyCustomerWebView extends CustomerWebView {

    public MyCustomerWebView(Context context, boolean isAddJs) {
        super(context, isAddJs);
        init();
    }

    public MyCustomerWebView(Context context) {
        super(context);
        init();
    }

    public MyCustomerWebView(Context context, AttributeSet attrs
            , boolean isAddJs) {
        super(context, attrs, isAddJs);
        init();
    }

    public MyCustomerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        try {
            // The field is looked up on the superclass of the runtime class, so it is found only
            // when the object is exactly this class.
            Field webViewField = this.getClass().getSuperclass().getDeclaredField("mWebView");
            webViewField.setAccessible(true);
            WebView mWebView = (WebView) webViewField.get(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
