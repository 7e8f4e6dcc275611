package com.peltafen.staxi.partner;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.peltafen.songlamtaxi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 3145755;
  public static final String VERSION_NAME = "1.2.7";
}
