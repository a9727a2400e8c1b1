/*
 * Supplies Glide's build options through its annotation-discovered app module, capping by byte
 * size the memory resource cache, the bitmap reuse pool and the disk cache kept in app-internal
 * storage.
 */
package com.example.jxc.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule{
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Sizes are bytes: 20 * 1024 * 1024 is 20971520, and the LRU cache evicts least recently
        // used entries beyond it.
        int cacheSize = 20 * 1024 * 1024; // 20MB缓存大小
        builder.setMemoryCache(new LruResourceCache(cacheSize));

        // 设置Bitmap池大小
        int poolSize = 30 * 1024 * 1024; // 30MB Bitmap池大小
        builder.setBitmapPool(new LruBitmapPool(poolSize));

        // 设置磁盘缓存策略
        int diskCacheSize = 50 * 1024 * 1024; // 50MB磁盘缓存大小
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
    }
}
