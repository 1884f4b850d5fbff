/*
 * Holds fixed build constants for this plugin library: debug off, its package name, release build
 * type and version fields.
 */
package com.belvavik.plugins.appsflyer;

public final class AppsFlyerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.belvavik.plugins.appsflyer";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
