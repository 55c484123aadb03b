package com.nd.mobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
