package com.dorvidex.newgraphics;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
