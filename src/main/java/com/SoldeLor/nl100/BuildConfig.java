package com.SoldeLor.nl100;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.SoldeLor.nl100";
  public static final String BUILD_TYPE = "release";
  // Field from product flavor: soldeLor
  public static final String FLAVOR = "soldeLor";
  public static final int VERSION_CODE = 84;
  public static final String VERSION_NAME = "16.5";
}
