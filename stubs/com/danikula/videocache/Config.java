// Stand-in for AndroidVideoCache's settings (com.danikula:videocache, not served): where and how much to cache.
package com.danikula.videocache;

import com.danikula.videocache.file.Md5FileNameGenerator;
import com.danikula.videocache.file.TotalSizeLruDiskUsage;
import com.danikula.videocache.sourcestorage.DatabaseSourceInfoStorage;

import java.io.File;

/**
 * Groups the cache folder, file namer, size limit and source-info store, which
 * HttpProxyCacheServer keeps as given.
 */
public final class Config {
    public final File cacheRoot;
    public final Md5FileNameGenerator fileNameGenerator;
    public final TotalSizeLruDiskUsage diskUsage;
    public final DatabaseSourceInfoStorage sourceInfoStorage;

    public Config(File cacheRoot, Md5FileNameGenerator fileNameGenerator, TotalSizeLruDiskUsage diskUsage, DatabaseSourceInfoStorage sourceInfoStorage) {
        this.cacheRoot = cacheRoot;
        this.fileNameGenerator = fileNameGenerator;
        this.diskUsage = diskUsage;
        this.sourceInfoStorage = sourceInfoStorage;
    }
}
