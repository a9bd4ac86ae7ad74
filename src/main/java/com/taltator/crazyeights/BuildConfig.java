package com.taltator.crazyeights;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.taltator.crazyeights.lite";
  public static final String BUILD_FULL_VERSION = "MauMauAnd_v1.6.45";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lite_google";
  public static final int VERSION_CODE = 73;
  public static final String VERSION_NAME = "1.6.45";
  public static final boolean ENABLE_AATKIT = true;
  public static final int $AATKIT_TEST_ID = -1;
}
