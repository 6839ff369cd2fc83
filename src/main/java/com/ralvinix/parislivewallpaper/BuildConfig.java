package com.ralvinix.parislivewallpaper;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
