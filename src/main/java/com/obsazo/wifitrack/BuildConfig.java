package com.obsazo.wifitrack;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
