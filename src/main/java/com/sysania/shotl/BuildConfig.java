package com.sysania.shotl;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.sysania.prontobus";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "prontobus";
    public static final int VERSION_CODE = 143;
    public static final String VERSION_NAME = "1.12.0";
}
