package com.welvinia.channelapp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "video.gideo.pminternational";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pmiGoogleplay";
  public static final String FLAVOR_channel = "pmi";
  public static final String FLAVOR_store = "googleplay";
  public static final int VERSION_CODE = 81;
  public static final String VERSION_NAME = "1.7.0-googleplay";
}
