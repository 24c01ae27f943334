package com.welvatix.sgameGlobal.HK;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welvatix.sgameGlobal";
  public static final String BUILD_TYPE = "release";
}
