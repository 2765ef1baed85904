package com.melritra.guide.birdlist;

/**
 * Automatic configuration file, do not change.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melritra.guide.birdlist";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "2023.2.0";
}
