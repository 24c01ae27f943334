/*
 * Serves web resources from offline packages stored on disk and downloads, verifies and installs
 * new package versions. The disk layout is rootDir/packageName/versionDir/, holding the extracted
 * resource files plus one .spkg file; most methods treat a package as valid only when it has
 * exactly one version directory containing an .spkg. tryGetResource runs judgeUsePkg, then a
 * per-package extension filter, the LRU memory cache and finally the disk, and wraps the bytes in
 * an OfflinePackageResponse. Updates go through ResourceDownloader; the callback may merge a
 * .bsdiff patch natively, checks the MD5 against pkgKey, replaces the package directory, extracts
 * it and refreshes the list and caches. init must set mRootDir before the other methods can find
 * anything, and sUseOptimizedCache decides whether the version, existence and list caches are
 * read.
 */
package com.tencent.weg.web.offlinepackage.core;

import android.text.TextUtils;
import android.util.LruCache;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.entities.OfflinePackageResponse;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;
import com.tencent.weg.web.offlinepackage.util.FileUtil;
import com.tencent.weg.web.offlinepackage.util.OfflinePackageLog;
import com.tencent.weg.web.offlinepackage.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResourceManager {

    private static final String TAG = "ResourceManager";

    //最大缓存20M
    private static final int MAX_MEMORY_CACHE_SIZE = 10 * 1024 * 1024 * 2;

    /**
     * Absolute path of the offline package root. It stays empty until init's async task resolves
     * it, and every path built here hangs off it.
     */
    private String mRootDir = "";

    private final ResourceDownloader downloader = new ResourceDownloader();

    /**
     * Keys are "packageName/fileName". Values are the raw file bytes, weighed by their length so
     * eviction follows total byte size.
     */
    private final LruCache<String, byte[]> memoryCache = new LruCache<String, byte[]>(MAX_MEMORY_CACHE_SIZE) {
        @Override
        public int sizeOf(String key, byte[] value) {
            return value == null ? 0 : value.length;
        }
    };

    //包版本缓存
    private final Map<String, String> pkgVersionCache = new ConcurrentHashMap<>();

    //包存在缓存
    private final Map<String, Boolean> pkgExistCache = new ConcurrentHashMap<>();

    //包资源类型缓存
    private final ConcurrentMap<String, Set<String>> pkgResourceTypeCache = new ConcurrentHashMap<>();

    /**
     * Volatile because it is toggled by setUseOptimizedCache and read from the async threads that
     * run init, preloads and downloads.
     */
    private volatile boolean sUseOptimizedCache = true;

    /**
     * Copy-on-write so getPackageList and cleanPackage can iterate it while download callbacks
     * clear and refill it on other threads. getPackageList hands this same list object to callers.
     */
    private final List<PackageInfo> packageInfoListCache = new CopyOnWriteArrayList<>();


    // Java 对应的 native 方法签名
    private native boolean mergePatchFile(String local_path, String remote_path, String patch_path);

    /**
     * Does all its work on an async thread, so mRootDir is still empty when this returns.
     */
    public void init() {
        Util.runOnAsyncThread(() -> {
            try {
                OfflinePackageLog.i(TAG, "ResourceManager init start");

                File rootDir = FileUtil.getOfflinePackageRootDir(OfflinePackageSDK.globalContext);
                // Without a root directory nothing else is set up and mRootDir stays empty.
                if (rootDir == null) return;
                this.mRootDir = rootDir.getAbsolutePath();

                // Prunes package directories with several versions or without an .spkg before the
                // forced-update check looks for existing versions.
                this.checkPackage();
                // checkForceUpdate schedules its own async task, so forced downloads run alongside
                // the rest of init and not after it.
                this.checkForceUpdate();

                this.preloadMimetype();

                // Scans the disk, because the list cache is still empty, and fills
                // packageInfoListCache plus the version and existence caches.
                List<PackageInfo> packageList = getPackageList();
                List<String> localPackages = new ArrayList<>();
                for (PackageInfo info : packageList) {
                    // Entries read "name:version", used only for the log line.
                    localPackages.add(info.getPkgName() + ":" + info.getPkgVersion());
                }

                OfflinePackageLog.i(TAG, "ResourceManager init complete, local package:" + String.join(",", localPackages));

                if (isUseOptimizedCache() && !packageList.isEmpty()) {
                    preloadAllLocalPackages(packageList);
                }
            } catch (Exception e) {
                OfflinePackageLog.e(TAG, "init failed", e);
            }
        });
    }

    /**
     * Returns true when the root directory is already absent. Otherwise it returns the result of
     * deleting it, with every in-memory trace of packages dropped first so no cache points at
     * deleted files.
     */
    public boolean cleanAllPackage() {
        try {
            OfflinePackageLog.i(TAG, "清除所有离线包");

            invalidateAllPackageCaches();

            this.memoryCache.evictAll();

            this.packageInfoListCache.clear();

            // 清理整个离线包根目录
            File rootDir = new File(this.mRootDir);
            if (rootDir.exists()) {
                return FileUtil.deleteDirectory(rootDir);
            }
            return true;
        } catch (Exception e) {
            OfflinePackageLog.e(TAG, "清除所有离线包失败", e);
            return false;
        }
    }

    /**
     * Returns false for an empty name, true when the package directory does not exist, and
     * otherwise the result of deleting that directory.
     */
    public boolean cleanPackage(String packageName) {
        try {
            OfflinePackageLog.i(TAG, "清除离线包，packageName=" + packageName);

            if (TextUtils.isEmpty(packageName)) return false;

            invalidatePackageCache(packageName);

            // 清除对应的内存缓存
            String memoryCacheKeyPrefix = packageName + "/";
            // Iterates a snapshot copy, so removing entries from the live cache inside the loop is
            // allowed.
            Map<String, byte[]> snapshot = this.memoryCache.snapshot();
            for (String key : snapshot.keySet()) {
                if (key.startsWith(memoryCacheKeyPrefix)) {
                    this.memoryCache.remove(key);
                }
            }

            // 清理对应的离线包目录
            File packageDir = new File(this.mRootDir, packageName);
            if (packageDir.exists() && packageDir.isDirectory()) {
                // The list cache is rebuilt without the removed package only when its directory
                // exists; otherwise it is left as it was.
                List<PackageInfo> tempList = new ArrayList<>();
                for (int i = 0; i < this.packageInfoListCache.size(); i++) {
                    PackageInfo packageInfo = this.packageInfoListCache.get(i);
                    if (packageInfo.getPkgName().equals(packageName)) continue;

                    tempList.add(packageInfo);
                }

                this.packageInfoListCache.clear();
                this.packageInfoListCache.addAll(tempList);
                return FileUtil.deleteDirectory(packageDir);
            }
            return true;
        } catch (Exception e) {
            OfflinePackageLog.e(TAG, "清除离线包失败，packageName=" + packageName, e);
            return false;
        }
    }

    /**
     * Linear search over getPackageList, which may rescan the disk when the list cache is empty or
     * the optimized cache is off. Returns null when no package has that name.
     */
    public PackageInfo getPackage(String packageName) {
        List<PackageInfo> packageInfoList = getPackageList();
        for (PackageInfo packageInfo : packageInfoList) {
            if (TextUtils.equals(packageInfo.getPkgName(), packageName)) {
                return packageInfo;
            }
        }
        return null;
    }

    /**
     * For each forced package from the configuration, skips it when that exact version and env are
     * already on disk or when the version is banned, and otherwise downloads it. Each package has
     * its own try block, so one failure does not stop the others.
     */
    public void checkForceUpdate() {
        Util.runOnAsyncThread(() -> {
            List<PackageInfo> packageInfoList = OfflinePackageConfigManager.getForceUpdatePKGArr();
            OfflinePackageLog.i(TAG, "ResourceManager checkForceUpdate packageInfoList size=" + packageInfoList.size());
            for (PackageInfo packageInfo : packageInfoList) {
                try {
                    if (isPackageExist(packageInfo.getPkgName(), packageInfo.getPkgVersion(), packageInfo.getPkgEnv())) {
                        OfflinePackageLog.i(TAG, "skip force update package cause package exist, pkgName=" + packageInfo.getPkgName() + ", pkgVersion=" + packageInfo.getPkgVersion());
                        continue;
                    }
                    if (OfflinePackageConfigManager.isPackageBanned(packageInfo.getPkgName(), packageInfo.getPkgVersion())) {
                        OfflinePackageLog.i(TAG, "skip force update package cause package is banned, pkgName=" + packageInfo.getPkgName() + ", pkgVersion=" + packageInfo.getPkgVersion());
                        continue;
                    }
                    downloadAndExtractResource(packageInfo);
                } catch (Exception e) {
                    OfflinePackageLog.e(TAG, "Failed to execute force update", e);
                }
            }
        });
    }

    /**
     * checkPackage runs first so preloadPkgFiles, which gives up on multiple version directories,
     * finds the cleaned single-version layout. The ban check uses the locally installed version.
     */
    public void preloadPackage(String packageName) {
        Util.runOnAsyncThread(() -> {

            checkPackage();

            if (OfflinePackageConfigManager.isPackageBanned(packageName, getPkgVersion(packageName))) {
                OfflinePackageLog.i(TAG, "package:" + packageName + " is banned, skip preload");
                return;
            }
            OfflinePackageLog.i(TAG, "preload offline package start, pkgName=" + packageName);
            preloadPkgFiles(packageName);
        });
    }

    /**
     * Downloads the configured "use" version when it differs from the local version or when
     * isPackageExist says the package is missing. Both checks may answer from the caches.
     */
    public void tryDownloadPackage(String packageName) {
        Util.runOnAsyncThread(() -> {
            checkPackage();

            PackageInfo usePKG = OfflinePackageConfigManager.getUsePKG(packageName);
            if (usePKG == null) return;

            if (OfflinePackageConfigManager.isPackageBanned(packageName, usePKG.getPkgVersion())) {
                OfflinePackageLog.i(TAG, "package:" + packageName + " is banned, skip update");
                return;
            }
            String pkgVersion = this.getPkgVersion(packageName);
            if (!Objects.equals(usePKG.getPkgVersion(), pkgVersion) || !this.isPackageExist(packageName)) {
                downloadAndExtractResource(usePKG);
            }
        });
    }

    /**
     * Returns null whenever the offline package should not answer this URL: not a resource URL,
     * package not usable, extension not in the package, file absent, or any Throwable. Otherwise
     * it returns the file bytes with CORS, cache and ETag headers.
     */
    @Nullable
    public OfflinePackageResponse tryGetResource(String packageName, String mainUrl, String url) {
        try {
            long start = System.currentTimeMillis();
            if (!Util.isResourceUrl(url)) return null;

            boolean usePkg = judgeUsePkg(packageName);
            if (!usePkg) return null;

            String pureUrl = Util.getPureUrl(url);

            String suffix = Util.getExtensions(pureUrl);
            if (!TextUtils.isEmpty(suffix)) {
                // The filter applies only when preloadPkgFiles has recorded types. For example,
                // with types {js, css}, a URL whose suffix is "PNG" is lower-cased to "png" and
                // rejected before any disk access.
                Set<String> resourceTypes = this.pkgResourceTypeCache.get(packageName);
                if (resourceTypes != null) {
                    synchronized (resourceTypes) {
                        if (!resourceTypes.isEmpty() && !resourceTypes.contains(suffix.toLowerCase())) {
                            OfflinePackageLog.d(TAG, "skip offline resource, type not in package. pkgName=" + packageName + " suffix=" + suffix + " pkgTypes=" + resourceTypes);
                            return null;
                        }
                    }
                }
            }

            // Only the URL's file name is used as the key, so resources are matched by name inside
            // the flat version directory.
            String fileName = Util.getUrlFileName(url);
            String mime = Util.getMimeTypeFromExtension(suffix);

            byte[] resourceData;
            boolean inMemory = false;
            String memoryKey = packageName + "/" + fileName;
            resourceData = this.memoryCache.get(memoryKey);
            // An empty cached array is treated as a miss and the file is read again from disk.
            if (resourceData != null && resourceData.length != 0) {
                inMemory = true;
            } else {
                File resourceFile = findResourceFile(packageName, fileName);
                if (resourceFile != null && resourceFile.exists() && resourceFile.length() != 0) {
                    resourceData = FileUtil.readFile(resourceFile);
                    // A disk hit is returned at once; filling the memory cache and the type set is
                    // deferred to an async thread.
                    final byte[] finalResourceData = resourceData;
                    Util.runOnAsyncThread(() -> {
                        putMemoryCacheAndRecordType(packageName, fileName, finalResourceData);
                    });
                } else {
                    return null;
                }
            }

            // The report is sent on every hit, from memory or from disk, and includes the time
            // spent in milliseconds.
            HashMap<String, Object> reportMap = new HashMap<>();
            PackageInfo pkg = this.getPackage(packageName);
            reportMap.put("app_name", pkg.getPkgName());
            reportMap.put("app_version", pkg.getPkgVersion());
            reportMap.put("app_env", pkg.getPkgEnv());
            reportMap.put("url", url);
            reportMap.put("pure_url", pureUrl);
            reportMap.put("main_url", mainUrl);
            reportMap.put("use_memory_cache", inMemory);
            reportMap.put("cost", System.currentTimeMillis() - start);
            OfflinePackageLog.report("use_offline_package", reportMap);

            ByteArrayInputStream stream = new ByteArrayInputStream(resourceData);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("access-control-allow-origin", "*");
            // 31,536,000 seconds is 365 days. The ETag is the MD5 of the served bytes, so it
            // changes whenever the content changes.
            headers.put("Cache-control", "max-age=31536000");
            headers.put("ETag", FileUtil.getFullMd5(resourceData));
            // The encoding argument is null and only the MIME type from the extension is passed.
            return new OfflinePackageResponse(mime, null, stream, headers);
        } catch (Throwable e) {
            OfflinePackageLog.e(TAG, "Failed to get resource, pkgName=" + packageName + " url=" + url + " mainUrl=" + mainUrl, e);
            return null;
        }
    }

    /**
     * The lookup results are discarded; the calls only warm up the MimeTypeMap singleton for the
     * most common extensions during init.
     */
    private void preloadMimetype() {
        // 预加载 mime type
        MimeTypeMap.getSingleton().getMimeTypeFromExtension("js");
        MimeTypeMap.getSingleton().getMimeTypeFromExtension("css");
        MimeTypeMap.getSingleton().getMimeTypeFromExtension("html");
    }

    /**
     * Clears the whole memory cache before loading, so only files from the listed packages remain,
     * within the byte limit.
     */
    private void preloadAllLocalPackages(List<PackageInfo> localPackages) {
        // 清空旧缓存
        this.memoryCache.evictAll();

        long start = System.currentTimeMillis();
        for (PackageInfo pkg : localPackages) {
            preloadPkgFiles(pkg.getPkgName());
        }
        long cost = System.currentTimeMillis() - start;
        OfflinePackageLog.i(TAG, "preloadAllLocalPackages complete, packages=" + localPackages.size() + " cost=" + cost + "ms");
    }

    /**
     * Loads every non-.spkg file of the package's single version directory into the memory cache
     * and rebuilds the package's extension set. It does nothing when there are zero or several
     * version directories.
     */
    public void preloadPkgFiles(String packageName) {
        //不存在，不允许预加载
        if (TextUtils.isEmpty(packageName)) return;

        File packageDir = new File(this.mRootDir, packageName);
        if (!packageDir.exists() || !packageDir.isDirectory()) return;

        File[] timestampDirs = packageDir.listFiles();
        if (timestampDirs == null || timestampDirs.length == 0) return;

        //有多个包版本，等待被清理
        if (timestampDirs.length > 1) return;

        File latestTimestampDir = timestampDirs[0];
        if (!latestTimestampDir.exists() || !latestTimestampDir.isDirectory()) return;

        File[] resourceFiles = latestTimestampDir.listFiles();
        if (resourceFiles == null) return;

        // 记录包资源类型
        Set<String> resourceTypeSet = getOrCreateResourceTypes(packageName);
        // Held for the whole rebuild, so tryGetResource never sees the set half-filled, which
        // would wrongly reject types not yet re-added.
        synchronized (resourceTypeSet) {
            resourceTypeSet.clear();
            for (File resourceFile : resourceFiles) {
                if (resourceFile.getName().endsWith(".spkg")) continue;

                // 预加载到内存
                byte[] data = FileUtil.readFile(resourceFile);
                // Files that cannot be read are skipped and their extension is not recorded.
                if (data == null) continue;

                String fileName = resourceFile.getName();
                // Large packages can evict earlier entries, including other packages' files, once
                // the 20,971,520-byte limit is reached.
                memoryCache.put(packageName + "/" + fileName, data);

                String suffix = FileUtil.getExtensions(fileName);
                if (!TextUtils.isEmpty(suffix)) {
                    resourceTypeSet.add(suffix.toLowerCase());
                }
            }
        }
        OfflinePackageLog.i(TAG, "preload offline package success, pkgName=" + packageName + " types=" + resourceTypeSet);
    }

    /**
     * With the optimized cache on and a filled list, it refreshes only the enabled flags and
     * returns the cached list. Otherwise it rescans the root and builds one PackageInfo per valid
     * package directory.
     */
    public List<PackageInfo> getPackageList() {
        // 优化：优先使用缓存（如果开启优化）
        if (isUseOptimizedCache() && !this.packageInfoListCache.isEmpty()) {
            for (PackageInfo pkg : this.packageInfoListCache) {
                pkg.enabled = OfflinePackageManager.isPackageEnabled(pkg.getPkgName());
            }
            return this.packageInfoListCache;
        }

        File rootDir = new File(this.mRootDir);
        File[] packageDirs = rootDir.listFiles();
        if (packageDirs == null) return new ArrayList<>();

        List<PackageInfo> packageInfoList = new ArrayList<>();
        PackageInfo packageInfo;
        int curFileCount = 0;
        long curFileSize = 0L;
        for (File packageDir : packageDirs) {
            if (!packageDir.exists()) continue;
            if (!packageDir.isDirectory()) {
                // Loose files directly under the root are deleted as they are met.
                FileUtil.deleteFile(packageDir, "删除非法包文件");
                continue;
            }
            File[] timestampDirs = packageDir.listFiles();
            // Packages with no version directory or several of them are left out of the list but
            // not deleted here.
            if (timestampDirs == null || timestampDirs.length != 1) continue;

            File latestTimestampDir = timestampDirs[0];
            packageInfo = null;
            File[] resourceFiles = latestTimestampDir.listFiles();
            if (resourceFiles == null || resourceFiles.length == 0) continue;

            curFileSize = 0L;
            curFileCount = 0;
            for (File file : resourceFiles) {
                String fileName = file.getName();
                // The .spkg file supplies name (the package directory), version (the version
                // directory), MD5 and env. If there are several .spkg files, the last one listed
                // wins.
                if (fileName.endsWith(".spkg")) {
                    String pkgEnv = "";
                    try {
                        // The env is the third "_"-separated part without ".spkg": "x_y_z.spkg"
                        // gives "z". With fewer parts the exception is swallowed and the env stays
                        // empty.
                        pkgEnv = file.getName().split("_")[2].replace(".spkg", "");
                    } catch (Exception ignore) {
                    }
                    packageInfo = new PackageInfo(packageDir.getName(), latestTimestampDir.getName(), FileUtil.getMd5(file), "", pkgEnv);
                } else {
                    // Size and count cover only the extracted resources, never the .spkg itself.
                    curFileSize += file.length();
                    curFileCount++;
                }
            }
            // A version directory without an .spkg is not counted as a package.
            if (packageInfo == null) continue;

            packageInfo.pkgFileCount = curFileCount;
            packageInfo.pkgSize = curFileSize;
            packageInfo.enabled = !OfflinePackageConfigManager.isPackageBanned(packageInfo.getPkgName(), packageInfo.getPkgVersion());

            packageInfoList.add(packageInfo);
        }

        // This pass overwrites the ban-based flag set above, so the final enabled value always
        // comes from OfflinePackageManager, the same as on the cached path.
        for (PackageInfo pkg : packageInfoList) {
            pkg.enabled = OfflinePackageManager.isPackageEnabled(pkg.getPkgName());
        }

        // The scanned list replaces the cache, and the version and existence caches are warmed
        // when the optimized cache is on.
        this.packageInfoListCache.clear();
        this.packageInfoListCache.addAll(packageInfoList);
        warmUpCachesFromPackageList(packageInfoList);

        return packageInfoList;
    }

    /**
     * Records every listed package as existing with its version, so judgeUsePkg and getDownloadUrl
     * can skip the disk.
     */
    private void warmUpCachesFromPackageList(List<PackageInfo> packageList) {
        if (!isUseOptimizedCache()) return;
        for (PackageInfo pkg : packageList) {
            pkgVersionCache.put(pkg.getPkgName(), pkg.getPkgVersion());
            pkgExistCache.put(pkg.getPkgName(), Boolean.TRUE);
        }
    }

    /**
     * Uses the cached answer when optimization is on. The disk check needs an .spkg that is
     * non-empty and writable. The result is stored even with optimization off; it is just not read
     * then.
     */
    public boolean isPackageExist(String packageName) {
        if (isUseOptimizedCache()) {
            // 优化：优先使用缓存
            Boolean cachedExist = pkgExistCache.get(packageName);
            if (cachedExist != null) {
                return cachedExist;
            }
        }

        // findPackageFile may delete the whole package directory when it finds several versions,
        // and then reports false.
        File packageFile = findPackageFile(packageName);
        boolean exist = packageFile != null && packageFile.length() > 0 && packageFile.canWrite();
        this.pkgExistCache.put(packageName, exist);
        return exist;
    }

    /**
     * Checks for an exact version directory holding an .spkg whose name ends with the env plus
     * ".spkg". It is used to decide whether a forced update is already installed.
     */
    private boolean isPackageExist(String packageName, String pkgVersion, String pkgEnv) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(pkgVersion)) return false;
        File versionDir = new File(this.mRootDir, packageName + "/" + pkgVersion);
        if (!versionDir.exists() || !versionDir.isDirectory()) return false;
        File[] files = versionDir.listFiles();
        if (files == null) return false;
        for (File file : files) {
            if (file.getName().endsWith(pkgEnv + ".spkg")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Enforces the layout on disk. It deletes loose root files, packages with more than one
     * version directory, and packages whose single version directory holds no .spkg, dropping the
     * version, existence and type caches for each deleted package.
     */
    private void checkPackage() {
        File rootDir = new File(this.mRootDir);
        File[] packageDirs = rootDir.listFiles();
        if (packageDirs == null) return;

        for (File packageDir : packageDirs) {
            if (!packageDir.exists()) continue;
            if (!packageDir.isDirectory()) {
                FileUtil.deleteFile(packageDir, "删除无效包");
                continue;
            }
            File[] timestampDirs = packageDir.listFiles();
            if (timestampDirs == null || timestampDirs.length == 0) continue;
            // Several version directories mean an unfinished replacement; the package is removed
            // entirely and not resolved to one version.
            if (timestampDirs.length > 1) {
                List<String> versionList = new ArrayList<>();
                for (File timestampDir : timestampDirs) {
                    versionList.add(timestampDir.getName());
                }
                OfflinePackageLog.w(TAG, "pkgDir has more than one version, delete it. delete versions: " + String.join(",", versionList));
                invalidatePackageCache(packageDir.getName());
                FileUtil.deleteDirectory(packageDir);
            } else {
                File latestTimestampDir = timestampDirs[0];
                if (!latestTimestampDir.exists()) continue;
                boolean pkgFileExist = false;
                File[] resourceFiles = latestTimestampDir.listFiles();
                if (resourceFiles != null) {
                    for (File resourceFile : resourceFiles) {
                        if (resourceFile.getName().endsWith(".spkg")) {
                            pkgFileExist = true;
                        }
                    }
                }
                if (!pkgFileExist) {
                    OfflinePackageLog.w(TAG, "pkg is invalid, delete it. pkgDir=" + latestTimestampDir.getAbsolutePath());
                    invalidatePackageCache(packageDir.getName());
                    FileUtil.deleteDirectory(packageDir);
                }
            }
        }
    }

    @Nullable
    private File findResourceFile(String packageName, String fileName) {
        File packageDir = new File(this.mRootDir, packageName);
        if (!packageDir.exists() || !packageDir.isDirectory()) return null;
        File[] timestampDirs = packageDir.listFiles();
        if (timestampDirs == null || timestampDirs.length == 0) return null;
        // Takes the first listed version directory without checking the count, which relies on
        // checkPackage having left only one.
        File latestTimestampDir = timestampDirs[0];
        File resourceFile = new File(latestTimestampDir, fileName);
        if (resourceFile.exists() && resourceFile.length() > 0) {
            return resourceFile;
        }
        return null;
    }

    /**
     * Returns the .spkg of the package's single version directory, or null. Like checkPackage, it
     * deletes the package directory when it finds several versions.
     */
    public File findPackageFile(String packageName) {
        if (TextUtils.isEmpty(packageName)) return null;
        File packageDir = new File(this.mRootDir, packageName);
        if (!packageDir.exists() || !packageDir.isDirectory()) return null;
        File[] timestampDirs = packageDir.listFiles();
        if (timestampDirs == null || timestampDirs.length == 0) return null;
        if (timestampDirs.length > 1) {
            //有多个包版本，不是正确的结构，删除之
            FileUtil.deleteDirectory(packageDir);
            return null;
        }
        File latestTimestampDir = timestampDirs[0];
        if (!latestTimestampDir.exists() || !latestTimestampDir.isDirectory()) return null;
        File[] resourceFiles = latestTimestampDir.listFiles();
        if (resourceFiles == null) return null;
        for (File file : resourceFiles) {
            if (file.getName().endsWith(".spkg")) {
                return file;
            }
        }
        return null;
    }

    /**
     * Each check below must pass for the local package to serve resources. For example, local
     * version "a" with a forced or "use" version "b" from the configuration returns false, so the
     * update happens before the old files are served.
     */
    private boolean judgeUsePkg(String packageName) {
        if (packageName == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        String pkgVersion = getPkgVersion(packageName);

        boolean pkgExist = this.isPackageExist(packageName);

        if (!pkgExist || TextUtils.isEmpty(pkgVersion)) return false;

        // An empty configuration disables offline serving for every package.
        if (OfflinePackageConfigManager.getOriginConfig().isEmpty()) return false;

        PackageInfo forcePackage = OfflinePackageConfigManager.getForceUpdatePKG(packageName);
        if (forcePackage != null && !forcePackage.getPkgVersion().equals(pkgVersion))
            return false;

        PackageInfo usePkg = OfflinePackageConfigManager.getUsePKG(packageName);
        if (usePkg != null && !usePkg.getPkgVersion().equals(pkgVersion)) return false;

        boolean isBanPkg = OfflinePackageConfigManager.isPackageBanned(packageName, pkgVersion);
        if (isBanPkg) return false;

        return true;
    }

    /**
     * Turning the cache off clears the version, existence and type caches; the memory cache and
     * the package list cache are kept. The type cache is also read by tryGetResource whatever this
     * flag is, so clearing it turns off the extension filter until the next preload.
     */
    public void setUseOptimizedCache(boolean enable) {
        this.sUseOptimizedCache = enable;
        if (!enable) {
            invalidateAllPackageCaches();
        }
    }

    private void invalidatePackageCache(String packageName) {
        this.pkgVersionCache.remove(packageName);
        this.pkgExistCache.remove(packageName);
        this.pkgResourceTypeCache.remove(packageName);
    }

    private void invalidateAllPackageCaches() {
        this.pkgVersionCache.clear();
        this.pkgExistCache.clear();
        this.pkgResourceTypeCache.clear();
    }

    /**
     * Returns the name of the first version directory, or null. Misses are cached as an empty
     * string and turned back into null when read from the cache.
     */
    private String getPkgVersion(String packageName) {
        if (isUseOptimizedCache()) {
            // 优化：优先使用缓存
            String cachedValue = this.pkgVersionCache.get(packageName);
            if (cachedValue != null) return cachedValue.isEmpty() ? null : cachedValue;
        }
        File packageDir = new File(this.mRootDir, packageName);
        if (!packageDir.exists() || !packageDir.isDirectory()) {
            this.pkgVersionCache.put(packageName, "");
            return null;
        }
        File[] timestampDirs = packageDir.listFiles();
        if (timestampDirs == null || timestampDirs.length == 0) {
            this.pkgVersionCache.put(packageName, "");
            return null;
        }
        String version = timestampDirs[0].getName();
        this.pkgVersionCache.put(packageName, version);
        return version;
    }

    /**
     * Ignores empty data so a zero-length file never becomes a cached entry.
     */
    private void putMemoryCacheAndRecordType(String packageName, String fileName, byte[] data) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(fileName) || data == null || data.length == 0)
            return;

        memoryCache.put(packageName + "/" + fileName, data);

        String suffix = FileUtil.getExtensions(fileName);
        if (TextUtils.isEmpty(suffix)) return;

        Set<String> resourceTypeSet = getOrCreateResourceTypes(packageName);
        synchronized (resourceTypeSet) {
            // An empty set means the package's types are unknown; adding one type would make the
            // filter in tryGetResource reject every other type of the package.
            if (!resourceTypeSet.isEmpty()) {
                resourceTypeSet.add(suffix.toLowerCase());
            }
        }
    }

    /**
     * putIfAbsent resolves two threads creating the set at once: the loser adopts the winner's
     * set, so both work on one shared set.
     */
    private Set<String> getOrCreateResourceTypes(String packageName) {
        Set<String> resourceTypeSet = this.pkgResourceTypeCache.get(packageName);
        if (resourceTypeSet == null) {
            resourceTypeSet = Collections.synchronizedSet(new HashSet<>());
            Set<String> existing = this.pkgResourceTypeCache.putIfAbsent(packageName, resourceTypeSet);
            if (existing != null) {
                resourceTypeSet = existing;
            }
        }
        return resourceTypeSet;
    }

    /**
     * Picks a full or diff URL, empties the whole memory cache, then starts the download. All
     * later work happens in the callback on an async thread.
     */
    private void downloadAndExtractResource(PackageInfo info) {
        String downloadUrl = getDownloadUrl(info);
        ResourceDownloader.IDownloadCallback callback = new ResourceDownloader.IDownloadCallback() {
            @Override
            public void onSuccess(File downFile) {
                Util.runOnAsyncThread(() -> {
                    File finalSPKGFile = downFile;
                    try {
                        // The merge path is chosen by the downloaded file's name ending in
                        // .bsdiff.
                        if (downFile.getName().endsWith(".bsdiff")) {
                            String diffMd5 = FileUtil.getMd5(downFile);
                            File mergedFile = mergePatchFile(info, downFile);
                            boolean downResult = mergedFile != null && mergedFile.exists();
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.put("app_name", info.getPkgName());
                            reportMap.put("app_version", info.getPkgVersion());
                            reportMap.put("app_env", info.getPkgEnv());
                            reportMap.put("app_hash", info.getPkgKey());
                            reportMap.put("diff_package_url", downloadUrl);
                            reportMap.put("diff_package_hash", diffMd5);
                            reportMap.put("diff_package_merge_result", downResult);
                            OfflinePackageLog.report("merge_diff_package", reportMap);
                            // A failed merge falls back to downloading the full package URL with
                            // this same callback, so the full file goes through the normal hash
                            // check below.
                            if (mergedFile == null) {
                                //合并失败，删除下载的差分patch文件
                                FileUtil.deleteFile(downFile, "合并差分包失败后删除下载文件");
                                OfflinePackageLog.w(TAG, "diff包合并失败, 尝试下载全量包");
                                //强制下载全量包
                                downloader.downloadFile(info, info.getPkgUrl(), this);
                                return;
                            }
                            finalSPKGFile = mergedFile;
                            String pkgHash = FileUtil.getMd5(finalSPKGFile);
                            // The merged file must match pkgKey, the expected MD5 of the full
                            // package; on a mismatch the full package is downloaded instead.
                            if (!pkgHash.equals(info.getPkgKey())) {
                                //hash值未匹配
                                FileUtil.deleteFile(downFile, "删除hash值不对的diff文件");
                                OfflinePackageLog.w(TAG, "diff包合并后hash值未匹配, 尝试下载全量包");
                                //强制下载全量包
                                downloader.downloadFile(info, info.getPkgUrl(), this);
                                return;
                            }
                        }

                        // The old .spkg and PackageInfo are taken before cleanPackage deletes
                        // them, so the report can describe the previous package.
                        File prePkgFile = findPackageFile(info.getPkgName());
                        PackageInfo lastInfo = getPackage(info.getPkgName());
                        String fileHash = FileUtil.getMd5(finalSPKGFile);
                        // Only a file whose MD5 equals pkgKey replaces the installed package.
                        if (fileHash.equals(info.getPkgKey())) {
                            //删除所有老包文件夹
                            cleanPackage(info.getPkgName());

                            //创建新包文件夹
                            File packageDir = new File(mRootDir, info.getPkgName() + "/" + info.getPkgVersion());
                            if (!packageDir.exists()) {
                                packageDir.mkdirs();
                            }
                            //解包到指定目录
                            boolean result = PackageParser.extractAllResourcesFromSPkg(finalSPKGFile, packageDir);
                            File[] dirFiles = packageDir.listFiles();
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.put("app_name", lastInfo == null ? "" : lastInfo.getPkgName());
                            reportMap.put("app_version", lastInfo == null ? "" : lastInfo.getPkgVersion());
                            reportMap.put("app_env", lastInfo == null ? "" : lastInfo.getPkgEnv());
                            reportMap.put("app_hash", lastInfo == null ? "" : lastInfo.getPkgKey());
                            reportMap.put("file_hash", FileUtil.getMd5(prePkgFile));
                            reportMap.put("update_app_name", info.getPkgName());
                            reportMap.put("update_app_version", info.getPkgVersion());
                            reportMap.put("update_app_env", info.getPkgEnv());
                            reportMap.put("update_app_hash", info.getPkgKey());
                            reportMap.put("update_file_hash", fileHash);
                            reportMap.put("update_result", result && dirFiles != null && dirFiles.length > 0);
                            OfflinePackageLog.report("update_offline_package", reportMap);
                            // When extraction reports success but the directory is empty, or
                            // extraction fails, no .spkg is copied, so the next checkPackage
                            // deletes the directory as invalid.
                            if (result) {
                                if (dirFiles == null || dirFiles.length <= 0) {
                                    OfflinePackageLog.e(TAG, "extract resource failed cause no files, url=" + info.getPkgUrl());
                                    return;
                                }
                                // Copying the .spkg into the version directory is what makes later
                                // scans, findPackageFile and checkPackage accept the new package.
                                File newPkgFile = new File(packageDir, info.getPkgFileName());
                                FileUtil.copyFile(finalSPKGFile, newPkgFile, "复制包文件到离线包目录");
                                // Clearing the list cache forces getPackageList to rescan the
                                // disk, so the new version replaces the old one in the list.
                                packageInfoListCache.clear();
                                List<PackageInfo> localPackageList = getPackageList();
                                warmUpCachesFromPackageList(localPackageList);
                                // Reloads the new files into memory and rebuilds the extension set
                                // on another async task.
                                preloadPackage(info.getPkgName());
                                OfflinePackageLog.i(TAG, "extract resource success, url:" + info.getPkgUrl() + ", fileCount:" + dirFiles.length);
                            } else {
                                OfflinePackageLog.e(TAG, "Failed to extract resource, url=" + info.getPkgUrl());
                            }
                        } else {
                            //hash值未匹配
                            if (finalSPKGFile.exists()) {
                                // A mismatching file is deleted, and cleanPackage also removes the
                                // package that is currently installed.
                                FileUtil.deleteFile(finalSPKGFile, "最终hash值没比对上");
                            }
                            cleanPackage(info.getPkgName());
                            OfflinePackageLog.w(TAG, "离线包[" + info.getPkgName() + "]hash值未匹配, file hash:" + fileHash + " package hash:" + info.getPkgKey());
                            HashMap<String, Object> reportMap = new HashMap<>();
                            reportMap.put("app_name", lastInfo == null ? "" : lastInfo.getPkgName());
                            reportMap.put("app_version", lastInfo == null ? "" : lastInfo.getPkgVersion());
                            reportMap.put("app_env", lastInfo == null ? "" : lastInfo.getPkgEnv());
                            reportMap.put("app_hash", lastInfo == null ? "" : lastInfo.getPkgKey());
                            reportMap.put("file_hash", FileUtil.getMd5(prePkgFile));
                            reportMap.put("update_app_name", info.getPkgName());
                            reportMap.put("update_app_version", info.getPkgVersion());
                            reportMap.put("update_app_env", info.getPkgEnv());
                            reportMap.put("update_app_hash", info.getPkgKey());
                            reportMap.put("update_file_hash", fileHash);
                            reportMap.put("update_result", false);
                            OfflinePackageLog.report("update_offline_package", reportMap);
                            packageInfoListCache.clear();
                            getPackageList();
                        }
                    } catch (Throwable e) {
                        OfflinePackageLog.e(TAG, "Failed to extract resource, cause=" + e + ", url=" + info.getPkgUrl(), e);
                    } finally {
                        // Runs on every exit, including the early fallback returns and exceptions.
                        // The installed copy lives in the version directory, so deleting the
                        // downloaded or merged file two seconds later does not affect it.
                        File finalToDeleteFile = finalSPKGFile;
                        Util.runOnAsyncThreadDelay(2000L, () -> FileUtil.deleteFile(finalToDeleteFile, "删除下载的包文件"));
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                OfflinePackageLog.e(TAG, "Failed to download resource, url=" + info.getPkgUrl(), t);
            }

            @Override
            public void onProgress(long current, long total) {
            }
        };

        // 释放内存缓存
        this.memoryCache.evictAll();
        this.downloader.downloadFile(info, downloadUrl, callback);
    }

    /**
     * Uses the full package URL unless a local version exists, the configuration allows a diff
     * between the two versions, and the downloader reports the diff URL as available.
     */
    private String getDownloadUrl(PackageInfo targetPackage) {
        String localVersion = getPkgVersion(targetPackage.getPkgName());
        if (localVersion == null) return targetPackage.getPkgUrl();

        if (OfflinePackageConfigManager.shouldUseDiffPackage(localVersion, targetPackage.getPkgVersion())) {
            // With base B, name p, env e, local version 1 and target 2, the URL is
            // "B/p/e/1_to_2_p.bsdiff".
            String diffUrl = OfflinePackageConfigManager.getBaseDownloadUrl() + "/" +
                    targetPackage.getPkgName() + "/" +
                    targetPackage.getPkgEnv() + "/" +
                    localVersion + "_to_" + targetPackage.getPkgVersion() +
                    "_" + targetPackage.getPkgName() + ".bsdiff";
            if (this.downloader.isUrlAvailable(diffUrl)) {
                return diffUrl;
            }
        }
        return targetPackage.getPkgUrl();
    }

    /**
     * Merges the patch into the current local .spkg and writes the result to the cache directory
     * as "version_name.spkg". It returns that file on success and null otherwise.
     */
    private File mergePatchFile(PackageInfo pkgInfo, File patchFile) {
        File oldFile = findPackageFile(pkgInfo.getPkgName());
        if (patchFile == null || !patchFile.exists() || oldFile == null || !oldFile.exists())
            return null;

        // 获取离线包缓存目录
        File cacheDir = FileUtil.getOfflinePackageCacheDir(OfflinePackageSDK.globalContext);
        // 创建合并后的目标文件
        File newFile = new File(cacheDir, pkgInfo.getPkgVersion() + "_" + pkgInfo.getPkgName() + ".spkg");
        // A leftover target from an earlier attempt is removed so the native merge starts from an
        // empty file.
        if (newFile.exists()) {
            FileUtil.deleteFile(newFile, "删除存在的patch合并最终文件");
        }
        try {
            newFile.createNewFile();
        } catch (Exception ignored) {
        }
        // Errors from createNewFile are ignored; existence is checked here instead.
        if (!newFile.exists()) return null;

        OfflinePackageLog.i(TAG, "merge patch file, local=" + oldFile.getAbsolutePath() + " remote=" + newFile.getAbsolutePath());
        boolean mergeResult = mergePatchFile(oldFile.getAbsolutePath(), newFile.getAbsolutePath(), patchFile.getAbsolutePath());
        OfflinePackageLog.i(TAG, "merge result:" + mergeResult);
        if (mergeResult && newFile.exists()) {
            //合并成功了
            FileUtil.deleteFile(patchFile, "删除差分包文件");
            return newFile;
        } else {
            //删除残缺或无用文件
            FileUtil.deleteFile(newFile, "删除合并失败的最终文件");
            return null;
        }
    }

    /**
     * LruCache.snapshot returns a copy, so callers can iterate it while other threads keep
     * changing the cache.
     */
    public Map<String, byte[]> getMemoryCacheSnapshot() {
        return this.memoryCache.snapshot();
    }

    /**
     * Read on every call so a change made through setUseOptimizedCache takes effect at once on all
     * threads.
     */
    public boolean isUseOptimizedCache() {
        return this.sUseOptimizedCache;
    }

}
