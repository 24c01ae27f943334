/*
 * Keeps the HTTP validators (ETag and Last-Modified) for cached files in two places: a properties
 * file named after the cached path plus ".cache_info", and an in-memory map keyed by that same
 * path. saveCacheInfo writes the properties file through a temp file and a rename, and only then
 * updates the map. loadCacheInfo checks the map first and falls back to the file. It drops file
 * entries older than seven days and reparses the Last-Modified string into epoch milliseconds.
 * Callers share one instance from getInstance, and a failed load returns an info object with no
 * validators, never null.
 */
package com.tornenor.module_umi.Utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import updatelog.AppLoggers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * CDN缓存管理器
 * 存储和管理CDN资源的缓存校验信息
 */
public class CDNCacheManager {
    private static final String TAG = "CDNCacheManager";
    private static final String CACHE_INFO_SUFFIX = ".cache_info";
    /**
     * After each put, the memory map is trimmed by one entry if its size has gone past this limit.
     * A single put therefore brings it from 1001 back to 1000.
     */
    private static final int MAX_CACHE_ENTRIES = 1000; // 内存缓存最大条目数
    /**
     * Seven days, which is 604,800,000 ms. Both isExpired and isCacheExpired use this value.
     */
    private static final long DEFAULT_CACHE_EXPIRY_TIME = TimeUnit.DAYS.toMillis(7); // 默认7天过期
    
    /**
     * Keyed by the cached file path as the caller passes it, not by the ".cache_info" path. The
     * concurrent map lets loads and saves from different threads share it.
     */
    private final ConcurrentHashMap<String, CacheValidationInfo> memoryCache = new ConcurrentHashMap<>();
    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance. The
     * pattern is the RFC 1123 form used by HTTP Last-Modified headers. Locale.US makes the English
     * day and month abbreviations parse whatever the device locale is.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        }
    };

    /**
     * 缓存校验信息，通过Builder构建
     */
    public static final class CacheValidationInfo {
        /**
         * etag and lastModified are the raw header strings and may be null. cachedTime is the save
         * time in epoch ms. lastModifiedTimestamp is the parsed lastModified, or 0 when it is
         * absent or unparseable.
         */
        public final String etag;
        public final String lastModified;
        public final long cachedTime;
        public final long lastModifiedTimestamp;

        private CacheValidationInfo(Builder builder) {
            this.etag = builder.etag;
            this.lastModified = builder.lastModified;
            this.cachedTime = builder.cachedTime;
            this.lastModifiedTimestamp = builder.lastModifiedTimestamp;
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Holds only when at least one validator is present. The object from createEmptyInfo has
         * both set to null, so it returns false, and this is how a caller tells a miss from a hit.
         */
        public boolean isValid() {
            return etag != null || lastModified != null;
        }

        /**
         * Unlike isCacheExpired, there is no guard for cachedTime 0. An entry with cachedTime 0
         * therefore always counts as expired here, since the current time is far past epoch plus
         * seven days.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() > cachedTime + DEFAULT_CACHE_EXPIRY_TIME;
        }

        public static final class Builder {
            private String etag;
            private String lastModified;
            private long cachedTime;
            private long lastModifiedTimestamp;

            public Builder etag(String etag) {
                this.etag = etag;
                return this;
            }

            public Builder lastModified(String lastModified) {
                this.lastModified = lastModified;
                return this;
            }

            public Builder cachedTime(long cachedTime) {
                this.cachedTime = cachedTime;
                return this;
            }

            public Builder lastModifiedTimestamp(long lastModifiedTimestamp) {
                this.lastModifiedTimestamp = lastModifiedTimestamp;
                return this;
            }

            public CacheValidationInfo build() {
                return new CacheValidationInfo(this);
            }
        }
    }

    /**
     * 单例持有类 - 静态内部类实现懒加载
     */
    public static class Holder {
        /**
         * The JVM runs this initializer once, on the first getInstance call, and does so
         * thread-safely without explicit locking.
         */
        static final CDNCacheManager INSTANCE = new CDNCacheManager();

        private Holder() {}
    }

    private CDNCacheManager() {
    }

    public static CDNCacheManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 检查缓存是否已过期
     */
    private boolean isCacheExpired(long cachedTime) {
        // A cachedTime of 0 means the field was missing or non-numeric, and it is treated as never
        // expired. Example: saved at T and read at T plus 8 days, the age of 8 days exceeds 7, so
        // it returns true.
        return cachedTime > 0 && System.currentTimeMillis() - cachedTime > DEFAULT_CACHE_EXPIRY_TIME;
    }

    /**
     * 管理内存缓存大小
     */
    private void manageMemoryCache() {
        // The entry removed is the first one in the map's iteration order. That order follows
        // hashing, not the age of the entry.
        if (memoryCache.size() > MAX_CACHE_ENTRIES) {
            // 超出上限时移除迭代到的第一个条目
            String oldestKey = memoryCache.keySet().iterator().next();
            if (oldestKey != null) {
                memoryCache.remove(oldestKey);
            }
        }
    }

    /**
     * 加载缓存校验信息，先查内存缓存，再查缓存信息文件
     */
    @NonNull 
    public CacheValidationInfo loadCacheInfo(@Nullable String cacheFilePath) {
        // A null or whitespace-only path returns the empty info without touching the map or the
        // disk.
        if (cacheFilePath == null || cacheFilePath.trim().isEmpty()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " loadCacheInfo: invalid path=" + cacheFilePath);
            return createEmptyInfo();
        }

        // 先检查内存缓存
        CacheValidationInfo cached = memoryCache.get(cacheFilePath);
        // An expired memory entry is left in the map at this point. The file read below either
        // replaces it or removes it.
        if (cached != null && !cached.isExpired()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " cache hit (memory): " + cacheFilePath);
            return cached;
        } else if (cached != null) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " cache expired (memory), fallback to file: " + cacheFilePath);
        }

        File cacheInfoFile = new File(cacheFilePath + CACHE_INFO_SUFFIX);
        // Without a sidecar file, any stale memory entry for this path stays in the map and the
        // caller gets an empty info.
        if (!cacheInfoFile.exists()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " cache miss (no file): " + cacheFilePath);
            return createEmptyInfo();
        }

        try {
            Properties properties = readProperties(cacheInfoFile);
            // readProperties returns null instead of throwing when the file cannot be read.
            if (properties == null) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                    TAG + " cache miss (read failed): " + cacheInfoFile.getAbsolutePath());
                return createEmptyInfo();
            }

            String etag = properties.getProperty("etag");
            String lastModified = properties.getProperty("lastModified");
            // If cachedTime is missing or bad it becomes 0. The file is then still served, but the
            // copy put in memory has cachedTime 0, which isExpired reports as expired. So each
            // later load goes back to the file.
            long cachedTime = parseLongSafely(properties.getProperty("cachedTime"), 0);
            
            // 检查文件缓存是否过期
            if (isCacheExpired(cachedTime)) {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                    TAG + " cache expired (file): " + cacheFilePath + " cachedTime=" + cachedTime);
                // 清理过期的缓存文件
                cacheInfoFile.delete();
                // The memory entry is removed together with the deleted file, so a stale copy is
                // not served from memory later. The result of delete is not checked.
                memoryCache.remove(cacheFilePath);
                return createEmptyInfo();
            }

            // The timestamp is not stored in the file. It is recomputed from the header string on
            // every file load.
            long lastModifiedTimestamp = parseHttpDate(lastModified);

            CacheValidationInfo info = CacheValidationInfo.builder()
                    .etag(etag)
                    .lastModified(lastModified)
                    .cachedTime(cachedTime)
                    .lastModifiedTimestamp(lastModifiedTimestamp)
                    .build();

            // 放入内存缓存
            memoryCache.put(cacheFilePath, info);
            manageMemoryCache();

            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " cache hit (file): " + cacheFilePath + " etag=" + etag + " lastModified=" + lastModified);
            return info;
        } catch (Exception e) {
            // Any runtime error raised while building the entry also ends as a logged miss that
            // returns the empty info.
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " cache miss (exception): " + cacheFilePath, e);
        }

        return createEmptyInfo();
    }

    /**
     * 创建空的缓存信息对象
     */
    @NonNull
    private CacheValidationInfo createEmptyInfo() {
        // etag and lastModified stay null, so isValid returns false.
        return CacheValidationInfo.builder()
                .cachedTime(0L)
                .lastModifiedTimestamp(0L)
                .build();
    }

    /**
     * 保存缓存校验信息到文件和内存缓存
     */
    public boolean saveCacheInfo(@NonNull String cacheFilePath, @Nullable String etag, @Nullable String lastModified) {
        // A null cacheFilePath throws NullPointerException from trim, outside the try, despite the
        // boolean contract.
        if (cacheFilePath.trim().isEmpty()) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " Empty file path provided");
            return false;
        }

        File cacheInfoFile = new File(cacheFilePath + CACHE_INFO_SUFFIX);
        Properties properties = new Properties();

        try {
            // 只在有值时设置属性
            if (etag != null) {
                properties.setProperty("etag", etag);
            }
            if (lastModified != null) {
                properties.setProperty("lastModified", lastModified);
            }
            // One timestamp is written both to the file and to the memory entry, so a later memory
            // hit and a later file read agree. If the atomic write throws, the memory map keeps
            // its previous entry and the method returns false.
            long currentTime = System.currentTimeMillis();
            properties.setProperty("cachedTime", String.valueOf(currentTime));

            // 使用临时文件确保原子性写入
            writePropertiesAtomically(cacheInfoFile, properties);

            // 更新内存缓存
            CacheValidationInfo info = CacheValidationInfo.builder()
                    .etag(etag)
                    .lastModified(lastModified)
                    .cachedTime(currentTime)
                    .lastModifiedTimestamp(parseHttpDate(lastModified))
                    .build();
            
            // The memory map is updated only after the file write has succeeded.
            memoryCache.put(cacheFilePath, info);
            manageMemoryCache();
            
            return true;
        } catch (Exception e) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " " + String.format("Failed to save cache info for: %s", cacheFilePath), e);
        }
        return false;
    }

    /**
     * 解析HTTP日期
     */
    private long parseHttpDate(String httpDate) {
        // Null or blank input gives 0, which is the same value used for a failed parse.
        if (httpDate == null || httpDate.trim().isEmpty()) {
            return 0;
        }

        try {
            SimpleDateFormat format = dateFormat.get();
            // A string that does not match the pattern throws ParseException, which is logged and
            // turned into 0.
            Date date = format.parse(httpDate);
            return date != null ? date.getTime() : 0;
        } catch (Exception e) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " " + String.format("Failed to parse HTTP date: %s", httpDate), e);
            return 0;
        }
    }

    /**
     * 安全的长整型解析
     */
    private long parseLongSafely(String value, long defaultValue) {
        // A null value returns the default. Surrounding whitespace is trimmed before parsing, so "
        // 1700 " gives 1700 and "abc" gives the default.
        if (value == null) {
            return defaultValue;
        }
        
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " " + String.format("Failed to parse long value: %s", value), e);
            return defaultValue;
        }
    }

    /**
     * 读取属性文件
     */
    @Nullable
    private Properties readProperties(File cacheInfoFile) {
        Properties properties = new Properties();
        // try-with-resources closes the stream on both success and failure. Properties.load reads
        // key=value lines.
        try (FileInputStream fis = new FileInputStream(cacheInfoFile)) {
            properties.load(fis);
            return properties;
        } catch (IOException e) {
            AppLoggers.launcher.info(AppLoggers.launcher.cat.common, 
                TAG + " " + String.format("Failed to read properties from: %s", cacheInfoFile), e);
            return null;
        }
    }

    /**
     * 原子性写入属性文件
     */
    private void writePropertiesAtomically(File cacheInfoFile, Properties properties) throws IOException {
        // The temp file sits next to the target with ".tmp" added, so the rename stays within one
        // directory. If the rename fails, the temp file is deleted and the IOException goes up to
        // saveCacheInfo, which returns false.
        File tempFile = new File(cacheInfoFile.getAbsolutePath() + ".tmp");
        
        try (FileOutputStream fos = new FileOutputStream(tempFile)) {
            properties.store(fos, "CDN Cache Validation Info");
        }
        
        // 原子性移动文件
        if (!tempFile.renameTo(cacheInfoFile)) {
            tempFile.delete();
            throw new IOException("Failed to atomically write cache file: " + cacheInfoFile);
        }
    }
}
