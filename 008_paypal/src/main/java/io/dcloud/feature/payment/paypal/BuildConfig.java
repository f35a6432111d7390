package io.dcloud.feature.payment.paypal;

/**
 * Auto-generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "io.dcloud.feature.payment.paypal";
  public static final String BUILD_TYPE = "release";
}
