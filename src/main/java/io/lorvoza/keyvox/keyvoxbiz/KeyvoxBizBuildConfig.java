/*
 * Compile-time build flags for the keyvoxbiz module: a release build with debugging off.
 */
package io.lorvoza.keyvox.keyvoxbiz;

public final class KeyvoxBizBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "io.lorvoza.keyvox.keyvoxbiz";
}
