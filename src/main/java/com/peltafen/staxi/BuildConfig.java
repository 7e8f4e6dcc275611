package com.peltafen.staxi;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.4";
  public static final String LIBRARY_PACKAGE_NAME = "com.peltafen.staxi";
  @Deprecated
  public static final String APPLICATION_ID = "com.peltafen.staxi";
}
