package com.evdarel.lead.app.callserver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.evdarel.lead.app.callserver";
  public static final String FUNCTIONALITY = "basic";
  public static final String BUILD_TYPE = "release";
  public static final String DEFAULT_DOMAIN = "";
  public static final String SCHEME = "https://";
  public static final String WEB_SERVER_HOST = "pl-web.vendor.example";
  public static final String WS_PORT = "443";
  public static final String WS_INFO_API = SCHEME + "pl-ws-admin.vendor.example/v1/users";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.2.3";
}
