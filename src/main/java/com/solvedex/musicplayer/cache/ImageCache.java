/*
 * Builds an in-memory LRU cache of bitmaps capped at one eighth of the device's per-app memory
 * class, measuring each entry by its bitmap's byte count so the cap is in bytes rather than
 * entries. The constructor must set cacheSize before initCache runs, because initCache reads it.
 */
package com.solvedex.musicplayer.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {

    private LruCache<String, Bitmap> cache;
    private int cacheSize;
    Context context;
    int memoryClass = 0;

    public ImageCache(Context context){
        this.context = context;

        //Calculate memory of device, use 1/8 for our app
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = activityManager.getMemoryClass();

        //Convert to byte and divide with 8
        cacheSize = memoryClass * 1024 * 1024 / 8;

        initCache();
    }

    public void initCache(){
        cache = new LruCache<String, Bitmap>(cacheSize){

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Because entries are sized in bytes, LruCache evicts least-recently-used bitmaps
                // once their total bytes pass cacheSize.
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value){
                return value.getByteCount();
            }
        };
    }
}
