package viva.reader.testing;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

/** Host glue: replaces Robolectric's ShadowTabHost.ShadowTabSpec so the real TabSpec runs. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {}
