/*
 * Unpacks an .spkg archive, which holds a 4-byte little-endian length, a zlib-compressed JSON
 * array describing each resource, then the raw bytes of all resources. Each resource is written
 * into a fresh timestamped directory in the offline package cache, and only after all succeed is
 * the whole tree copied into outputDir. A missing file, unreadable length or bad length throws
 * IOException; any failure after the header is read is logged and returns false. The temporary
 * directory is deleted a second later on an async thread in every case.
 */
package com.tencent.weg.web.offlinepackage.core;

import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.util.FileUtil;
import com.tencent.weg.web.offlinepackage.util.OfflinePackageLog;
import com.tencent.weg.web.offlinepackage.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageParser {
    private static final String TAG = "PackageParser";

    /**
     * 从SPKG文件提取所有资源到指定目录
     * @param spkgFile .spkg文件
     * @param outputDir 输出目录
     * @return 是否提取成功
     * @throws IOException 如果文件操作出错
     */
    public static boolean extractAllResourcesFromSPkg(File spkgFile, File outputDir) throws IOException {
        // 检查SPKG文件是否存在
        if (!spkgFile.exists()) {
            throw new FileNotFoundException("SPKG文件未找到: " + spkgFile.getAbsolutePath());
        }

        // 确保输出目录存在
        if (!outputDir.exists()) {
            if (!outputDir.mkdirs()) {
                throw new IOException("无法创建输出目录: " + outputDir.getAbsolutePath());
            }
        }

        //使用临时目录解压文件
        File extractDir = new File(FileUtil.getOfflinePackageCacheDir(OfflinePackageSDK.globalContext), "extract_"+
        System.currentTimeMillis()+"_"+spkgFile.getName());

        // The timestamp and file name make a clash unlikely; deleting first clears any leftover
        // from an earlier run anyway.
        FileUtil.deleteDirectory(extractDir);
        extractDir.mkdirs();

        OfflinePackageLog.i("PackageParser","extract resource: "+spkgFile.getAbsolutePath()+" to "+outputDir.getAbsolutePath());
        // 读取SPKG文件
        try (RandomAccessFile raf = new RandomAccessFile(spkgFile, "r")) {
            // 1. 读取头部长度
            byte[] headerLenBytes = new byte[4];
            // readFully throws EOFException if the file holds fewer than 4 bytes.
            raf.readFully(headerLenBytes);
            //索引byte数组长度
            int compressedHeaderLength = ByteBuffer.wrap(headerLenBytes)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .getInt();

            // Example: bytes 10 00 00 00 decode little-endian to 16, so the next 16 bytes are the
            // compressed header.
            if (compressedHeaderLength <= 0) {
                throw new IOException("SPKG文件头部长度无效");
            }

            // 2. 读取压缩的头部数据
            byte[] compressedHeader = new byte[compressedHeaderLength];
            raf.readFully(compressedHeader);

            // 3. 解压头部数据
            Inflater inflater = new Inflater();
            inflater.setInput(compressedHeader);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(compressedHeaderLength);
            byte[] buffer = new byte[1024];

            try {
                while (!inflater.finished()) {
                    int count = inflater.inflate(buffer);
                    // 头部数据不完整时避免死循环
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw new IOException("SPKG文件头部数据不完整");
                    }
                    baos.write(buffer, 0, count);
                }
                String headerJson = baos.toString("UTF-8");

                // 4. 解析头部JSON
                JSONArray resources = new JSONArray(headerJson);

                //5.1 开始提取所有文件
                //文件数据的开始位置
                long headerTotalLength = 4+compressedHeaderLength;

                //5.2 一一处理资源并提取数据
                for (int i = 0; i < resources.length(); i++) {
                    JSONObject resObj = resources.getJSONObject(i);
                    String resName = resObj.getString("name");
                    // 校验字段存在
                    resObj.getString("url");
                    // The values are discarded; getString throws JSONException when a field is
                    // missing, which aborts the whole extraction.
                    resObj.getString("type");
                    //本文件相较于文件数据的开始位置的偏移量
                    int offset = resObj.getInt("offset");
                    //文件大小
                    int length = resObj.getInt("length");

                    //读取资源数据
                    byte[] resourceData = new byte[length];
                    //文件定位
                    raf.seek(offset+headerTotalLength);
                    raf.readFully(resourceData);

                    //创建文件对象
                    File resFile = new File(extractDir, resName);
                    // 防止资源名跳出临时目录
                    if (!resFile.getCanonicalPath().startsWith(extractDir.getCanonicalPath() + File.separator)) {
                        throw new IOException("非法资源路径: " + resName);
                    }

                    //写入文件
                    OfflinePackageLog.d(TAG,"extract resource: "+resName);
                    // Creates intermediate directories for names that contain path separators.
                    resFile.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(resFile)) {
                        fos.write(resourceData);
                    }
                }

                //将extractDir文件夹下的所有文件复制到outputDir文件夹下
                return FileUtil.copyDirFiles(extractDir,outputDir);
            }catch (Exception e){
                // JSON errors, short reads and the path check all end here and lead to false.
                OfflinePackageLog.e(TAG, "extract spkg failed", e);
            } finally {
                inflater.end();
                baos.close();

                // The delay is one second on another thread, and the delete runs on both success
                // and failure.
                Util.runOnAsyncThreadDelay(1000L, ()->{
                    FileUtil.deleteDirectory(extractDir);
                });
            }
        }
        return false;
    }

}
