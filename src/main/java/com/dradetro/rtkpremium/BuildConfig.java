package com.dradetro.rtkpremium;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradetro.caseih";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caseih";
  public static final int VERSION_CODE = 72;
  public static final String VERSION_NAME = "2.11";
  public static final boolean IS_HERMES_ENABLED = true;
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = true;
  public static final boolean IS_EDGE_TO_EDGE_ENABLED = false;
}
