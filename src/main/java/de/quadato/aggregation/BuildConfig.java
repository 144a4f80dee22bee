package de.quadato.aggregation;

public final class BuildConfig {
  public static final boolean BETA = false;

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FLAVOR = "eesec";

  public static final String LIBRARY_PACKAGE_NAME = "de.quadato.aggregation";
}
