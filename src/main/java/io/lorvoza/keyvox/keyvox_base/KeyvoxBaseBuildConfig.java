/*
 * Compile-time build flags for the keyvox_base module: a release build with debugging off.
 */
package io.lorvoza.keyvox.keyvox_base;

public final class KeyvoxBaseBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "io.lorvoza.keyvox.keyvox_base";
}
