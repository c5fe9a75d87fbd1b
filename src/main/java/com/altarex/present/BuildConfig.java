package com.altarex.present;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.altarex.present";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "2.3.5";
  // Fields from build type: release
  public static final String BASE_URL = "https://portal.example/MobileApi/MobileService.svc/";
  public static final String FR_DATA_LAYER = "https://datalayer.example/";
  public static final String HEAPIO_ID = "YOUR_HEAP_APP_ID";
  public static final String RAILS_URL = "https://player.example/";
}
