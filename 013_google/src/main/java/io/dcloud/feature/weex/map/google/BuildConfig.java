package io.dcloud.feature.weex.map.google;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.dcloud.feature.weex.map.google";
  public static final String BUILD_TYPE = "release";
}
