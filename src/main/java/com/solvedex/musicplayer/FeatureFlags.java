/*
 * Compile-time constant switches for beta and development builds, both off.
 */
package com.solvedex.musicplayer;

public final class FeatureFlags {
    public static final Boolean isBeta = false;

    public static final Boolean isDev = false;
}
