package de.quadato.lupusec;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.eesec.eesec";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "eesec";
  public static final int VERSION_CODE = 255;
  public static final String VERSION_NAME = "3.1.10";
}
