package com.dorvidex.gaetestapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
