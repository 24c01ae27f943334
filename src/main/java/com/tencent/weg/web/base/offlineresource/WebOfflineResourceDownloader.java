/*
 * Downloads an offline package zip over HTTP on a background thread into a temporary file, then
 * unzips it into a folder named after the domain under the offline resource directory.
 * downloadResource sets the order: create the temp file, download, unzip only on success, then
 * delete the temp file. download reports failure by returning false instead of throwing, so the
 * caller never sees an error.
 */
package com.tencent.weg.web.base.offlineresource;

import com.tencent.weg.web.api.util.FileUtil;
import com.tencent.weg.web.api.util.UIUtil;
import com.tencent.weg.web.api.util.WebLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebOfflineResourceDownloader {

    private static final String TAG = "WebOfflineResourceDownloader";

    public static void downloadResource(String domain, String downloadUrl) {
        // Returns immediately; all network and disk work runs on the async thread, so callers
        // cannot tell when or whether the package is ready.
        UIUtil.runOnAsyncThread(() -> {
            File tempFile = FileUtil.createTempFile(".zip");
            if (tempFile == null) {
                return;
            }
            if (download(downloadUrl, tempFile) && tempFile.exists()) {
                parseResource(domain, tempFile);
            }
            // Runs whether the download or unzip succeeded or not, so a failed attempt leaves no
            // temp zip behind.
            tempFile.delete();
        });
    }

    private static void parseResource(String domain, File file) {
        File zipFileDir = FileUtil.getOfflineResourceDir();
        // The target is offlineResourceDir/domain, the same folder WebOfflineResourceManager looks
        // up from a URL's host.
        if (FileUtil.unzip(file, new File(zipFileDir, domain))) {
            WebLog.i(TAG, "离线包解析完成，domain=" + domain + " zipPath=" + file.getAbsolutePath());
        } else {
            WebLog.i(TAG, "离线包解析失败，domain=" + domain + " zipPath=" + file.getAbsolutePath());
        }
    }

    private static boolean download(String url, File downloadFile) {
        try {
            WebLog.i(TAG, "离线包开始下载，资源地址：" + url);
            // 创建一个URL对象
            URL fileUrl = new URL(url);

            // 打开连接
            HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();

            // 设置请求方法为GET
            connection.setRequestMethod("GET");

            // 连接到远程文件
            connection.connect();

            // 检查HTTP响应码
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 counts as failure, so the temp file stays empty and is
                // never unzipped.
                WebLog.e(TAG, "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage());
                return false;
            }

            // 获取文件大小
            int fileLength = connection.getContentLength();

            // 输入流
            try (InputStream input = connection.getInputStream();
                 // 输出流
                 FileOutputStream output = new FileOutputStream(downloadFile)) {

            // 缓冲区
            byte[] data = new byte[4096];
            long total = 0;
            int count;
            // 读取数据并写入文件
            while ((count = input.read(data)) != -1) {
                // total is a long, so total * 100 cannot overflow on large files.
                total += count;
                // 计算进度百分比
                if (fileLength > 0) { // 如果提供了内容长度
                    // Only reached when the server sent a length, since getContentLength gives -1
                    // when it is absent; e.g. 4096 of 8192 bytes logs 50%.
                    int progress = (int) (total * 100 / fileLength);
                    WebLog.i(TAG, "离线包下载中，当前进度：" + progress + "% 资源地址：" + url);
                }
                // 写入文件
                output.write(data, 0, count);
            }

            // 关闭输出流和输入流
            output.close();
            input.close();
            } finally {
                connection.disconnect();
            }

            WebLog.i(TAG, "离线包下载成功，资源地址：" + url);
            return true;
        } catch (Exception e) {
            // Any exception, such as a malformed URL or a broken stream, is logged and turned into
            // false.
            WebLog.e(TAG, "离线包下载失败，资源地址：" + url, e);
            return false;
        }
    }

}
