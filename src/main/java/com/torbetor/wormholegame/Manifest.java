package com.torbetor.wormholegame;

/**
 * Permission name for receiving C2D/GCM messages for this package.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.torbetor.wormholegame.permission.C2D_MESSAGE";
    }
}
