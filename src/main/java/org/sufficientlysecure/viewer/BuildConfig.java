package org.sufficientlysecure.viewer;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.sufficientlysecure.viewer";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2500;
  public static final String VERSION_NAME = "";
  @Deprecated
  public static final String PACKAGE_NAME = "org.sufficientlysecure.viewer";
}
