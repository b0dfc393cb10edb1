package com.solvedex.musicplayer;

import android.content.Context;

/**
 * Loader that keeps the last delivered result and delivers it again when started.
 */
public abstract class CachingLoader<D> extends androidx.f.b.a_2<D> {

    private D cachedData;

    public CachingLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public void b(D data) {
        if (k()) {
            return;
        }

        // The data is kept before delivery so a later start can redeliver it without reloading.
        cachedData = data;
        super.b(data);
    }

    @Override
    protected void m() {
        if (cachedData != null) {
            b(cachedData);
        } else if (v() || cachedData == null) {
            o();
        }
    }

    @Override
    protected void q() {
        n();
    }

    @Override
    protected void u() {
        super.u();
        q();
        // Clearing after stop means the next start loads again instead of redelivering.
        cachedData = null;
    }
}
