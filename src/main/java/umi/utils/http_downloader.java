/*
 * Downloads files on behalf of native code. download queues a download_thread on a small shared
 * pool, and the runnable writes the HTTP body to disk. The outcome goes back through the native
 * api_http_callback together with the caller's handle. The static block loads the native libraries
 * that provide that callback.
 */
package umi.utils;

import bq.utils.param;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class http_downloader {

    /**
     * Calls onDownloadFinished once per run, after the streams and connection are closed.
     */
    public static class download_thread implements Runnable {
        private String  url_;
        private  String save_path_;
        private int handle_ = 0;

        public download_thread(String url, String save_path, int handle){
            url_ = url;
            save_path_ = save_path;
            handle_ = handle;
        }
        @Override
        public void run() {
            log.get().info("begin download handle:{}, {} => {}", param.no_boxing(handle_), url_, save_path_);
            HttpURLConnection conn = null;
            BufferedInputStream input = null;
            FileOutputStream out = null;
            boolean success = false;
            int code = 0;
            try {
                URL url = new URL(url_);
                conn = (HttpURLConnection) url.openConnection();
                code = conn.getResponseCode();
                // Only a 200 response writes a file; any other code, such as 404, skips writing,
                // leaves success false and still passes the code back.
                if(code == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    input = new BufferedInputStream(inputStream);
                    // Append is false, so an existing file at save_path is truncated and
                    // overwritten.
                    out = new FileOutputStream(save_path_, false);
                    byte[] b = new byte[4096];
                    int len = -1;
                    while ((len = input.read(b)) != -1) {
                        out.write(b, 0, len);
                    }
                }
                // If an exception comes before getResponseCode returns, code stays 0. A failure
                // mid-stream after a 200 reports false with code 200.
                success = code == HttpURLConnection.HTTP_OK;
            } catch (Exception e) {
                success = false;
                log.get().error("http download exception {}, msg:{}, url:{}, save_path:{}, handle:{}", e.getClass().getName(), e.getMessage(), url_, save_path_, param.no_boxing(handle_));
            } finally {
                // Errors while closing are logged but don't change success, which was already set.
                try{
                    if(out != null) out.close();
                    if(input != null) input.close();
                    if(conn != null) conn.disconnect();
                }catch (Exception e){
                    log.get().error("http download exception {}, msg:{}, url:{}, save_path:{}, handle:{}", e.getClass().getName(), e.getMessage(), url_, save_path_, param.no_boxing(handle_));
                }
            }
            http_downloader.onDownloadFinished(success, handle_, code);
        }
    }

    static {
        try {
            System.loadLibrary("BqCCS");
            System.loadLibrary("UMI");
        } catch (Throwable e) { // link error will throw an error not exception
            log.get().fatal("load library UMI failed");
        }
    }

    private static LinkedBlockingQueue<Runnable> thread_queue_ = new LinkedBlockingQueue<Runnable>(2); // 限制异步http总数
    /**
     * Core size is 0 and the maximum is 4 threads, which exit after 10 s idle. Tasks first fill
     * the 2-slot queue, then extra threads start up to 4. A seventh concurrent download (4
     * running, 2 waiting) runs on the caller's thread under CallerRunsPolicy, so download blocks
     * until it finishes.
     */
    private static ThreadPoolExecutor executor_ = new ThreadPoolExecutor(0, 4, 10L, TimeUnit.SECONDS, thread_queue_, new ThreadPoolExecutor.CallerRunsPolicy());

    static private native void api_http_callback(boolean success, int handle, int code);

    /**
     * Public bridge that lets download_thread reach the private native callback.
     */
    static public void onDownloadFinished(boolean success, int handle, int code){
        api_http_callback(success, handle, code);
    }

    /**
     * handle is not interpreted here; it is passed back unchanged with the result.
     */
    static public void download(int handle, String url, String save_path){
        download_thread t = new download_thread(url, save_path, handle);
        executor_.submit(t);
    }
}
