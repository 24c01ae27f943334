package com.welvatix.sgameGlobal;

/**
 * Automatically generated fields based on product flavors and build type.
 *
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvatix.sgameGlobal";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 950501151;
  public static final String VERSION_NAME = "10.5.1.15";
}
