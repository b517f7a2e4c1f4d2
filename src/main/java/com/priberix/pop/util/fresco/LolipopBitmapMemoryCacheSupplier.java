package com.priberix.pop.util.fresco;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Bitmap memory cache sizes: a quarter of the app's heap class, capped lower from Lollipop on,
 * where bitmaps live on the Java heap.
 */
public class LolipopBitmapMemoryCacheSupplier implements Supplier<MemoryCacheParams> {
    private final ActivityManager activityManager;

    public LolipopBitmapMemoryCacheSupplier(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @Override
    public MemoryCacheParams get() {
        int maxCacheSize = Math.min(activityManager.getMemoryClass() * 1024 * 1024 / 4, Integer.MAX_VALUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maxCacheSize = Math.min(maxCacheSize, 16 * 1024 * 1024);
        }
        return new MemoryCacheParams(maxCacheSize, 56, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
}
