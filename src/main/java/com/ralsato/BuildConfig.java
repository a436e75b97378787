package com.ralsato;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.timex.FamilyConnect";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "timex";
  public static final String VERSION_NAME = "1.1";
  public static final int VERSION_CODE = 1;
  public static final boolean DEBUG = false;
}
