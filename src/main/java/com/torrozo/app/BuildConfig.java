package com.torrozo.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.torrozo.app";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 9;
    public static final String VERSION_NAME = "1.0.4";
    public static final String UPDATE_MANIFEST_URL = "https://updates.example/updates/latest.json";
}
