package com.jalvino.bmap.widget;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
