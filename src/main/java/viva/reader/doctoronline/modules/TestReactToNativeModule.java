/*
 * Test module letting JS show a short native toast with the text it passes.
 */
package viva.reader.doctoronline.modules;

import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * PackageName : viva.reader.doctoronline.modules
 * 测试RN调用原生
 */

public class TestReactToNativeModule extends ReactContextBaseJavaModule {
    public TestReactToNativeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS finds the module by this name.
        return "TestReactToNativeModule";
    }

    @ReactMethod
    public void test(String msg){
        // The text is shown as given, with no check for null or empty input.
        Toast.makeText(getReactApplicationContext(),msg,Toast.LENGTH_SHORT).show();
    }
}
