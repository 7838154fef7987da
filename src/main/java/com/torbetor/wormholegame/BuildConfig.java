package com.torbetor.wormholegame;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
