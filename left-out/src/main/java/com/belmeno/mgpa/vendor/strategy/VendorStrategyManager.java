/*
 * Keeps one process-wide view of which vendor functions and scenes the device supports.
 * parseStrategy builds a fresh StrategyConfig from a JSON string, reading a Version, a comma list
 * of function names in SupportFunc, a comma list of integer scene ids in SupportScene and an
 * IsSupport flag. isFuncSupported and isSceneSupported then answer from that config. The raw JSON
 * string set through setJson is stored apart and is not parsed by it. Until a config exists, both
 * queries return false.
 */
package com.belmeno.mgpa.vendor.strategy;

import android.text.TextUtils;

import com.belmeno.mgpa.vendor.VendorStrategy;
import com.belmeno.mgpa.vendor.utils.LogUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class VendorStrategyManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile VendorStrategyManager instance = null;
    public String json = null;
    public StrategyConfig config = null;

    private VendorStrategyManager() {

    }

    public static VendorStrategyManager getInstance() {
        if (instance == null) {
            synchronized (VendorStrategyManager.class) {
                // The check is repeated under the lock because another thread may have created the
                // instance after the first check.
                if (instance == null) {
                    instance = new VendorStrategyManager();
                }
            }
        }
        return instance;
    }

    public String getJson() {
        return (json == null ? null : json);
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void parseStrategy(String json) {
        if (null == json) {
            LogUtil.debug("the vendor strategy get null, maybe device is not support!");
            return;
        }
        try {
            LogUtil.debug("the vendor strategy json: %s", json);
            // The config is replaced before parsing, so a JSON error leaves a new, partly filled
            // config instead of the previous one.
            config = new StrategyConfig();
            final JSONObject jsonObject = new JSONObject(json);
            String version = jsonObject.optString("Version", "");
            if (!TextUtils.isEmpty(version)) {
                config.version = version;
            }

            // "SupportFunc" 为逗号分隔的功能列表 //
            if (jsonObject.has("SupportFunc")) {
                // The key's presence alone marks support, even when its value is empty.
                config.supported = true;
                String funcIds = jsonObject.optString("SupportFunc");
                if (!TextUtils.isEmpty(funcIds)) {
                    addFuncIds(funcIds, config);
                }
            }
            if (jsonObject.has("SupportScene")) {
                String sceneIds = jsonObject.optString("SupportScene");
                if (!TextUtils.isEmpty(sceneIds)) {
                    addSceneIds(sceneIds, config);
                }
            }
            // 通过一个字段 "IsSupport" 来控制 //
            if (jsonObject.optInt("IsSupport", 0) == 1) {
                // Other IsSupport values do not clear supported, so
                // {"SupportFunc":"","IsSupport":0} still ends with supported true while the log
                // reports no support.
                config.supported = true;
            } else {
                LogUtil.debug("this vendor device don't support any strategy!");
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("the vendor strategy json parse exception!");
        }
    }

    // 场景 List 解析 //
    public static void addSceneIds(String sceneIds, StrategyConfig config) {
        if (TextUtils.isEmpty(sceneIds)) {
            return;
        }
        // Example: "1,x, 3" adds 1 and 3. "x" fails parseInt and is skipped without a log.
        String[] ids = sceneIds.split(",");
        for (String id : ids) {
            try {
                config.addSceneId(Integer.parseInt(id.trim()));
            } catch (Exception e) {
            }
        }
    }

    private static void addFuncIds(String funcIds, StrategyConfig config) {
        String[] ids = funcIds.split(",");
        for (String id : ids) {
            // Each name is trimmed, so "a, b" works; names VendorStrategy does not know come back
            // as NOT_FOUND and are dropped.
            VendorStrategy strategy = VendorStrategy.getStrategy(id.trim());
            if (strategy != VendorStrategy.NOT_FOUND) {
                config.addStrategy(strategy);
            }
        }
    }

    public boolean isSceneSupported(int sceneId) {
        if (config != null) {
            ArrayList<Integer> strategyList = config.sceneIds;
            if (strategyList != null) {
                // sceneId is boxed to an Integer, so contains compares by value.
                return strategyList.contains(sceneId);
            }
        }
        return false;
    }

    public boolean isFuncSupported(VendorStrategy strategy) {
        if (config != null) {
            ArrayList<VendorStrategy> strategyList = config.strategies;
            if (strategyList != null) {
                return strategyList.contains(strategy);
            }
        }
        return false;
    }
}
