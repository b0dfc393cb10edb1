/*
 * Stand-in for Fabric (io.fabric.sdk.android, a crash-reporting and analytics service that is shut
 * down and not served by any registry): starts once with the kits it is given and keeps them;
 * later calls return the same instance. Nothing is collected or sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits.clone();
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(kits);
        }
        return instance;
    }
}
