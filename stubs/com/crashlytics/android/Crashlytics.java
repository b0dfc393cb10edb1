/*
 * Stand-in for Crashlytics (com.crashlytics.android, the crash-report kit of the shut-down Fabric
 * service, not served by any registry): a kit Fabric.with accepts; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
