package de.quadato.dahua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "de.quadato.dahua";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "eesec";

  public static final boolean LE281 = false;

  public static final boolean LE204 = true;

  public static final boolean LE203 = true;

  public static final boolean LE228 = false;

  public static final boolean LE224 = false;

  public static final boolean LE221 = false;

  public static final boolean LE202 = true;

  public static final boolean DAHUA_REC = true;

  public static final boolean LE201 = true;

  public static final boolean BETA = false;
}
