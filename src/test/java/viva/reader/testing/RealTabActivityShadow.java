package viva.reader.testing;

import android.app.Activity;
import android.app.TabActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host glue: replaces Robolectric's ShadowTabActivity, whose getTabHost() returns a detached fake
 * TabHost, so TabActivity's real code runs; also makes ActivityGroup.getCurrentActivity() real.
 */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowActivityGroup {
    @RealObject private TabActivity realTabActivity;

    @Override @Implementation
    protected Activity getCurrentActivity() {
        return realTabActivity.getLocalActivityManager().getCurrentActivity();
    }
}
