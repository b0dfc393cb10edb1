/*
 * Stand-in for Fabric's Kit (io.fabric.sdk.android, a crash-reporting and analytics service that is
 * shut down and not served by any registry): a feature handed to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
