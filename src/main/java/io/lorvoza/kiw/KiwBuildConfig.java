/*
 * Build constants for the kiw app: release build, debugging off, version 1.2.6 as code 126.
 */
package io.lorvoza.kiw;

public final class KiwBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "io.lorvoza.kiw";
  public static final int VERSION_CODE = 126;
  public static final String VERSION_NAME = "1.2.6";
}
