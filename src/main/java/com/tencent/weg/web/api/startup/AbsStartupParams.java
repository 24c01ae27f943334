/*
 * Holds the startup options for opening a web page and carries them between components as a
 * Parcelable. A subclass builder collects values from setters, from a JSON string via fromJson, or
 * from a Parcel via fromParcel. build() wraps that same builder, and every getter reads the
 * builder's fields directly, so the builder is shared state rather than a snapshot. writeToParcel
 * and AbsBuilder.fromParcel must keep one field order, and subclasses append their own fields
 * after the base ones on both sides.
 */
package com.tencent.weg.web.api.startup;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.JSONUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsStartupParams implements Parcelable {

    /**
     * The builder is held, not copied. Changes made to it after build(), or a second build() from
     * it, show through every getter of this object.
     */
    protected final AbsBuilder absBuilder;

    public AbsStartupParams(AbsBuilder builder) {
        this.absBuilder = builder;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is a wire format: AbsBuilder.fromParcel reads the same fields in
        // the same order, and a subclass's extra fields follow getId(). Moving or adding a field
        // here without the matching change there shifts every later read.
        dest.writeString(getUrl());
        dest.writeString(getUserAgent());
        dest.writeString(getBackgroundColor());
        dest.writeFloat(getBackgroundAlpha());
        // Booleans travel as the ints 1 or 0, and fromParcel treats only 1 as true.
        dest.writeInt(isShowLoading() ? 1 : 0);
        dest.writeInt(getLoadingStyle());
        dest.writeInt(isSupportNestedScroll() ? 1 : 0);

        // Each list is preceded by its own length so readStringArray can allocate an array of the
        // right size. For two entries the stream holds 2, then the count 2 written by
        // writeStringArray, then both strings. Both lists must be non-null here because their
        // length is read.
        dest.writeInt(getLoadWhiteList().length);
        dest.writeStringArray(getLoadWhiteList());

        dest.writeInt(getLoadBlackList().length);
        dest.writeStringArray(getLoadBlackList());

        dest.writeInt(usePreloadWebView() ? 1 : 0);
        dest.writeInt(useOfflineResource() ? 1 : 0);

        // Parcel.writeMap writes each value through writeValue, so every custom parameter value
        // must be a type Parcel can marshal, or this call throws.
        dest.writeMap(getMultiLanguageConfig());
        dest.writeMap(getCustomParams());

        // The id goes last and fromParcel restores it, so the receiving side keeps the sender's id
        // instead of the one its fresh builder generated.
        dest.writeInt(getId());
    }

    public String getUrl() {
        return absBuilder.url;
    }

    public String getUserAgent() {
        return absBuilder.userAgent;
    }

    public String getBackgroundColor() {
        return absBuilder.backgroundColor;
    }

    public float getBackgroundAlpha() {
        return absBuilder.backgroundAlpha;
    }

    public boolean isShowLoading() {
        return absBuilder.showLoading;
    }

    public int getLoadingStyle() {
        return absBuilder.loadingStyle;
    }

    public boolean isSupportNestedScroll() {
        return absBuilder.isSupportNestedScroll;
    }

    /**
     * The builder's own arrays and maps are returned, so writing into them changes this object's
     * state.
     */
    public String[] getLoadWhiteList() {
        return absBuilder.loadWhiteList;
    }

    public String[] getLoadBlackList() {
        return absBuilder.loadBlackList;
    }

    public boolean usePreloadWebView() {
        return absBuilder.usePreloadWebView;
    }

    public boolean useOfflineResource() {
        return absBuilder.useOfflineResource;
    }

    public Map<String, String> getMultiLanguageConfig() {
        return absBuilder.textInformation;
    }

    public Map<String, Object> getCustomParams() {
        return absBuilder.customParams;
    }

    public int getId() {
        return absBuilder.id;
    }

    /**
     * Source-only marker on setLoadingStyle's parameter that points to the LoadingStyle constants.
     * It declares no values, and nothing checks the int at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadingStyleMode {
    }

    public static class LoadingStyle {

        /**
         * 显示进度条和加载中
         */
        public final static int PROGRESS_AND_LOADING = 0;

        /**
         * 仅显示进度条
         */
        public final static int ONLY_PROGRESS = 1;

        /**
         * 仅显示加载中
         */
        public final static int ONLY_LOADING = 2;

    }

    /**
     * Mutable holder of the base options. Each field's annotation records its documented default
     * and description, and getStartupParamsInfo hands these to StartupParamDocUtil together with
     * the builder. Subclasses supply build(), and the shown subclass calls the base fromJson and
     * fromParcel before handling its own fields.
     */
    public static abstract class AbsBuilder {
        @StartupParamDoc(
                defaultValue = "about:blank",
                desc = "加载Url"
        )
        protected String url = "about:blank";
        @StartupParamDoc(
                defaultValue = "",
                desc = "本次打开网页WebView使用的User Agent"
        )
        protected String userAgent = "";
        @StartupParamDoc(
                defaultValue = "#ffffff",
                desc = "WebView背景色"
        )
        protected String backgroundColor = "#ffffff";
        @StartupParamDoc(
                defaultValue = "1",
                desc = "WebView背景透明度"
        )
        protected float backgroundAlpha = 1.0f;
        @StartupParamDoc(
                defaultValue = "true",
                desc = "是否显示Loading"
        )
        protected boolean showLoading = true;
        @StartupParamDoc(
                defaultValue = "2",
                desc = "进度条样式, 0-同时显示loading和进度条，1-仅显示进度条，2-仅显示loading "
        )
        protected int loadingStyle = LoadingStyle.ONLY_LOADING;

        @StartupParamDoc(
                defaultValue = "true",
                desc = "是否使用预热的容器"
        )
        protected boolean usePreloadWebView = true;
        @StartupParamDoc(
                defaultValue = "true",
                desc = "是否使用离线包"
        )
        protected boolean useOfflineResource = true;
        @StartupParamDoc(
                defaultValue = "false",
                desc = "是否支持嵌套布局",
                isAndroidOnly = true
        )
        protected boolean isSupportNestedScroll = false;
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
                defaultValue = "{}",
                desc = "多语言文本json配置，key为多语言key，value为多语言value"
        )
        protected HashMap<String, String> textInformation = new HashMap<>();
        @StartupParamDoc(
                defaultValue = "{}",
                desc = "自定义的参数，方便业务后面自己取"
        )
        protected HashMap<String, Object> customParams = new HashMap<>();
        /**
         * Drawn when the builder is created. fromParcel overwrites it, and neither fromJson nor
         * any setter changes it.
         */
        protected int id = AppUtil.genUniqueNumber();

        public AbsBuilder() {
        }

        /**
         * Copies a JSON array into strings with optString. A missing key, a non-array value or an
         * empty array each give a new empty array, never null. For example, ["a",1] yields
         * {"a","1"}.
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

        public abstract AbsStartupParams build();

        /**
         * Applies a JSON object on top of the current values. Empty or null input leaves the
         * builder untouched, and malformed JSON throws from the JSONObject constructor before any
         * field changes. Absent scalar keys keep their current value, but both lists and both maps
         * are always reassigned, so JSON without loadWhiteList clears a list set earlier through a
         * setter.
         */
        public AbsBuilder fromJson(String json) throws JSONException {
            if (TextUtils.isEmpty(json)) {
                return this;
            }
            final JSONObject jsonObject = new JSONObject(json);
            this.url = jsonObject.optString("url", url);
            this.userAgent = jsonObject.optString("userAgent", userAgent);
            this.backgroundColor = jsonObject.optString("backgroundColor", backgroundColor);
            // optDouble is narrowed to float, and optInt below truncates fractions, so a
            // loadingStyle of 1.9 becomes 1.
            this.backgroundAlpha = (float) jsonObject.optDouble("backgroundAlpha", backgroundAlpha);
            this.showLoading = jsonObject.optBoolean("showLoading", showLoading);
            this.loadingStyle = jsonObject.optInt("loadingStyle", loadingStyle);
            this.isSupportNestedScroll = jsonObject.optBoolean("isSupportNestedScroll", isSupportNestedScroll);
            this.loadWhiteList = parseStringArray(jsonObject, "loadWhiteList");
            this.loadBlackList = parseStringArray(jsonObject, "loadBlackList");
            this.usePreloadWebView = jsonObject.optBoolean("usePreloadWebView", usePreloadWebView);
            this.useOfflineResource = jsonObject.optBoolean("useOfflineResource", useOfflineResource);
            this.textInformation = JSONUtil.jsonToStringHashMap(jsonObject.optJSONObject("textInformation"));
            this.customParams = JSONUtil.jsonToHashMap(jsonObject.optJSONObject("customParams"));
            return this;
        }

        /**
         * Replaces every base field, including id, reading in exactly the order writeToParcel
         * wrote them.
         */
        public AbsBuilder fromParcel(Parcel parcel) {
            this.url = parcel.readString();
            this.userAgent = parcel.readString();
            this.backgroundColor = parcel.readString();
            this.backgroundAlpha = parcel.readFloat();
            this.showLoading = parcel.readInt() == 1;
            this.loadingStyle = parcel.readInt();

            this.isSupportNestedScroll = parcel.readInt() == 1;
            this.loadWhiteList = readStringArray(parcel);
            this.loadBlackList = readStringArray(parcel);
            this.usePreloadWebView = parcel.readInt() == 1;
            this.useOfflineResource = parcel.readInt() == 1;
            // The builder's own class loader is used so that app-defined values in the maps can be
            // loaded.
            this.textInformation = parcel.readHashMap(getClass().getClassLoader());
            this.customParams = parcel.readHashMap(getClass().getClassLoader());

            this.id = parcel.readInt();
            return this;
        }

        /**
         * Reads the length prefix, allocates that many slots and lets Parcel.readStringArray fill
         * them. That call throws if the count it reads next differs from the array size, so the
         * prefix and the list must stay in step.
         */
        public String[] readStringArray(Parcel parcel) {
            int length = parcel.readInt();
            String[] array = new String[length];
            parcel.readStringArray(array);
            return array;
        }

        public AbsBuilder setBackgroundAlpha(float backgroundAlpha) {
            this.backgroundAlpha = backgroundAlpha;
            return this;
        }

        public AbsBuilder setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the black list only; the white list has its own setter, setLoadWhiteList.
         */
        public AbsBuilder setBlackWhiteList(String[] loadBlackList) {
            this.loadBlackList = loadBlackList;
            return this;
        }

        public AbsBuilder setCustomParams(HashMap<String, Object> customParams) {
            this.customParams = customParams;
            return this;
        }

        public AbsBuilder setLoadWhiteList(String[] loadWhiteList) {
            this.loadWhiteList = loadWhiteList;
            return this;
        }

        public AbsBuilder setLoadingStyle(@LoadingStyleMode int loadingStyle) {
            this.loadingStyle = loadingStyle;
            return this;
        }

        public AbsBuilder setSupportNestedScroll(boolean supportNestedScroll) {
            isSupportNestedScroll = supportNestedScroll;
            return this;
        }

        public AbsBuilder setTextInformation(HashMap<String, String> textInformation) {
            this.textInformation = textInformation;
            return this;
        }

        public AbsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public AbsBuilder setUseOfflineResource(boolean useOfflineResource) {
            this.useOfflineResource = useOfflineResource;
            return this;
        }

        public AbsBuilder setUsePreloadWebView(boolean usePreloadWebView) {
            this.usePreloadWebView = usePreloadWebView;
            return this;
        }

        public AbsBuilder setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public AbsBuilder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }


    }

    /**
     * Passes AbsBuilder.class with the live builder to StartupParamDocUtil. FloatStartupParams
     * extends the result with entries for its own Builder class.
     */
    public List<StartupParamInfo> getStartupParamsInfo() {
        return StartupParamDocUtil.getCurrentPageDoc(AbsBuilder.class, absBuilder);
    }

}
