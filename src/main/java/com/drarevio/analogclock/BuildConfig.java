package com.drarevio.analogclock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
