/*
 * Test module: JS passes an angle in degrees and gets back its sin, cos, tan and cot in a map
 * through a promise.
 */
package viva.reader.doctoronline.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

/**
 * PackageName : viva.reader.doctoronline.modules
 * 测试原生调用RN
 */

public class TestNativeToReactModule extends ReactContextBaseJavaModule{
    public TestNativeToReactModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "TestNativeToReactModule";
    }

    @ReactMethod
    public void test(double angle, Promise promise){
        try{
            // Example: 45 degrees gives about 0.785 rad, so sin and cos are about 0.707 and tan
            // and cot are about 1.
            double rad= Math.toRadians(angle);
            double sin=Math.sin(rad);
            double cos=Math.cos(rad);
            double tan=Math.tan(rad);
            WritableMap map=Arguments.createMap();
            map.putDouble("sin",sin);
            map.putDouble("cos",cos);
            map.putDouble("tan",tan);
            // At 0 degrees tan is 0, and 1/0.0 is Infinity in Java double arithmetic rather than
            // an exception, so the catch is not reached.
            map.putDouble("cot",1/tan);
            promise.resolve(map);
        }
        catch(Exception e){
            promise.reject(e);
            e.printStackTrace();
        }
    }
}
