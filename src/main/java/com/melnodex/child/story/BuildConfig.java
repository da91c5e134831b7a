package com.melnodex.child.story;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.shoujiduoduo.story";
    public static final String BUILD_TYPE = "noad";
    public static final String FLAVOR = "normal";
    public static final int VERSION_CODE = 1270;
    public static final String VERSION_NAME = "1.2.7.0";

    public static final boolean AD_SDK_AVALIBLE = false;
}
