package com.solvedex.musicplayer;

import android.content.Context;

/**
 * Loader that keeps the last delivered result and delivers it again when started.
 */
public abstract class CachingLoader<D> extends androidx.loader.content.AsyncTaskLoader<D> {

    private D cachedData;

    public CachingLoader(Context ctx) {
        super(ctx);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }

        // The data is kept before delivery so a later start can redeliver it without reloading.
        cachedData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (cachedData != null) {
            deliverResult(cachedData);
        }
        // A change signalled while stopped reloads even when a cached result was redelivered.
        if (takeContentChanged() || cachedData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing after stop means the next start loads again instead of redelivering.
        cachedData = null;
    }
}
