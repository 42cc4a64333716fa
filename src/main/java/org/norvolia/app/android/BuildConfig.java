package org.norvolia.app.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "org.norvolia.NorvoLia";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.4.2";
  public static final int VERSION_CODE = 42;
}
