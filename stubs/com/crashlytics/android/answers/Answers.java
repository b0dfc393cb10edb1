/*
 * Stand-in for Answers (com.crashlytics.android.answers, the analytics kit of the shut-down Fabric
 * service, not served by any registry): a kit Fabric.with accepts; it records nothing.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
