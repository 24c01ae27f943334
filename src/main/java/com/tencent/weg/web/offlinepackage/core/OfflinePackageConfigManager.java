/*
 * Keeps the most recently applied offline package configuration in static state: lists of packages
 * to use, to ban and to force-update, a base download URL, a diff package limit, and the raw
 * config text. setConfig replaces this state from a JSON object, and the static getters read it by
 * package name. shouldUseDiffPackage compares the distance between two versions against the
 * configured limit.
 */
package com.tencent.weg.web.offlinepackage.core;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.tencent.weg.web.offlinepackage.entities.PackageInfo;
import com.tencent.weg.web.offlinepackage.util.OfflinePackageLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class OfflinePackageConfigManager {
    private static final String TAG = "ConfigManager";

    /**
     * Only assigned when a config contains the key, so a later config without it keeps the
     * previous value; the same holds for diffPackageCount.
     */
    static private String baseDownloadUrl;
    /**
     * Copy-on-write lists let the getters iterate while setConfig clears and refills them without
     * a ConcurrentModificationException.
     */
    static private final List<PackageInfo> zalvetraBanPKGArr = new CopyOnWriteArrayList<>();
    static private final List<PackageInfo> zalvetraForceUpdatePKGArr = new CopyOnWriteArrayList<>();
    static private final List<PackageInfo> zalvetraUsePKGArr = new CopyOnWriteArrayList<>();
    static private int diffPackageCount = 0;
    static private String originConfig = null;


    /**
     * Encodes each version as major*10000+minor*100+patch, e.g. "1.2.3" gives 10203 and "1.3.0"
     * gives 10300, a difference of 97. Empty input or a version without exactly three
     * dot-separated parts returns 0. Each part must be numeric, or parseInt throws.
     */
    private static int calculateVersionDifference(String ver1, String ver2) {
        if (TextUtils.isEmpty(ver1) || TextUtils.isEmpty(ver2)) return 0;
        String[] parts1 = ver1.split("\\.");
        String[] parts2 = ver2.split("\\.");
        if (parts1.length != 3 || parts2.length != 3) return 0;
        int v1 = Integer.parseInt(parts1[0]) * 10000 + Integer.parseInt(parts1[1]) * 100 + Integer.parseInt(parts1[2]);
        int v2 = Integer.parseInt(parts2[0]) * 10000 + Integer.parseInt(parts2[1]) * 100 + Integer.parseInt(parts2[2]);
        return Math.abs(v1 - v2);
    }

     static public String getBaseDownloadUrl() {
         return baseDownloadUrl;
    }
    /**
     * Returns the first force-update entry with this name, or null if there is none.
     */
    static public PackageInfo getForceUpdatePKG(String pkgName){
        for (PackageInfo pkg : zalvetraForceUpdatePKGArr) {
            if(pkg.getPkgName().equals(pkgName)){
                return pkg;
            }
        }
        return null;
    }
    /**
     * Returns the shared list itself rather than a copy, so callers see later changes made by
     * setConfig.
     */
    static public List<PackageInfo>  getForceUpdatePKGArr(){
        return zalvetraForceUpdatePKGArr;
    }
    /**
     * The last accepted config as JSON text indented by four spaces; null until setConfig first
     * succeeds.
     */
    static public String getOriginConfig() {
        return originConfig;
    }

    static public PackageInfo getUsePKG(String pkgName) {
        for (PackageInfo pkg : zalvetraUsePKGArr) {
            if(pkg.getPkgName().equals(pkgName)){
                return pkg;
            }
        }
        return null;
    }
    /**
     * A package counts as banned only when both its name and version exactly match a ban entry; an
     * empty name or version never counts as banned.
     */
    static public boolean isPackageBanned(String packageName, String packageVersion) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(packageVersion)) {
            return false;
        }
        for (PackageInfo bannedPkg : zalvetraBanPKGArr) {
            if (packageName.equals(bannedPkg.getPkgName()) && packageVersion.equals(bannedPkg.getPkgVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * getJSONArray throws if the key does not hold an array. The exception is caught and logged,
     * which leaves the list empty or holding only the entries added before the failure.
     */
    static private void parseBanPkg(JSONObject config){
        try {
            zalvetraBanPKGArr.clear();
            JSONArray banPkgArr = config.getJSONArray("zalvetraBanPKGArr");
            for (int i = 0; i < banPkgArr.length(); i++) {
                PackageInfo banPkg = parsePkg(banPkgArr.getJSONObject(i));
                if (banPkg != null) {
                    zalvetraBanPKGArr.add(banPkg);
                }
            }
        }catch (Exception e){
            OfflinePackageLog.e(TAG, "Parse ban package config failed", e);
        }
    }

    static private void parseForceUpdatePkg(JSONObject config){
        try {
            zalvetraForceUpdatePKGArr.clear();
            JSONArray forceUpdatePkgArr = config.getJSONArray("zalvetraForceUpdatePKGArr");
            for (int i = 0; i < forceUpdatePkgArr.length(); i++) {
                PackageInfo forceUpdatePkg = parsePkg(forceUpdatePkgArr.getJSONObject(i));
                if (forceUpdatePkg != null) {
                    zalvetraForceUpdatePKGArr.add(forceUpdatePkg);
                }
            }
        }catch (Exception e){
            OfflinePackageLog.e(TAG, "Parse force update package config failed", e);
        }
    }

    /**
     * optString yields an empty string for a missing key, so an entry is kept only when all five
     * fields are present and non-empty.
     */
    @Nullable
    static private PackageInfo parsePkg(JSONObject entityConfig){
        String pkg_name = entityConfig.optString("pkg_name");
        String pkg_version = entityConfig.optString("pkg_version");
        String pkg_key = entityConfig.optString("pkg_key");
        String pkg_url = entityConfig.optString("pkg_url");
        String pkg_env = entityConfig.optString("pkg_env");
        if (TextUtils.isEmpty(pkg_name) || TextUtils.isEmpty(pkg_version) || TextUtils.isEmpty(pkg_key) || TextUtils.isEmpty(pkg_url)
                || TextUtils.isEmpty(pkg_env)) {
            return null;
        }
        return new PackageInfo(pkg_name, pkg_version, pkg_key, pkg_url, pkg_env);
    }

    static private void parseUsePkg(JSONObject config) {
        try {
            zalvetraUsePKGArr.clear();
            JSONArray usePkgArr = config.getJSONArray("zalvetraUsePKGArr");
            for (int i = 0; i < usePkgArr.length(); i++) {
                PackageInfo usePkg = parsePkg(usePkgArr.getJSONObject(i));
                if (usePkg != null) {
                    zalvetraUsePKGArr.add(usePkg);
                }
            }
        } catch (Exception e) {
            OfflinePackageLog.e(TAG, "Parse use package config failed", e);
        }
    }

     /**
      * toString(4) runs first, so a config that cannot be serialized throws before anything is
      * cleared, and the old state stays. All three lists are cleared, so a list missing from the
      * new config ends up empty.
      */
     static public void setConfig(JSONObject config) {
        try {
            originConfig = config.toString(4);
            zalvetraUsePKGArr.clear();
            zalvetraBanPKGArr.clear();
            zalvetraForceUpdatePKGArr.clear();
            if (config.has("zalvetraUsePKGArr")) {
                // 解析使用的包列表
                parseUsePkg(config);
            }
            if (config.has("zalvetraBanPKGArr")) {
                // 解析禁用的包列表
                parseBanPkg(config);
            }
            if (config.has("zalvetraForceUpdatePKGArr")) {
                // 解析强制更新的包列表
                parseForceUpdatePkg(config);
            }
            if (config.has("zalvetraUsePKGArr")) {
                // 解析使用的包列表
                parseUsePkg(config);
            }
            if (config.has("baseDownloadUrl")) {
                baseDownloadUrl = config.optString("baseDownloadUrl");
            }
            if (config.has("diffPackageCount")) {
                // optInt yields 0 for a value that is not a number, which turns diff packages off.
                diffPackageCount = config.optInt("diffPackageCount");
            }

        } catch (Exception e) {
            OfflinePackageLog.e(TAG, "parse config failed", e);
        }
    }

    /**
     * A limit of 0 turns diff packages off. With a limit of 100, "1.2.3" to "1.3.0" differ by 97,
     * so the result is true. Versions not in three-part form give a difference of 0 and so also
     * pass whenever the limit is non-zero.
     */
    static public boolean shouldUseDiffPackage(String baseVersion, String targetVersion) {
        if (diffPackageCount == 0) return false;
        return !TextUtils.isEmpty(baseVersion)
                && !TextUtils.isEmpty(targetVersion)
                && calculateVersionDifference(baseVersion, targetVersion) <= diffPackageCount;
    }
}
