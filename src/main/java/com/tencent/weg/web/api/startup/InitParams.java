/*
 * Container-wide initialization options: process mode, X5 use, debugging, logging, load white and
 * black lists, and web view prewarming. A Builder fills them from setters, a JSON string or a
 * Parcel. InitParams reads its values straight from that builder, so later builder changes show
 * through. writeToParcel and Builder.fromParcel share one field order, and both sides must change
 * together.
 */
package com.tencent.weg.web.api.startup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.weg.web.api.util.WebLog;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 容器初始化参数
 */
public class InitParams implements Parcelable {

    /**
     * The builder is held, not copied, and the getters return its fields and arrays as they are.
     */
    private final Builder mBuilder;

    private static final String TAG = "InitParams";

    public InitParams(Builder builder) {
        this.mBuilder = builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isUseMultiProcess() {
        return mBuilder.useMultiProcess;
    }

    public boolean isUseX5() {
        return mBuilder.useX5;
    }

    public boolean isDebuggable() {
        return mBuilder.debuggable;
    }

    public boolean isEnableLogConsole() {
        return mBuilder.enableLogConsole;
    }

    public String[] getLoadWhiteList() {
        return mBuilder.loadWhiteList;
    }

    public String[] getLoadBlackList() {
        return mBuilder.loadBlackList;
    }

    public boolean isPrepareWebView() {
        return mBuilder.isPrepareWebView;
    }

    public int getPrepareWebViewSize() {
        return mBuilder.prepareWebViewSize;
    }

    public String getPrepareWebViewLoadLink() {
        return mBuilder.prepareWebViewLoadLink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as 1 or 0, and fromParcel treats only 1 as true. The order here is the
        // order fromParcel reads.
        dest.writeInt(isUseMultiProcess() ? 1 : 0);
        dest.writeInt(isUseX5() ? 1 : 0);
        dest.writeInt(isDebuggable() ? 1 : 0);
        dest.writeInt(isEnableLogConsole() ? 1 : 0);
        // A length prefix precedes each list so readStringArray can size its array, which means
        // both lists must be non-null here.
        dest.writeInt(getLoadWhiteList().length);
        dest.writeStringArray(getLoadWhiteList());
        dest.writeInt(getLoadBlackList().length);
        dest.writeStringArray(getLoadBlackList());

        dest.writeInt(isPrepareWebView() ? 1 : 0);
        dest.writeInt(getPrepareWebViewSize());
        dest.writeString(getPrepareWebViewLoadLink());
    }

    public static final Parcelable.Creator<InitParams> CREATOR = new Creator<InitParams>() {
        @Override
        public InitParams createFromParcel(Parcel source) {
            // Rebuilds through a fresh Builder, whose fromParcel overwrites every default with the
            // parceled value.
            return new Builder().fromParcel(source).build();
        }

        @Override
        public InitParams[] newArray(int size) {
            return new InitParams[size];
        }
    };

    /**
     * Mutable holder of the init options. Each field's annotation records the documented default
     * and description that getStartupParamsInfo reports.
     */
    public static class Builder implements Serializable {

        @StartupParamDoc(
                defaultValue = "true",
                desc = "是否使用多进程",
                isAndroidOnly = true
        )
        private boolean useMultiProcess = true;
        @StartupParamDoc(
                defaultValue = "false",
                desc = "是否使用X5的内核",
                isAndroidOnly = true
        )
        private boolean useX5 = false;
        @StartupParamDoc(
                defaultValue = "false",
                desc = "是否支持调试"
        )
        private boolean debuggable = false;
        @StartupParamDoc(
                defaultValue = "false",
                desc = "是否开启记录内置日志"
        )
        private boolean enableLogConsole = false;
        @StartupParamDoc(
                defaultValue = "[]",
                desc = "加载的页面及打开的Scheme白名单，支持正则表达式"
        )
        private String[] loadWhiteList = new String[0];
        @StartupParamDoc(
                defaultValue = "[]",
                desc = "加载的页面及打开的Scheme黑名单，支持正则表达式"
        )
        private String[] loadBlackList = new String[0];
        @StartupParamDoc(
                defaultValue = "false",
                desc = "是否预热WebView"
        )
        private boolean isPrepareWebView = false;
        /**
         * Defaults to 2. Neither the setter nor fromJson checks its range.
         */
        @StartupParamDoc(
                defaultValue = "2",
                desc = "预热WebView的大小"
        )
        private int prepareWebViewSize = 2;
        @StartupParamDoc(
                defaultValue = "about:blank",
                desc = "预热WebView时加载的链接"
        )
        private String prepareWebViewLoadLink = "about:blank";

        public Builder() {
        }

        /**
         * Turns a JSON array into strings via optString. A missing key, a non-array value or an
         * empty array gives a new empty array rather than null.
         */
        private String[] parseStringArray(JSONObject jsonObject, String key) {
            final JSONArray jsonArray = jsonObject.optJSONArray(key);
            if (jsonArray != null && jsonArray.length() > 0) {
                String[] array = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    array[i] = jsonArray.optString(i);
                }
                return array;
            }
            return new String[0];
        }

        public InitParams build() {
            return new InitParams(this);
        }

        /**
         * Empty or null input returns at once. Any failure, including malformed JSON, is logged
         * and swallowed, and since parsing happens before the first assignment, a parse failure
         * leaves every field as it was. Absent scalar keys keep their current values, but both
         * lists are always replaced, so JSON without loadWhiteList empties a list set earlier.
         */
        public Builder fromJson(String json) {
            try {
                if (TextUtils.isEmpty(json)) {
                    return this;
                }
                JSONObject jsonObject = new JSONObject(json);
                this.useMultiProcess = jsonObject.optBoolean("useMultiProcess", useMultiProcess);
                this.useX5 = jsonObject.optBoolean("useX5", useX5);
                this.debuggable = jsonObject.optBoolean("debuggable", debuggable);
                this.enableLogConsole = jsonObject.optBoolean("enableLogConsole", enableLogConsole);
                this.loadWhiteList = parseStringArray(jsonObject, "loadWhiteList");
                this.loadBlackList = parseStringArray(jsonObject, "loadBlackList");
                this.isPrepareWebView = jsonObject.optBoolean("isPrepareWebView", isPrepareWebView);
                this.prepareWebViewSize = jsonObject.optInt("prepareWebViewSize", prepareWebViewSize);
                this.prepareWebViewLoadLink = jsonObject.optString("prepareWebViewLoadLink", prepareWebViewLoadLink);
            } catch (Throwable throwable) {
                WebLog.e(TAG, "from json failed", throwable);
            }
            return this;
        }

        /**
         * Must read in writeToParcel's order. Every field is overwritten with the sender's value.
         */
        public Builder fromParcel(Parcel parcel) {
            useMultiProcess = parcel.readInt() == 1;
            this.useX5 = parcel.readInt() == 1;
            this.debuggable = parcel.readInt() == 1;
            this.enableLogConsole = parcel.readInt() == 1;

            this.loadWhiteList = readStringArray(parcel);
            this.loadBlackList = readStringArray(parcel);
            this.isPrepareWebView = parcel.readInt() == 1;
            this.prepareWebViewSize = parcel.readInt();
            this.prepareWebViewLoadLink = parcel.readString();
            return this;
        }

        /**
         * Reads the length prefix, allocates that many slots and lets Parcel.readStringArray fill
         * them. That call throws if the count it reads next differs, so the prefix and the list
         * must stay in step. For ["a"] the stream holds 1, 1, "a".
         */
        public String[] readStringArray(Parcel parcel) {
            int length = parcel.readInt();
            String[] array = new String[length];
            parcel.readStringArray(array);
            return array;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public Builder setEnableLogConsole(boolean enableLogConsole) {
            this.enableLogConsole = enableLogConsole;
            return this;
        }

        public Builder setIsPrepareWebView(boolean isPrepareWebView) {
            this.isPrepareWebView = isPrepareWebView;
            return this;
        }

        public Builder setLoadBlackList(String[] loadBlackList) {
            this.loadBlackList = loadBlackList;
            return this;
        }

        public Builder setLoadWhiteList(String[] loadWhiteList) {
            this.loadWhiteList = loadWhiteList;
            return this;
        }

        public Builder setPrepareWebViewLoadLink(String prepareWebViewLoadLink) {
            this.prepareWebViewLoadLink = prepareWebViewLoadLink;
            return this;
        }

        public Builder setPrepareWebViewSize(int prepareWebViewSize) {
            this.prepareWebViewSize = prepareWebViewSize;
            return this;
        }

        public Builder setUseMultiProcess(boolean useMultiProcess) {
            this.useMultiProcess = useMultiProcess;
            return this;
        }

        public Builder setUseX5(boolean useX5) {
            this.useX5 = useX5;
            return this;
        }
    }

    /**
     * Unlike the startup params, this passes the builder's runtime class rather than a fixed class
     * literal.
     */
    public List<StartupParamInfo> getStartupParamsInfo() {
        return StartupParamDocUtil.getCurrentPageDoc(mBuilder.getClass(), mBuilder);
    }
}
