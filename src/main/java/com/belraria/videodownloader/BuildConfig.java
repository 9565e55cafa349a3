package com.belraria.videodownloader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.instagram.video.downloader.story.saver.photo.downloader.videodownload.photodownload";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "instagram";
  public static final int VERSION_CODE = 111;
  public static final String VERSION_NAME = "2.0.6";
}
