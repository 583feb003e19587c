package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Stand-in for the React Native runtime: the context of one React instance. There is no JS engine
 * behind it, so calls into JS modules are logged and go no further.
 */
public class ReactContext extends ContextWrapper {

    private static final String TAG = "ReactContext";

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : jsInterface.getName();
                }
                Log.d(TAG, jsInterface.getSimpleName() + "." + method.getName() + Arrays.toString(args) + ": no JS engine");
                return null;
            }
        });
    }
}
