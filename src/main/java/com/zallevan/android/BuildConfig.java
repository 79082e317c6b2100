package com.zallevan.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.zallevan.android";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 8902;

  public static final String VERSION_NAME = "8.9.2";

  public static final boolean ENABLE_LOG = false;

  public static final boolean ENABLE_DEBUG_TOOLS = false;

  public static final String CHANNEL_VERSION_LABEL = "8.8.11版本";

  public static final String FLAVOR = "all";
}
