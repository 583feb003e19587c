package viva.reader.testing;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host glue, API 34+: LocalActivityManager (TabHost intent tabs) asks SdkSandboxActivityAuthority,
 * which needs a system context Robolectric does not provide. No activity here is an SDK-sandbox one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
    isInAndroidSdk = false, minSdk = 34)
public class NoSdkSandboxShadow {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
