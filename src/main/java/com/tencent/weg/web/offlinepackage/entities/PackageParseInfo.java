/*
 * Plain mutable holder for a package's total file size and file count.
 */
package com.tencent.weg.web.offlinepackage.entities;

public class PackageParseInfo {
    public long fileSize;
    public int fileCount;
}
