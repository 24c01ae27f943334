/*
 * Serves files from unpacked offline packages for web view requests and keeps an in-memory cache
 * of their bytes. onLoad first asks the registered WebOfflineResourceService whether the feature
 * is on, maps the URL's host and path to a file below the root directory, refuses paths that
 * resolve outside that domain's folder, and then reads the file through the cache. Download and
 * deletion act on the same root directory, one folder per domain.
 */
package com.tencent.weg.web.base.offlineresource;

import android.text.TextUtils;
import android.util.LruCache;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebOfflineResourceService;
import com.tencent.weg.web.api.util.FileUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.api.webview.IWebResourceResponse;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.base.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class WebOfflineResourceManager implements WebOfflineResourceService {
    private static final String TAG = "WebOfflineResourceManager";

    // 以文件路径为 key 的资源内存缓存，最多 4MB
    private final LruCache<String, byte[]> resourceMemoryCache = new LruCache<String, byte[]>(1024 * 1024 * 4) {
        // Entries are weighed by byte length, so the 4 MB limit counts file bytes rather than
        // entries.
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };
    /**
     * Absolute path of the offline resource directory, read once at construction.
     */
    private final String mRootDir;

    public WebOfflineResourceManager() {
        mRootDir = FileUtil.getOfflineResourceDir().getAbsolutePath();
    }

    @Override
    public void downloadResource(String domain, String downloadUrl) {
        WebOfflineResourceDownloader.downloadResource(domain, downloadUrl);
    }

    @Override
    public boolean isEnable(IWebView webView) {
        // Delegates to whichever service is registered, normally one that owns this manager, so
        // its switches decide; if this manager itself is registered it reports disabled, because
        // delegating to itself would recurse.
        WebOfflineResourceService service = WebServiceManager.get(WebOfflineResourceService.class);
        return service != this && service.isEnable(webView);
    }

    @Override
    public IWebResourceResponse onLoad(IWebView webView, String url) {
        if (!this.isEnable(webView)) {
            return null;
        }

        String domain = UrlUtil.getDomain(url);
        String urlPath = UrlUtil.getUrlPath(url);
        // A URL without a host has no domain folder, so nothing is served.
        if (TextUtils.isEmpty(domain)) {
            return null;
        }

        File domainDir = new File(this.mRootDir, domain);
        File file = FileUtil.file(this.mRootDir, domain, urlPath);
        // Both the domain folder and the file must resolve strictly below their parent, so a host
        // or path with ".." that escapes, e.g. path "/../other/a.js", is rejected.
        if (!isInsideDir(new File(this.mRootDir), domainDir) || !isInsideDir(domainDir, file)) {
            WebLog.e(TAG, "offline resource path out of range, url=" + url);
            return null;
        }
        if (!file.exists()) {
            return null;
        }

        String filePath = file.getPath();
        return tryFindResource(filePath, url);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // Appending the separator stops a sibling like "root2" from matching "root", and the
            // directory itself does not count as inside.
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private IWebResourceResponse tryFindResource(String filePath, String url) {
        byte[] data = this.resourceMemoryCache.get(filePath);
        String mimeType = UrlUtil.getMimeType(url);
        if (data != null && data.length > 0) {
            WebLog.d(TAG, "use cache offline resource, url=" + url + " filePath=" + filePath);
            // Each response gets its own stream over the cached array, so concurrent loads do not
            // share a read position.
            return new IWebResourceResponse(mimeType, null, new ByteArrayInputStream(data));
        }


        data = FileUtil.readFile(new File(filePath));
        // Empty or unreadable files are not cached and yield null, the same as a missing file.
        if (data == null || data.length == 0) {
            return null;
        }

        this.resourceMemoryCache.put(filePath, data);
        WebLog.d(TAG, "find offline resource, url=" + url + " filePath=" + filePath);
        return new IWebResourceResponse(mimeType, null, new ByteArrayInputStream(data));
    }

    @Override
    public boolean clean(String domain) {
        // A null or empty domain is refused and logged instead of deleting anything.
        if (domain != null && !domain.isEmpty()) {
            File file = new File(mRootDir, domain);
            return FileUtil.delete(file);
        } else {
            WebLog.e(TAG, "delete offline resource failed, cause path is empty");
            return false;
        }
    }

    @Override
    public boolean cleanAll() {
        // Deletes the whole root directory, which holds every domain's folder.
        File file = new File(this.mRootDir);
        boolean result = FileUtil.delete(file);
        WebLog.i(TAG, "清除离线包，result=" + result);
        return result;
    }
}
