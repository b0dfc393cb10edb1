/*
 * Extends AppGlideModule without overriding anything, so Glide keeps its default settings.
 */
package com.solvedex.musicplayer.util;

import com.bumptech.glide.module.AppGlideModule;

public final class MyAppGlideModule extends AppGlideModule {

    public MyAppGlideModule() {
        super();
    }
}
