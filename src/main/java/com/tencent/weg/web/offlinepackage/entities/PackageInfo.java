/*
 * Describes one offline package (name, version, key, download URL and environment) plus a mutable
 * size, file count and enabled flag, and passes between processes as a Parcelable. The five
 * identity fields are fixed at construction. The parcel carries them in constructor order,
 * followed by size, file count and enabled.
 */
package com.tencent.weg.web.offlinepackage.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class PackageInfo implements Parcelable {
    // 包名
    private final String pkgName;
    // 包版本
    private final String pkgVersion;
    private final String pkgKey;
    // 下载地址
    private final String pkgUrl;
    // 包环境名称
    private final String pkgEnv;

    /**
     * ".spkg" ends every full package file name, and ResourceDownloader reports a URL ending in
     * ".bsdiff" as a diff patch.
     */
    public static final String PKG_SUFFIX = ".spkg";
    public static final String DIFF_PKG_SUFFIX = ".bsdiff";
    public boolean enabled = true;
    public long pkgSize = 0;
    public int pkgFileCount = 0;

    public PackageInfo(String pkgName, String pkgVersion, String pkgKey, String pkgUrl, String pkgEnv) {
        this.pkgName = pkgName;
        this.pkgVersion = pkgVersion;
        this.pkgKey = pkgKey;
        this.pkgUrl = pkgUrl;
        this.pkgEnv = pkgEnv;
    }

    public String getPkgEnv() {
        return pkgEnv;
    }

    public String getPkgFileName() {
        // For example, version "1.2", name "home" and env "prod" give "1.2_home_prod.spkg".
        return pkgVersion + "_" + pkgName + "_" + pkgEnv + PKG_SUFFIX;
    }

    public String getPkgKey() {
        return pkgKey;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPkgUrl() {
        return pkgUrl;
    }

    public String getPkgVersion() {
        return pkgVersion;
    }

    public static final Creator<PackageInfo> CREATOR = new Creator<PackageInfo>() {
        @Override
        public PackageInfo createFromParcel(Parcel in) {
            // The five strings are read in the order writeToParcel wrote them, which is also the
            // constructor's parameter order.
            PackageInfo info = new PackageInfo(
                    in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
            info.pkgSize = in.readLong();
            info.pkgFileCount = in.readInt();
            // enabled travels as an int: 1 for true, and any other value reads back as false.
            info.enabled = in.readInt() == 1;
            return info;
        }

        @Override
        public PackageInfo[] newArray(int size) {
            return new PackageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        dest.writeString(pkgVersion);
        dest.writeString(pkgKey);
        dest.writeString(pkgUrl);
        dest.writeString(pkgEnv);
        dest.writeLong(pkgSize);
        dest.writeInt(pkgFileCount);
        dest.writeInt(enabled ? 1 : 0);
    }

}
