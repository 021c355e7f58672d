/*
 * Compile-time constants for the player library's build: debug flag, package name, build type,
 * flavor and version values.
 */
package com.ixvevik.player;

public final class PlayerBuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ixvevik.player";
  public static final String BUILD_TYPE = "release";
public static final String FLAVOR = "";
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = "6.2.3";
}
