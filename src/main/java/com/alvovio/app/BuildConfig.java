package com.alvovio.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.alvovio.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 5558;
  public static final String VERSION_NAME = "6.22.11";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final boolean IS_HERMES_ENABLED = true;
}
