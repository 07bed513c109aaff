/*
 * Sets up Fresco with its own disk cache, bitmap settings and memory-trim registry, then fetches
 * decoded bitmaps by URL for callers that want a Bitmap rather than a drawee view. initFresco has
 * to run before either fetch method, because both go through the global image pipeline. Each fetch
 * subscribes on the UI thread. loadImageBitmap copies the bitmap on a single background thread and
 * posts the copy to the main thread, while getFrescoCacheBitmap copies it inline and sends it
 * through the caller's Handler. Data sources still loading when the subscribe call returns are
 * kept in a shared LRU cache of eight, which closes them on eviction or in clearDataSource.
 */
package com.priberix.dmallos.util.fresco;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FrescoUtils {

    static GALog log = new GALog(FrescoUtils.class);

    /**
     * Holds data sources that had not finished by the end of a fetch call, keyed by URL. Because
     * FrescoDataSourceCache does not override sizeOf, the limit of 8 counts entries, so a ninth
     * put evicts and closes the least recently used source.
     */
    private FrescoDataSourceCache dataSourceCache = new FrescoDataSourceCache(8);

    private FrescoUtils() {

    }

    /**
     * The holder class, and with it the instance, is initialized only on the first call, and JVM
     * class initialization makes that creation happen once even across threads.
     */
    public static FrescoUtils getInstance() {
        return FrescoUtilHolder.instance;
    }

    private static class FrescoUtilHolder {
        private static FrescoUtils instance = new FrescoUtils();
    }

    /**
     * 初始化
     */
    public void initFresco(Context context) {
        final Context appContext = context;
        // The registry is both the Android ComponentCallbacks2 that receives trim requests and the
        // MemoryTrimmableRegistry handed to Fresco's config, so Fresco's own trimmables and the
        // one registered here all get the same system signal.
        FrescoMemoryTrimmableRegistry memoryTrimmableRegistry = new FrescoMemoryTrimmableRegistry();
        context.registerComponentCallbacks(memoryTrimmableRegistry);
        // Traced through onTrimMemory: levels 80 and 60 map to
        // OnSystemLowMemoryWhileAppInBackground, and levels 10 and 5 map to the foreground
        // low-memory type, and both of these clear the memory caches. Level 20 maps to
        // OnAppBackgrounded and level 15 to the critical foreground type, and here they only log
        // the ratio. This registry never produces OnCloseToDalvikHeapLimit itself.
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType trimType) {
                final double suggestedTrimRatio = trimType.getSuggestedTrimRatio();
                if (MemoryTrimType.OnCloseToDalvikHeapLimit == trimType
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground == trimType
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground == trimType) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
                log.debug("FrescoUtils", "PriberixSuggestedTrimRatio==" + suggestedTrimRatio);
            }
        });
        // 配置硬盘缓存
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setMaxCacheSize(40L * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(10L * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(5L * 1024 * 1024)
                .setBaseDirectoryName("frescocache")
                .setBaseDirectoryPathSupplier(new Supplier<File>() {
                    // Disk entries live in the app's cache directory under frescocache, capped at
                    // 40 MB, and shrink to 10 MB and then 5 MB as free disk space runs low.
                    @Override
                    public File get() {
                        return appContext.getCacheDir();
                    }
                })
                .build();
        // The disk config is installed as the small-image cache only. RGB_565 stores 2 bytes per
        // pixel instead of the 4 of ARGB_8888, so a 1000×1000 decode takes about 2 MB instead of 4
        // MB, at the cost of alpha. Downsampling lets resize options shrink images while they
        // decode.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig.newBuilder(context)
                .setSmallImageDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapMemoryCacheParamsSupplier(new LolipopBitmapMemoryCacheSupplier(context))
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build();
        // Must come last, because the config, and the trim registry inside it, only take effect
        // through this call.
        Fresco.initialize(context, imagePipelineConfig);
    }

    /**
     * 异步加载一个图片
     */
    public void loadImageBitmap(String url, @NonNull FrescoBitmapCallback<Bitmap> callback) {
        // Zero width and height mean no resize options, so the image is decoded at its source
        // size.
        loadImageBitmap(url, 0, 0, callback);
    }


    /**
     * 异步加载一个图片
     */
    public void loadImageBitmap(String url, int w, int h, @NonNull FrescoBitmapCallback<Bitmap> callback) {

        // An empty or null URL fails synchronously, before any pipeline work starts.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure();
            return;
        }

        ResizeOptions options = null;
        // Both sides must be nonzero. A 200×0 request is sent with no resize and decodes at the
        // source size.
        if (w != 0 && h != 0) {
            options = new ResizeOptions(w, h);
        }

        // With FULL_FETCH as the lowest permitted level, the request may go all the way to the
        // network when no cache holds the image.
        final ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        if (options != null) {
            imageRequestBuilder.setResizeOptions(options);
        }

        final ImageRequest imageRequest = imageRequestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);
        try {
            // UiThreadImmediateExecutorService runs the callbacks directly when the result arrives
            // on the UI thread and posts them there otherwise.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    // A missing or recycled bitmap ends the callback here, and neither onSuccess
                    // nor onFailure is called.
                    if (bitmap == null || bitmap.isRecycled()) {
                        return;
                    }

                    // The copy runs on the single background thread, and onSuccess is posted back
                    // to the main thread. The reference taken here keeps Fresco's bitmap until then.
                    final CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                    handlerBackgroundTask(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() throws Exception {

                            // 图片由Fresco管理，若不进行copy，使用后Fresco会对其回收
                            Bitmap resultBitmap;
                            try {
                                // The copy keeps Fresco's config and mutability. The finally block
                                // closes the reference even if copy throws, so Fresco's bitmap is
                                // released either way.
                                resultBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                            } finally {
                                CloseableReference.closeSafely(imageReference);
                            }
                            // Bitmap.copy returns null when it cannot copy, so only non-null,
                            // unrecycled copies reach postResult.
                            if (resultBitmap == null || resultBitmap.isRecycled()) {
                                return resultBitmap;
                            }

                            postResult(resultBitmap, callback);
                            return resultBitmap;
                        }
                    });
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // The pipeline's resources for the failed request are released before the
                    // caller is told.
                    if (dataSource != null) {
                        dataSource.close();
                    }
                    callback.onFailure();
                }

            }, UiThreadImmediateExecutorService.getInstance());
        } catch (Exception e) {
            // Exceptions from subscribe are only logged, and the finally block still decides what
            // happens to the data source.
            log.debug("FrescoUtils loadImageBitmap Exception");
        }finally {
            // A source that finished during subscribe, such as on a memory-cache hit, is closed at
            // once. The reference taken in onNewResultImpl keeps its bitmap for the background
            // copy. A source still loading is parked under its URL until eviction or
            // clearDataSource closes it.
            if (dataSource != null && !dataSource.isClosed()) {
                if (dataSource.isFinished()) {
                    log.debug("FrescoUtils dataSource isFinished");
                    dataSource.close();
                } else {
                    log.debug("FrescoUtils put DataSource");
                    dataSourceCache.put(url, dataSource);
                }
            }
        }
    }

    /**
     * 获取图片的Bitmap(已解压)，结果通过handler发送
     */
    public void getFrescoCacheBitmap(final Handler handler, String url, int w, int h) {

        // Builds the same request as loadImageBitmap, but delivers results as Messages. Every
        // message has what 0: a success carries the copied Bitmap in obj, and a failure or missing
        // bitmap sends an empty message, so the handler tells them apart by whether obj is null.
        ResizeOptions options = null;
        if (w != 0 && h != 0) {
            options = new ResizeOptions(w, h);
        }

        final ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);
        if (options != null) {
            imageRequestBuilder.setResizeOptions(options);
        }

        final ImageRequest imageRequest = imageRequestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);
        try {
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                    if (bitmap == null || bitmap.isRecycled()) {
                        handler.sendEmptyMessage(0);
                        return;
                    }

                    // This copy runs on the UI thread, unlike the background copy in
                    // loadImageBitmap. A Message from obtain() starts with what 0.
                    Message message = Message.obtain();
                    // The handler receives a copy, since Fresco recycles its own bitmap once it is
                    // released.
                    message.obj = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                    handler.sendMessage(message);

                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    if (dataSource != null) {
                        dataSource.close();
                    }
                    handler.sendEmptyMessage(0);
                }

            }, UiThreadImmediateExecutorService.getInstance());
        } catch (Exception e) {
            log.debug("FrescoUtils loadImageBitmap Exception");
        }finally {
            if (dataSource != null && !dataSource.isClosed()) {
                if (dataSource.isFinished()) {
                    log.debug("FrescoUtils dataSource isFinished");
                    dataSource.close();
                } else {
                    log.debug("FrescoUtils put DataSource");
                    dataSourceCache.put(url, dataSource);
                }
            }
        }
    }

    /**
     * 清除dataSource缓存
     */
    public void clearDataSource() {
        // evictAll reports each entry as evicted, so entryRemoved closes every parked data source
        // as the cache empties.
        log.debug("FrescoUtils", "remove all --size:" + dataSourceCache.size());
        dataSourceCache.evictAll();
    }

    /**
     * Every background task goes to one thread, so bitmap copies run one at a time in the order
     * they were submitted.
     */
    private <T> Future<T> handlerBackgroundTask(Callable<T> callable) {
        return executeBackgroundTask.submit(callable);
    }

    private ExecutorService executeBackgroundTask = Executors.newSingleThreadExecutor();

    /**
     * Uses a new main-looper Handler on each call. Because the callback is posted, onSuccess runs
     * on a later main-thread message even when the caller is already on the main thread.
     */
    private <T> void postResult(final T result, final FrescoBitmapCallback<T> callback) {
        // 切换到主线程回调
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    /**
     * 将res的资源文件id转为需要的URL
     */
    public static String resToUrl(@DrawableRes int resId) {
        return "res://com.priberix.gacommon/" + resId;
    }

    /**
     * For loadImageBitmap, onSuccess is called on the main thread with a copied bitmap. onFailure
     * is called synchronously for an empty URL, or on the UI thread when the fetch fails.
     */
    public interface FrescoBitmapCallback<T> {
        void onSuccess(T resource);

        void onFailure();
    }

    private class FrescoDataSourceCache extends LruCache<String, DataSource<CloseableReference<CloseableImage>>> {

        /**
         * @param maxSize for caches that do not override {@link #sizeOf}, this is
         *                the maximum number of entries in the cache. For all other caches,
         *                this is the maximum sum of the sizes of the entries in this cache.
         */
        private FrescoDataSourceCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Only evictions close the source, through trimming past eight entries or through
         * evictAll. A removal that does not come from eviction arrives with evicted false and is
         * passed on untouched.
         */
        @Override
        protected void entryRemoved(boolean evicted, String key, DataSource<CloseableReference<CloseableImage>> oldValue, DataSource<CloseableReference<CloseableImage>> newValue) {
            if (evicted && oldValue != null) {
                // 被移出缓存时关闭dataSource
                log.debug("FrescoDataSourceCache", "closeDataSource");
                oldValue.close();
            }
            super.entryRemoved(evicted, key, oldValue, newValue);
        }
    }

    /**
     * Keeps what registers with it (Fresco's caches and the trimmable in initFresco) and trims it
     * when the system asks the app to trim its memory.
     */
    private static class FrescoMemoryTrimmableRegistry implements MemoryTrimmableRegistry, ComponentCallbacks2 {

        /**
         * CopyOnWriteArrayList lets trimmables register or unregister while onTrimMemory is
         * iterating, without a ConcurrentModificationException.
         */
        private final List<MemoryTrimmable> trimmables = new CopyOnWriteArrayList<>();

        @Override
        public void registerMemoryTrimmable(MemoryTrimmable trimmable) {
            trimmables.add(trimmable);
        }

        @Override
        public void unregisterMemoryTrimmable(MemoryTrimmable trimmable) {
            trimmables.remove(trimmable);
        }

        @Override
        public void onTrimMemory(int level) {
            MemoryTrimType trimType;
            // Levels are checked from the highest down. 80 and 60 give the background low-memory
            // type, 40 and 20 give OnAppBackgrounded, 15 gives the critical foreground type, and
            // 10 or 5 give the foreground low-memory type. Every registered trimmable gets the
            // same type.
            if (level >= TRIM_MEMORY_MODERATE) {
                trimType = MemoryTrimType.OnSystemLowMemoryWhileAppInBackground;
            } else if (level >= TRIM_MEMORY_UI_HIDDEN) {
                trimType = MemoryTrimType.OnAppBackgrounded;
            } else if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
                trimType = MemoryTrimType.OnSystemMemoryCriticallyLowWhileAppInForeground;
            } else {
                trimType = MemoryTrimType.OnSystemLowMemoryWhileAppInForeground;
            }
            for (MemoryTrimmable trimmable : trimmables) {
                trimmable.trim(trimType);
            }
        }

        @Override
        public void onLowMemory() {
            // Treated as the most severe level, 80, which maps to the background low-memory type
            // and so clears Fresco's memory caches.
            onTrimMemory(TRIM_MEMORY_COMPLETE);
        }

        /**
         * Has nothing to do. It exists only because ComponentCallbacks2 requires it.
         */
        @Override
        public void onConfigurationChanged(@NonNull Configuration newConfig) {
        }
    }
}
