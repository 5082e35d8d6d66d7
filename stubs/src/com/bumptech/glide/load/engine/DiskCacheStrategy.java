// Stand-in for the Glide image library (com.bumptech.glide 4.x, not served by the package registry here),
// written from the app's calls: only what the app uses.
package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.DataSource;

/**
 * Which fetched data is kept. This stand-in has no disk cache: the strategies that keep source
 * data keep remote data in a small in-memory data cache instead; decoded images go to the memory
 * cache unless it is skipped.
 */
public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy(true);
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false);
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy(true);
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy(false);
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy(true);

    private final boolean cachesData;

    private DiskCacheStrategy(boolean cachesData) {
        this.cachesData = cachesData;
    }

    public boolean isDataCacheable(DataSource dataSource) {
        return cachesData && dataSource == DataSource.REMOTE;
    }
}
