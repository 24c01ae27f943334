/*
 * Helpers for saving images: one derives a base file name from an image URL, the other writes a
 * Bitmap as a JPEG into the shared image collection through MediaStore.
 */
package com.tencent.weg.web.base.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.OutputStream;

public class MediaUtil {

    /**
     * 从URL中获取图片文件名（不包含扩展名）
     * @param imageUrl 图片URL
     * @return 文件名（无扩展名）
     */
    public static String getImageFileName(String imageUrl) {
        // An empty URL, and any URL without usable text after its last slash, falls back to
        // "weg_image_" plus the current millis.
        if (TextUtils.isEmpty(imageUrl)) {
            return "weg_image_" + System.currentTimeMillis();
        }
        
        try {
            // 解析URL获取路径部分
            String path = Uri.parse(imageUrl).getPath();
            if (!TextUtils.isEmpty(path)) {
                // 获取最后一段路径
                int lastSlashIndex = path.lastIndexOf('/');
                // Text must follow the last slash and only the last extension is stripped:
                // "/a/b.png" gives "b", "/a/b.tar.gz" gives "b.tar", and "/a/" falls through to
                // the default.
                if (lastSlashIndex != -1 && lastSlashIndex < path.length() - 1) {
                    String fileName = path.substring(lastSlashIndex + 1);
                    // 移除扩展名
                    if (fileName.contains(".")) {
                        return fileName.substring(0, fileName.lastIndexOf("."));
                    }
                    return fileName;
                }
            }
        } catch (Exception ignored) {
            // 解析失败时使用默认名称
        }
        
        return "weg_image_" + System.currentTimeMillis();
    }

    @SuppressLint("InlinedApi")
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap, String subPath, String imageFileName) {
        if (bitmap == null || context == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // 设置图片保存名字
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
        // 设置图片类型
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        // 设置图片保存路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the image goes to Pictures followed directly by subPath, so subPath
            // needs its own leading separator, e.g. "/MyApp" gives Pictures/MyApp; older versions
            // do not use subPath.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + subPath);
        }
        // 设置存储位置
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = null;
        try {
            // 插入一条空数据,获取对应的uri
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            // 获得输出流,往空的uri写入图片文件后关闭流
            boolean success = false;
            try (OutputStream os = contentResolver.openOutputStream(uri)) {
                if (os != null) {
                    // JPEG at quality 100; success depends on what compress returns, and a null
                    // stream leaves it false.
                    success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    os.flush();
                }
            }
            if (!success) {
                // 写入失败时，删除刚才添加的记录
                contentResolver.delete(uri, null, null);
            }
            return success;
        } catch (Exception e) {
            // 出现异常时，删除刚才添加的记录
            if (uri != null) {
                contentResolver.delete(uri, null, null);
            }
            return false;
        }
    }
}
