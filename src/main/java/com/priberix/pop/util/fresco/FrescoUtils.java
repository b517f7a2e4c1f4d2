/*
 * Configures the Fresco image pipeline and loads decoded bitmaps outside of views, delivering them
 * either to a callback or to a Handler. Both loaders build a request from a URI string and
 * subscribe on the UI-thread immediate executor. They copy the delivered bitmap, because the
 * pipeline keeps ownership of its own. A data source still running when subscribe returns is
 * parked in an LRU cache of eight entries keyed by URL, where eviction or clearDataSource closes
 * it. initFresco must run before any load, because the loaders take the pipeline from the
 * initialised ImagePipelineFactory.
 */
package com.priberix.pop.util.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priberix.gacommon.log.GALog;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FrescoUtils {
    static GALog log = new GALog(FrescoUtils.class);

    /**
     * A single worker thread, so successful results are posted to callbacks in the order their
     * bitmaps arrived.
     */
    private ExecutorService executeBackgroundTask = Executors.newSingleThreadExecutor();

    /**
     * Holder idiom: the instance is created when getInstance is first called, and class
     * initialisation makes that thread-safe.
     */
    private static class FrescoUtilHolder {
        private static FrescoUtils instance = new FrescoUtils();
    }

    private FrescoUtils() {
    }

    public static FrescoUtils getInstance() {
        return FrescoUtilHolder.instance;
    }

    /**
     * 初始化Fresco
     */
    public void initFresco(final Context context) {
        final MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                // The memory caches are cleared only when the ratio equals that of one of the
                // three listed trim types; any other ratio is just logged.
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
                log.debug("FrescoUtils", "PriberixSuggestedTrimRatio==" + suggestedTrimRatio);
            }
        });
        // Small-image disk cache of 40 MB (41,943,040 bytes), dropping to 10 MB on low disk space
        // and 5 MB on very low disk space, under cacheDir/frescocache.
        DiskCacheConfig diskCache = DiskCacheConfig.newBuilder(context)
                .setMaxCacheSize(40*1024*1024)
                .setMaxCacheSizeOnLowDiskSpace(10*1024*1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(5*1024*1024)
                .setBaseDirectoryName("frescocache")
                .setBaseDirectoryPathSupplier(new Supplier<File>() {
                    @Override
                    public File get() {
                        return context.getCacheDir();
                    }
                }).build();

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 bitmap takes
        // about 2 MB rather than 4 MB. Downsampling and resizing also apply to network images.
        final ImagePipelineConfig phoneConfig = ImagePipelineConfig.newBuilder(context)
                .setSmallImageDiskCacheConfig(diskCache)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapMemoryCacheParamsSupplier(new LolipopBitmapMemoryCacheSupplier(context))
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build();
        Fresco.initialize(context, phoneConfig);
    }

    /**
     * 异步加载bitmap
     * @param imageUrl 文件路径(File,Assets,本地资源id,服务器地址)
     * @param callback
     */
    public void loadImageBitmap(String imageUrl, @NonNull final FrescoBitmapCallback<Bitmap> callback) {
        loadImageBitmap(imageUrl, 0, 0, callback);
    }

    /**
     * 异步加载bitmap
     * @param imageUrl 文件路径(File,Assets,本地资源id,服务器地址)
     * @param callback
     */
    public void loadImageBitmap(final String imageUrl, int width, int height, @NonNull final FrescoBitmapCallback<Bitmap> callback) {
        // A null or empty URL fails at once, on the caller's thread.
        if(TextUtils.isEmpty(imageUrl)) {
            callback.onFailure();
            return;
        }
        ResizeOptions resizeOptions = null;
        // Resizing applies only when both sizes are non-zero. For example, 200x0 decodes at full
        // size.
        if(width != 0 && height != 0){
            resizeOptions = new ResizeOptions(width, height);
        }
        final ImageRequestBuilder requestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imageUrl))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        if(resizeOptions != null)
            requestBuilder.setResizeOptions(resizeOptions);
        ImageRequest imageRequest = requestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);
        try {
            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    // A null or recycled bitmap ends the load without calling either onSuccess or
                    // onFailure.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }
                    // The pipeline owns this bitmap and may recycle it once the subscriber returns,
                    // so the copy is made before returning and that copy goes to the callback.
                    final Bitmap outBitmap = bitmap.copy(bitmap.getConfig(),bitmap.isMutable());
                    // The copy goes to the single worker thread, which posts it to the main
                    // thread. onSuccess therefore always runs on the main thread.
                    handlerBackgroundTask(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() throws Exception {
                            if(outBitmap != null && !outBitmap.isRecycled()){
                                postResult(outBitmap,callback);
                            }
                            return outBitmap;
                        }
                    });

                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // The failed source is closed before the callback runs.
                    if (dataSource != null) {
                        dataSource.close();
                    }
                    callback.onFailure();
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }catch (Exception e){
            log.debug("FrescoUtils loadImageBitmap Exception");
        } finally {
            // After subscribe returns, a finished source is closed now. One still running is
            // stored under its URL, so it is closed later on eviction.
            if (dataSource != null && !dataSource.isClosed()) {
                if (dataSource.isFinished()) {
                    log.debug("FrescoUtils dataSource isFinished");
                    dataSource.close();
                } else {
                    log.debug("FrescoUtils put DataSource");
                    dataSourceCache.put(imageUrl,dataSource);
                }
            }
        }
    }

    /**
     * 异步加载bitmap
     * @param imageUrl 文件路径(File,Assets,本地资源id,服务器地址)
     */
    public void getFrescoCacheBitmap(final Handler handler, final String imageUrl,int width, int height) {
        ResizeOptions resizeOptions = null;
        if(width != 0 && height != 0){
            resizeOptions = new ResizeOptions(width, height);
        }
        final ImageRequestBuilder requestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(imageUrl))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        if(resizeOptions != null)
            requestBuilder.setResizeOptions(resizeOptions);
        ImageRequest imageRequest = requestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource =
                ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);
        try {
            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        // Failure and success both arrive with what 0. The receiver tells them
                        // apart by obj, which is null on failure and holds a bitmap copy on
                        // success.
                        handler.sendEmptyMessage(0);

                    }else {
                        Message message = Message.obtain();
                        // A copy: the pipeline's bitmap may be recycled once this returns.
                        message.obj = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    if (dataSource != null) {
                        dataSource.close();
                    }
                    handler.sendEmptyMessage(0);

                }
            }, UiThreadImmediateExecutorService.getInstance());
        }catch (Exception e){
            log.debug("FrescoUtils loadImageBitmap Exception");
        } finally {
            if (dataSource != null && !dataSource.isClosed()) {
                if (dataSource.isFinished()) {
                    log.debug("FrescoUtils dataSource isFinished");
                    dataSource.close();
                } else {
                    log.debug("FrescoUtils put DataSource");
                    // As in loadImageBitmap, a source still running is parked under its URL until
                    // evicted.
                    dataSourceCache.put(imageUrl,dataSource);
                }
            }
        }
    }

    public static String resToUrl(@DrawableRes int resID) {
        String uri = "res://"+"com.priberix.gacommon"+"/"+resID;
        return uri;
    }

    /**
     * 回调接口
     * @param <T>
     */
    public interface FrescoBitmapCallback<T> {

        void onSuccess(T bitmap);

        void onFailure();
    }

    /**
     * The returned Future is not used by the caller in this class.
     */
    private <T> Future<T> handlerBackgroundTask(Callable<T> callable) {
        return executeBackgroundTask.submit(callable);
    }

    /**
     * Posts through a new main-looper Handler each time, so onSuccess runs on the main thread.
     */
    private <T> void postResult(final T result,
                                final FrescoBitmapCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * Capacity 8 counts entries, since sizeOf is not overridden, so the ninth put evicts the least
     * recently used source.
     */
    private FrescoDataSourceCache dataSourceCache
            = new FrescoDataSourceCache(8);

    private class FrescoDataSourceCache extends LruCache<String,DataSource<CloseableReference<CloseableImage>>> {

        private FrescoDataSourceCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, DataSource<CloseableReference<CloseableImage>> oldValue, DataSource<CloseableReference<CloseableImage>> newValue) {
            // Only evictions close the old source. A put under an existing URL, or a remove, calls
            // this with evicted false and leaves that source open.
            if(evicted && oldValue != null){
                log.debug("FrescoDataSourceCache", "closeDataSource");
                oldValue.close();
            }

            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    }

    public void clearDataSource(){
        log.debug("FrescoUtils", "remove all --size:" + dataSourceCache.size());
        // evictAll removes every entry with evicted true, so every parked data source is closed.
        dataSourceCache.evictAll();
    }
}
