package com.dorvidex.pclfire;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
