/*
 * Hands React Native the app's native modules: each createNativeModules call builds new instances
 * of AskDoctorNativeModule, TestNativeToReactModule and TestReactToNativeModule, all bound to the
 * given context.
 */
package viva.reader.doctoronline.customer_react_package;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import viva.reader.doctoronline.modules.AskDoctorNativeModule;
import viva.reader.doctoronline.modules.TestNativeToReactModule;
import viva.reader.doctoronline.modules.TestReactToNativeModule;

/**
 * PackageName : viva.reader.doctoronline.customer_react_package
 * 微问诊——注册原生模块
 */
public class CustomerReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The modules are returned in the order they are added, each constructed with the same
        // reactContext.
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(new AskDoctorNativeModule(reactContext));
        modules.add(new TestNativeToReactModule(reactContext));
        modules.add(new TestReactToNativeModule(reactContext));
        return modules;
    }
}
