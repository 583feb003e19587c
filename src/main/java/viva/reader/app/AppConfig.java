/*
 * Chooses one app's settings from parallel arrays indexed by mCurrentAppIndex, fixed at LIFE
 * (index 1), so every getter returns the second element. A build edition string is fixed to the
 * release value.
 */
package viva.reader.app;

public class AppConfig {

    private static final int VIVA = 0;
    private static final int LIFE = 1;
    /**
     * Indexes every array below, so each array must keep one entry per app in the VIVA, LIFE
     * order.
     */
    private static final int mCurrentAppIndex = LIFE;

    public static final String EDITION_RELEASE = "release_edition";
    public static final String EDITION_TEST = "test_edition";
    public static final String EDITION_DEV = "dev_edition";

    public static final String EDITION = EDITION_RELEASE;

    private static final String[] mAppIds = new String[]{"", "life"};
    private static final String[] mAppNames = new String[]{"", "life"};
    /**
     * Both apps report the same API version string.
     */
    private static final String[] mApiVersions = new String[]{"6.2.4", "6.2.4"};
    private static final String[] mAppNamesInCh = new String[]{"畅读", "生命时报"};
    private static final String[] mShareContent = new String[]{"精彩内容，来自畅读", "精彩内容，来自生命时报"};


    public static String getCurrentAppId() {
        return mAppIds[mCurrentAppIndex];
    }

    public static String getCurrentAppName() {
        return mAppNames[mCurrentAppIndex];
    }

    public static String getCurrentApiVersion() {
        return mApiVersions[mCurrentAppIndex];
    }

    public static String getCurrentChiAppName() {
        return mAppNamesInCh[mCurrentAppIndex];
    }

    public static String getCurrentShareContent() {
        return mShareContent[mCurrentAppIndex];
    }

}
