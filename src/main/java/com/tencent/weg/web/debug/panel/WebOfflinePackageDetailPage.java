/*
 * Builds a debug panel that inflates one layout into itself and fills three sections:
 * offline-package switches, a package table and a config editor; the offline resources the
 * attached web view reports as hit, with load times fetched by script; and the in-memory package
 * cache grouped by package. Both constructors call init, which fills the sections in that order.
 * All methods share the inflated root view and the optional web view. The per-package and
 * clean-all buttons rebuild the table from a fresh package list and then call
 * refreshOfflinePackageDetail so the memory section matches.
 */
package com.tencent.weg.web.debug.panel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.weg.web.api.component.service.WebServiceManager;
import com.tencent.weg.web.api.service.WebStorageService;
import com.tencent.weg.web.api.webview.IValueCallback;
import com.tencent.weg.web.api.webview.IWebView;
import com.tencent.weg.web.game.bridge.R;
import com.tencent.weg.web.offlinepackage.OfflinePackageSDK;
import com.tencent.weg.web.offlinepackage.entities.PackageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 包详情页
 * 1. 包版本信息
 * 2. 包内容信息
 * 3. 包资源url
 */
public class WebOfflinePackageDetailPage extends FrameLayout {

    /**
     * Stays null when the one-argument constructor is used, and the resource section then only
     * shows a message.
     */
    @Nullable
    private IWebView mWebView;
    /**
     * Field initializers run after super(context) and before the constructor body, so the layout
     * is already attached to this view when init looks up children through root.
     */
    private final View root = LayoutInflater.from(getContext()).inflate(R.layout.weg_web_layout_offline_package_detail,this);

    public WebOfflinePackageDetailPage(@NonNull Context context) {
        super(context);
        init();
    }

    public WebOfflinePackageDetailPage(@NonNull Context context, @Nullable IWebView webView) {
        super(context);
        this.mWebView = webView;
        init();
    }

    @SuppressLint("SetTextI18n")
    private void addOfflinePackageRow(TableLayout table, PackageInfo pkg) {
        TableRow row = new TableRow(getContext());
        // Row padding is in raw pixels, unlike the dp-scaled button padding below.
        row.setPadding(0, 6, 0, 6);

        row.addView(createTableCell(pkg.getPkgName(), 100));
        row.addView(createTableCell(pkg.getPkgVersion(), 60));

        TextView enabledCell = createTableCell(pkg.enabled ? "是" : "否", 40);
        enabledCell.setTextColor(Color.parseColor(pkg.enabled ? "#4CAF50" : "#999999"));
        row.addView(enabledCell);

        row.addView(createTableCell(String.valueOf(pkg.pkgFileCount), 50));
        row.addView(createTableCell(formatSize(pkg.pkgSize), 70));

        TextView actionCell = new TextView(getContext());
        actionCell.setText("清理");
        actionCell.setTextSize(12);
        actionCell.setTextColor(getResources().getColor(R.color.weg_web_debug_white));
        actionCell.setBackgroundResource(R.drawable.weg_web_bg_button);
        // Multiplying by display density turns dp into pixels; at density 3.0 this gives 45 px
        // horizontal and 30 px vertical padding.
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        int paddingVertical = (int) (10 * getResources().getDisplayMetrics().density);
        actionCell.setPadding(padding, paddingVertical, padding, paddingVertical);
        actionCell.setGravity(Gravity.CENTER);
        actionCell.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        actionCell.setOnClickListener(v -> {
            // The table is rebuilt only when cleaning reports success; on failure only the toast
            // appears and the rows stay as they were.
            boolean success = OfflinePackageSDK.cleanPackage(pkg.getPkgName());
            Toast.makeText(getContext(), success ? "清理成功" : "清理失败", Toast.LENGTH_LONG).show();
            if (success) {
                // Removing from the end keeps the remaining indices valid, and stopping at index 1
                // leaves child 0 in place while every added row and divider goes.
                for (int i = table.getChildCount() - 1; i >= 1; i--) {
                    table.removeViewAt(i);
                }
                
                // 添加数据行
                List<PackageInfo> packages = OfflinePackageSDK.getPackageList();
                // The clean-all button is hidden whenever the fresh list is empty, matching the
                // rule used when the page is first built.
                root.findViewById(R.id.btn_clean_all_package).setVisibility(packages.isEmpty() ? GONE : VISIBLE);
                for (PackageInfo eachPkg : packages) {
                    addOfflinePackageRow(table, eachPkg);
                }
                refreshOfflinePackageDetail();
            }
        });
        row.addView(actionCell);

        table.addView(row);

        // divider
        View divider = new View(getContext());
        divider.setLayoutParams(new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
        ));
        divider.setBackgroundColor(Color.parseColor("#EEEEEE"));
        table.addView(divider);
    }

    /**
     * 添加一个离线资源条目，展示资源文件名和加载耗时
     *
     * @param container 资源列表容器
     * @param url       资源URL
     * @param duration  资源加载耗时（毫秒），-1 表示未知
     */
    @SuppressLint("SetTextI18n")
    private void addOfflineResourceItem(LinearLayout container, String url, double duration) {
        // Each entry adds two children to the container: a two-line item and a one-pixel divider.
        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setPadding(16, 8, 16, 8);

        // 第一行：文件名 + 耗时
        LinearLayout headerRow = new LinearLayout(getContext());
        headerRow.setOrientation(LinearLayout.HORIZONTAL);

        TextView nameTv = new TextView(getContext());
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        int queryIdx = fileName.indexOf('?');
        // A '?' at position 0 is not treated as a query start, the same rule extractUrlKey and the
        // timing script use.
        if (queryIdx > 0) {
            fileName = fileName.substring(0, queryIdx);
        }
        nameTv.setText(fileName);
        nameTv.setTextSize(12);
        nameTv.setTextColor(Color.parseColor("#333333"));
        nameTv.setMaxLines(1);
        // Zero width with weight 1 lets the name take the space left after the duration text.
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        headerRow.addView(nameTv, nameParams);

        TextView durationTv = new TextView(getContext());
        // Colors by thresholds: under 50 ms green, 50 to under 200 ms orange, 200 ms and up red.
        // For example, 120.0 shows "120.0ms" in orange. Any negative value shows the loading text
        // instead.
        if (duration >= 0) {
            durationTv.setText(String.format("%.1fms", duration));
            durationTv.setTextColor(duration < 50 ? Color.parseColor("#4CAF50")
                    : duration < 200 ? Color.parseColor("#FF9800")
                    : Color.parseColor("#F44336"));
        } else {
            durationTv.setText("加载中...");
            durationTv.setTextColor(Color.parseColor("#999999"));
        }
        durationTv.setTextSize(11);
        durationTv.setGravity(Gravity.END);
        durationTv.setTypeface(null, Typeface.BOLD);
        headerRow.addView(durationTv, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        itemLayout.addView(headerRow);

        // 第二行：完整URL
        TextView urlTv = new TextView(getContext());
        urlTv.setText(url);
        urlTv.setTextSize(10);
        urlTv.setTextColor(Color.parseColor("#AAAAAA"));
        urlTv.setMaxLines(1);
        itemLayout.addView(urlTv);

        container.addView(itemLayout);

        // 分割线
        View divider = new View(getContext());
        divider.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(Color.parseColor("#F0F0F0"));
        container.addView(divider);
    }

    /**
     * 构建获取资源加载耗时的 JavaScript 脚本。
     * 返回一个 JSON 字符串，格式为 {"url_without_query": duration_ms, ...}
     */
    private String buildResourceTimingScript() {
        // The script maps each resource and navigation timing entry to its duration, rounded to
        // one decimal (12.345 becomes Math.round(123.45)/10 = 12.3). Keys drop the query by the
        // same rule as extractUrlKey. Navigation entries are written last, so they overwrite a
        // resource entry with the same key. Any script error yields "{}".
        return "javascript:(function(){try{"
                + "var result={};"
                + "var round1=function(v){return Math.round(v*10)/10;};"
                + "var entries=performance.getEntriesByType('resource');"
                + "for(var i=0;i<entries.length;i++){"
                + "var e=entries[i];"
                + "var name=e.name;"
                + "var qIdx=name.indexOf('?');"
                + "var key=qIdx>0?name.substring(0,qIdx):name;"
                + "result[key]=round1(e.duration);"
                + "}"
                + "var navEntries=performance.getEntriesByType('navigation');"
                + "for(var j=0;j<navEntries.length;j++){"
                + "var n=navEntries[j];"
                + "var nName=n.name;"
                + "var nQIdx=nName.indexOf('?');"
                + "var nKey=nQIdx>0?nName.substring(0,nQIdx):nName;"
                + "result[nKey]=round1(n.duration);"
                + "}"
                + "return JSON.stringify(result);"
                + "}catch(err){return '{}';}})()";
    }

    @SuppressLint("SetTextI18n")
    private View createMemoryCacheFileItemView(String fileName, long size) {
        // Left padding of 40 px indents file rows under their package header. The name takes the
        // remaining width by weight, and the size is right-aligned.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(40, 8, 16, 8);

        TextView nameTv = new TextView(getContext());
        nameTv.setText(fileName);
        nameTv.setTextSize(12);
        nameTv.setTextColor(Color.parseColor("#333333"));
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                1.0f
        );
        nameTv.setLayoutParams(nameParams);

        TextView sizeTv = new TextView(getContext());
        sizeTv.setText(formatSize(size));
        sizeTv.setTextSize(11);
        sizeTv.setTextColor(Color.parseColor("#999999"));
        sizeTv.setGravity(Gravity.END);
        sizeTv.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        layout.addView(nameTv);
        layout.addView(sizeTv);
        return layout;
    }

    /**
     * Width is given in dp and scaled by density, so 100 dp at density 2.0 becomes 200 px. Text is
     * limited to one line so rows keep a fixed height.
     */
    private TextView createTableCell(String text, int widthDp) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextSize(12);
        cell.setTextColor(Color.parseColor("#333333"));
        cell.setMaxLines(1);
        cell.setPadding(4, 2, 4, 2);
        cell.setLayoutParams(new TableRow.LayoutParams(
                (int) (widthDp * getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        return cell;
    }

    /**
     * 去掉 URL 的查询参数，用于与 PerformanceResourceTiming 的 name 做匹配
     */
    private String extractUrlKey(String url) {
        if (url == null) return "";
        int idx = url.indexOf('?');
        return idx > 0 ? url.substring(0, idx) : url;
    }

    @SuppressLint("DefaultLocale")
    public static String formatSize(long size) {
        // Zero and negative sizes both print as "0 B", which also keeps log10 away from
        // non-positive input.
        if (size <= 0) {
            return "0 B";
        }

        final String[] units = {"B", "KB", "MB", "GB", "TB"};
        // The unit index is the integer part of log base 1024. For 1536 bytes,
        // log10(1536)/log10(1024) ≈ 1.06 truncates to 1, so the size becomes 1536/1024 = "1.50
        // KB".
        int unitIndex = (int) (Math.log10(size) / Math.log10(1024));

        double convertedSize = size / Math.pow(1024, unitIndex);

        return String.format("%.2f %s", convertedSize, units[unitIndex]);
    }

    @SuppressLint("SetTextI18n")
    private void init() {
        // The three sections are filled in this order, and each only reads root and mWebView.
        initOfflinePackageManagement();
        initCurrentPageOfflineResourceList();
        initOfflinePackageDetail();
    }

    @SuppressLint("SetTextI18n")
    private void initCurrentPageOfflineResourceList() {
        LinearLayout resourceList = root.findViewById(R.id.current_page_resource_container);
        TextView tvSummary = root.findViewById(R.id.tv_current_page_resource_summary);

        if(mWebView == null) {
            tvSummary.setText("当前未关联WebView");
            return;
        }
        // Reads the hit list and total count that other code stored on the web view's value store
        // under these keys. A missing or empty list only shows the explanatory message.
        List<String> offlineResourceUrlList = mWebView.getValueStore().get("offline_resource_url_list", List.class);

        if(offlineResourceUrlList == null || offlineResourceUrlList.isEmpty()) {
            tvSummary.setText("当前页面未命中离线包资源\n（可能页面尚未完成加载或未使用离线包）");
            return;
        }

        int hitCount = offlineResourceUrlList.size();
        int totalCount = mWebView.getValueStore().get("resource_count", Integer.class, 0);
        // Rate is hits over total as a percentage, so 3 of 12 shows 25.0%. A total of 0 gives 0
        // and avoids dividing by zero.
        float hitRate = totalCount > 0 ? (float) hitCount / totalCount * 100 : 0;
        tvSummary.setText("离线资源命中: " + hitCount + " / " + totalCount + " (命中率: " + String.format(Locale.getDefault(), "%.1f%%", hitRate) + ")");

        // 先用 -1 占位展示所有离线资源名称
        for (String url : offlineResourceUrlList) {
            // Placeholders with -1 render names at once with loading text until the script result
            // arrives.
            addOfflineResourceItem(resourceList, url, -1);
        }

        // 通过 WebView evaluateJavascript 获取真实的资源加载耗时
        if (mWebView != null) {
            String script = buildResourceTimingScript();
            mWebView.evaluateJavascript(script, new IValueCallback<String>() {
                @Override
                public void onReceiveValue(String resultJson) {
                    Map<String, Double> timingMap = parseResourceTimingResult(resultJson);
                    // 用实际耗时重新渲染列表
                    resourceList.removeAllViews();
                    for (String url : offlineResourceUrlList) {
                        String key = extractUrlKey(url);
                        Double duration = timingMap.get(key);
                        // A URL with no timing entry keeps -1 and still shows the loading text.
                        addOfflineResourceItem(resourceList, url, duration != null ? duration : -1);
                    }
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private void initOfflinePackageDetail() {
        refreshOfflinePackageDetail();
    }

    private void initOfflinePackageManagement() {
        DebugSwitch debugSwitchView = root.findViewById(R.id.switch_use_offline_pacakge);
        // The stored flag defaults to true when nothing has been saved. Toggling saves the new
        // value and applies it to the SDK.
        boolean checked = WebServiceManager.get(WebStorageService.class)
                .getBooleanOrDefault("global_use_offline_res", true);
        debugSwitchView.setChecked(checked);
        debugSwitchView.setOnCheckedListener(isChecked -> {
            WebServiceManager.get(WebStorageService.class)
                    .putBoolean("global_use_offline_res", isChecked);

            OfflinePackageSDK.setEnable(isChecked);
        });

        // 优化缓存策略开关
        DebugSwitch optimizedSwitchView = root.findViewById(R.id.switch_use_optimized_offline);
        boolean optimizedChecked = WebServiceManager.get(WebStorageService.class)
                .getBooleanOrDefault("global_use_optimized_offline", true);
        optimizedSwitchView.setChecked(optimizedChecked);
        // Unlike the first switch, this stored value is also pushed into the SDK when the page is
        // built.
        OfflinePackageSDK.setUseOptimizedCache(optimizedChecked);

        optimizedSwitchView.setOnCheckedListener(isChecked -> {
            WebServiceManager.get(WebStorageService.class)
                    .putBoolean("global_use_optimized_offline", isChecked);

            OfflinePackageSDK.setUseOptimizedCache(isChecked);
        });

        TableLayout table = root.findViewById(R.id.offline_package_table);

        // 添加数据行
        List<PackageInfo> packages = OfflinePackageSDK.getPackageList();
        for (PackageInfo pkg : packages) {
            addOfflinePackageRow(table, pkg);
        }

        EditText configEditText = root.findViewById(R.id.tv_offline_package_config);
        String configText = OfflinePackageSDK.getConfig();
        // Pretty-prints the config with 4-space indentation. If it does not parse as JSON, the
        // exception is swallowed and the raw text from the earlier call stays in the editor.
        try {
            configText = new JSONObject(OfflinePackageSDK.getConfig()).toString(4);
        } catch (Throwable e) {
        }
        configEditText.setText(configText);
        root.findViewById(R.id.btn_update_offline_config).setOnClickListener(v -> {
            // Whatever text is in the editor is passed to the SDK as the new config.
            OfflinePackageSDK.setConfig(configEditText.getText().toString());
            Toast.makeText(getContext(), "更新成功", Toast.LENGTH_LONG).show();
        });

        root.findViewById(R.id.btn_clean_all_package).setVisibility(packages.isEmpty() ? GONE : VISIBLE);
        root.findViewById(R.id.btn_clean_all_package).setOnClickListener(v -> {
            boolean success = OfflinePackageSDK.cleanAllPackage();
            Toast.makeText(getContext(), success ? "清理成功" : "清理失败", Toast.LENGTH_LONG).show();
            if(success) {
                // Same rebuild as the per-package clean: everything after child 0 goes, then rows
                // are added from the new list.
                for (int i = table.getChildCount() - 1; i >= 1; i--) {
                    table.removeViewAt(i);
                }

                // 添加数据行
                List<PackageInfo> pkgInfos = OfflinePackageSDK.getPackageList();
                root.findViewById(R.id.btn_clean_all_package).setVisibility(pkgInfos.isEmpty() ? GONE : VISIBLE);
                for (PackageInfo pkg : pkgInfos) {
                    addOfflinePackageRow(table, pkg);
                }
                refreshOfflinePackageDetail();
            }
        });
    }

    /**
     * 解析 JS 返回的 JSON 字符串，转换为 Map<资源URL(去query), 耗时ms>
     */
    private Map<String, Double> parseResourceTimingResult(String resultJson) {
        // The map starts empty and is returned as is for null, empty or "null" input, so every
        // item then keeps the loading text.
        Map<String, Double> result = new HashMap<>();
        if (resultJson == null || resultJson.isEmpty() || "null".equals(resultJson)) {
            return result;
        }
        try {
            // evaluateJavascript 返回的字符串会被双引号包裹并转义，需要去掉外层引号
            String json = resultJson;
            // The script result arrives as a JSON string literal. For example,
            // "\"{\\\"a.js\\\":12.3}\"" becomes {"a.js":12.3} after the outer quotes are stripped
            // and the escaped quotes restored.
            if (json.startsWith("\"") && json.endsWith("\"")) {
                json = json.substring(1, json.length() - 1);
            }
            // 去掉转义的引号
            json = json.replace("\\\"", "\"");

            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The catch sits outside the loop, so if a value fails to read as a number,
                // entries added before it remain in the returned map.
                double value = jsonObject.getDouble(key);
                result.put(key, value);
            }
        } catch (Throwable t) {
            // 解析失败则返回空 Map
        }
        return result;
    }

    @SuppressLint("SetTextI18n")
    private void refreshOfflinePackageDetail() {
        LinearLayout container = root.findViewById(R.id.package_detail_container);
        TextView tvSummary = root.findViewById(R.id.tv_cache_summary);
        container.removeAllViews();

        Map<String, byte[]> memoryCache = OfflinePackageSDK.getMemoryCacheSnapshot();
        if (memoryCache.isEmpty()) {
            tvSummary.setText("暂无已加载到内存的离线包");
            return;
        }

        // 按 pkgName 分组 (TreeMap 自动按 pkgName 排序)
        Map<String, List<FileCacheInfo>> groupedFiles = new TreeMap<>();
        long totalBytes = 0;
        int totalFiles = 0;

        for (Map.Entry<String, byte[]> entry : memoryCache.entrySet()) {
            // Keys are split at the first slash, so "game/js/app.js" gives package "game" and file
            // "js/app.js".
            String key = entry.getKey(); // "pkgName/fileName"
            int slashIndex = key.indexOf('/');
            // Keys with no slash or a leading slash are skipped and left out of every total.
            if (slashIndex <= 0) continue;

            String pkgName = key.substring(0, slashIndex);
            String fileName = key.substring(slashIndex + 1);
            // A null byte array counts as 0 bytes but still counts as a file.
            long fileSize = entry.getValue() != null ? entry.getValue().length : 0;

            totalFiles++;
            totalBytes += fileSize;

            List<FileCacheInfo> files = groupedFiles.get(pkgName);
            if (files == null) {
                files = new ArrayList<>();
                groupedFiles.put(pkgName, files);
            }
            files.add(new FileCacheInfo(fileName, fileSize));
        }

        // 文件按文件名排序
        for (List<FileCacheInfo> files : groupedFiles.values()) {
            // Files sort by the natural String order of their names, which is case-sensitive;
            // packages are already ordered by the TreeMap.
            Collections.sort(files, Comparator.comparing(info -> info.name));
        }

        // 汇总信息
        tvSummary.setText("共 " + groupedFiles.size() + " 个离线包 | "
                + totalFiles + " 个文件 | 内存占用: " + formatSize(totalBytes));

        // 渲染分组列表
        for (Map.Entry<String, List<FileCacheInfo>> groupEntry : groupedFiles.entrySet()) {
            String pkgName = groupEntry.getKey();
            List<FileCacheInfo> files = groupEntry.getValue();

            // Each group's size is summed again here for its header, while totalBytes above covers
            // all groups together.
            long groupTotalSize = 0;
            for (FileCacheInfo f : files) {
                groupTotalSize += f.size;
            }

            // 添加包标题
            View groupHeader = LayoutInflater.from(getContext())
                    .inflate(R.layout.weg_web_item_offline_package_detail_header, container, false);
            TextView tvPkgName = groupHeader.findViewById(R.id.tv_pkg_name);
            TextView tvPkgInfo = groupHeader.findViewById(R.id.tv_pkg_info);
            tvPkgName.setText(pkgName);
            tvPkgInfo.setText("文件数: " + files.size() + " | 内存占用: " + formatSize(groupTotalSize));
            container.addView(groupHeader);

            // 添加该包下的所有文件
            for (FileCacheInfo fileInfo : files) {
                View fileItem = createMemoryCacheFileItemView(fileInfo.name, fileInfo.size);
                container.addView(fileItem);
            }
        }
    }

    /**
     * Holds one cached file's name within its package and its size in bytes, for sorting and
     * display.
     */
    public static class FileCacheInfo {
        final String name;
        final long size;
        public FileCacheInfo(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }
}
