package viva.reader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "viva.lifetime";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "LIFETIME20180328TX";
  public static final int VERSION_CODE = 130;
  public static final String VERSION_NAME = "6.0.8";
  // Fields from build type: release
  public static final boolean LOG_DEBUG = false;
}
