package de.quadato.fos;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "de.quadato.fos";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "eesec";

  public static final boolean BETA = false;
}
