/*
 * Stand-in for Fabric (io.fabric.sdk.android, a crash-reporting and analytics service that is shut
 * down and not served by any registry): starts once per process (application) with the kits it is
 * given and keeps them; later calls return the same instance and start nothing. Nothing is collected
 * or sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private final Context application;
    private final Kit[] kits;

    private Fabric(Context application, Kit[] kits) {
        this.application = application;
        this.kits = kits.clone();
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        // A call with another application context replaces the instance and its kits here, while
        // Fabric keeps the first instance for the whole process.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new Fabric(context.getApplicationContext(), kits);
        }
        return instance;
    }

    /** The started kit of that class, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : instance == null ? new Kit[0] : instance.kits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}
