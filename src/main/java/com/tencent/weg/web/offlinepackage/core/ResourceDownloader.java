/*
 * Downloads package files over HTTP into the offline-package cache directory with resumable
 * transfers, and offers a blocking HEAD check of a URL. downloadFile writes into a ".cache"
 * temporary file and asks the server only for the bytes after what is already there. It then
 * copies the finished file to its final name and reports success, failure and progress through
 * IDownloadCallback, also logging each outcome as a "download_offline_package" event. In-flight
 * calls are kept in downloadingQueues, which isDownloading scans so a URL already being fetched is
 * not started twice; each call removes itself on either outcome.
 */
package com.tencent.weg.web.offlinepackage.core;

import androidx.annotation.NonNull;

import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;
import com.tencent.weg.web.offlinepackage.util.FileUtil;
import com.tencent.weg.web.offlinepackage.util.OfflinePackageLog;
import com.tencent.weg.web.offlinepackage.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ResourceDownloader {

    private static final String TAG = "ResourceDownloader";
    /**
     * One shared client serves both the asynchronous downloads and the synchronous availability
     * check.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Copy-on-write list, so isDownloading can iterate while OkHttp callback threads remove
     * finished calls.
     */
    private final CopyOnWriteArrayList<Call> downloadingQueues = new CopyOnWriteArrayList<>();

    public ResourceDownloader() {}

    /**
     * Results are posted through Util.runOnMainThread; a request for a URL already in flight
     * returns at once, and that second callback is never called.
     */
    public void downloadFile(final PackageInfo packageInfo, final String url, final IDownloadCallback callback) {
        if (isDownloading(url)) {
            OfflinePackageLog.i(TAG, "downloadFile: already downloading " + url);
            return;
        }
        final File cacheDir = FileUtil.getOfflinePackageCacheDir(OfflinePackageSDK.globalContext);
        // 支持文件中断下载，创建临时文件
        String fileName = Util.getUrlFileName(url) + ".cache";
        final File outputFile = new File(cacheDir, fileName);

        // 检查本地文件大小，以便进行断点续传
        long downloadedBytes;
        // For example, an existing cache file of 1000 bytes gives downloadedBytes 1000 and a
        // "bytes=1000-" Range header, while a freshly created file asks for "bytes=0-".
        if (outputFile.exists()) {
            downloadedBytes = outputFile.length();
        } else {
            try {
                //noinspection ResultOfMethodCallIgnored
                outputFile.createNewFile();
                downloadedBytes = 0L;
            } catch (IOException e) {
                OfflinePackageLog.e(TAG, "create cache file error", e);
                return;
            }
        }
        // 生成请求
        final long finalDownloadedLength = downloadedBytes;
        final Request request = new Request.Builder()
                .url(url)
                .header("Range", "bytes=" + finalDownloadedLength + "-")
                .build();

        // 发起异步调用
        final Call finalCall = client.newCall(request);
        OfflinePackageLog.i(TAG, "start download " + url);
        // The in-flight check is repeated right before the call is registered, after the file and
        // request have been prepared.
        if (isDownloading(url)) {
            OfflinePackageLog.i(TAG, "downloadFile: already downloading " + url);
            return;
        }
        downloadingQueues.add(finalCall);
        finalCall.enqueue(new Callback() {

            // 失败回调
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // The call is removed before notifying, so a retry started from onFailure is not
                // rejected as already downloading.
                downloadingQueues.remove(finalCall);
                notifyFailure(packageInfo, url, callback, e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // 释放队列
                downloadingQueues.remove(finalCall);
                // A non-2xx status or a missing body counts as failure; the response is closed
                // here because the try block below never gets to consume it.
                if (!response.isSuccessful() || response.body() == null) {
                    notifyFailure(packageInfo, url, callback, new IOException("Unexpected code " + response));
                    response.close();
                    return;
                }
                try (
                        InputStream inputStream = response.body().byteStream();
                        RandomAccessFile raf = new RandomAccessFile(outputFile, "rw")
                ) {
                    // seek到临时文件的位置上
                    long offset = response.code() == 206 ? finalDownloadedLength : 0L;
                    // A 206 means the server honoured the Range, so new bytes are appended after
                    // the kept prefix. Any other success code carries the whole file, so
                    // setLength(0) truncates the stale prefix and writing starts at 0.
                    raf.setLength(offset);
                    raf.seek(offset);
                    // 读取数据并写入临时文件
                    byte[] buffer = new byte[4096];
                    long current = offset;
                    // contentLength covers only the bytes still to come, so the kept offset is
                    // added: 1000 kept plus 3000 sent gives a total of 4000.
                    long total = response.body().contentLength() + current;
                    int bytesRead;
                    long lastProgress = 0;
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        raf.write(buffer, 0, bytesRead);
                        current += bytesRead;
                        notifyProgress(callback, current, total);
                        // The percentage is logged only when its rounded value changes, e.g.
                        // current 1000 of 4000 gives 25. onProgress is still posted after every
                        // buffer read.
                        long myProgress = Math.round(((float) current / total) * 100);
                        if (myProgress != lastProgress) {
                            lastProgress = myProgress;
                            OfflinePackageLog.d(TAG, "download resource, url=" + url + ", progress=" + myProgress);
                        }
                    }
                    // 下载完成后，将临时文件复制为目标文件
                    String newFileName = Util.getUrlFileName(url);
                    File newFile = new File(cacheDir, newFileName);
                    // The finished data is copied under the URL's own file name. The ".cache" file
                    // is deleted on a background thread 2000 ms later, and only when the copy
                    // succeeds; otherwise it is kept.
                    if (FileUtil.copyFile(outputFile, newFile, "复制下载临时文件为新文件")) {
                        Util.runOnAsyncThreadDelay(2000, () -> {
                            FileUtil.deleteFile(outputFile, "清除下载缓存");
                        });
                        OfflinePackageLog.i(TAG, "download resource success, url=" + url + " size=" + newFile.length());
                        notifySuccess(packageInfo, url, callback, newFile);
                    } else {
                        notifyFailure(packageInfo, url, callback, new IOException("复制下载临时文件失败"));
                    }
                } catch (IOException e) {
                    // Read, write and seek errors go through the same failure report, and the
                    // temporary file keeps whatever was already written.
                    notifyFailure(packageInfo, url, callback, e);
                }
            }
        });
    }

    /**
     * Reports a failed download with the package name, version and env, the URL and the exception
     * message, then posts onFailure. is_diff_patch is true when the URL ends with ".bsdiff".
     */
    private void notifyFailure(PackageInfo packageInfo, String url, final IDownloadCallback callback, final Exception e) {
        // report
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_name", packageInfo.getPkgName());
        params.put("app_version", packageInfo.getPkgVersion());
        params.put("app_env", packageInfo.getPkgEnv());
        params.put("is_diff_patch", url.endsWith(PackageInfo.DIFF_PKG_SUFFIX));
        params.put("download_url", url);
        params.put("download_result", false);
        params.put("download_error_message", e.getMessage());
        OfflinePackageLog.report("download_offline_package", params);
        // callback
        Util.runOnMainThread(() -> callback.onFailure(e));
    }

    // success
    private void notifySuccess(PackageInfo packageInfo, String url, IDownloadCallback callback, File result) {
        // report
        HashMap<String, Object> params = new HashMap<>();
        // Sends the same report fields as notifyFailure, with download_result true and no error
        // message; onSuccess receives the final file, not the ".cache" one.
        params.put("app_name", packageInfo.getPkgName());
        params.put("app_version", packageInfo.getPkgVersion());
        params.put("app_env", packageInfo.getPkgEnv());
        params.put("is_diff_patch", url.endsWith(PackageInfo.DIFF_PKG_SUFFIX));
        params.put("download_url", url);
        params.put("download_result", true);
        OfflinePackageLog.report("download_offline_package", params);
        // callback
        Util.runOnMainThread(() -> callback.onSuccess(result));
    }

    /**
     * Posts every progress tick to the main thread, so a large download queues one task per buffer
     * read.
     */
    private void notifyProgress(final IDownloadCallback callback, final long current, final long total) {
        Util.runOnMainThread(() -> callback.onProgress(current, total));
    }

    /**
     * Matches by exact string equality between the given URL and each in-flight request's URL as
     * OkHttp renders it.
     */
    public boolean isDownloading(String url) {
        for (Call call : downloadingQueues) {
            if (call.request().url().toString().equals(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a synchronous HEAD request and returns true only for a 2xx response; any IOException
     * yields false. The call blocks the calling thread, so on Android it must not run on the main
     * thread.
     */
    public boolean isUrlAvailable(String url) {
        Request request = new Request.Builder()
                .url(url)
                .head()
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            OfflinePackageLog.e(TAG, "isUrlAvailable: " + e.getMessage());
            return false;
        }
    }

    /**
     * Its methods are invoked through Util.runOnMainThread, and onProgress byte counts include
     * bytes resumed from an earlier run.
     */
    public interface IDownloadCallback {

        void onSuccess(File file);

        void onFailure(Throwable e);

        void onProgress(long current, long total);
    }
}
