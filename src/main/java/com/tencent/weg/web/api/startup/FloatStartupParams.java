/*
 * Startup options for a web view shown as a floating layer at a given position and size, adding x,
 * y, width and height to the base options. Its Builder reads these four from JSON or a Parcel
 * after the base fields. writeToParcel appends them after the base fields in the order x, y,
 * width, height, which Builder.fromParcel mirrors.
 */
package com.tencent.weg.web.api.startup;

import android.os.Parcel;
import android.text.TextUtils;

import com.tencent.weg.web.api.util.WebLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 浮层启动参数
 */
public class FloatStartupParams extends AbsStartupParams {

    private static final String TAG = "FloatStartupParams";

    /**
     * This is the same object as the base absBuilder, kept with its concrete type so the four
     * extra fields can be read.
     */
    private final Builder builder;

    public FloatStartupParams(Builder builder) {
        super(builder);
        this.builder = builder;
    }

    public int getHeight() {
        return builder.height;
    }

    public int getWidth() {
        return builder.width;
    }

    public int getX() {
        return builder.x;
    }

    public int getY() {
        return builder.y;
    }

    public static final Creator<FloatStartupParams> CREATOR = new Creator<FloatStartupParams>() {
        @Override
        public FloatStartupParams createFromParcel(Parcel source) {
            // A fresh Builder consumes the base fields first, then the four ints, before build()
            // wraps it.
            return new FloatStartupParams.Builder().fromParcel(source).build();
        }

        @Override
        public FloatStartupParams[] newArray(int size) {
            return new FloatStartupParams[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(getX());
        dest.writeInt(getY());
        dest.writeInt(getWidth());
        dest.writeInt(getHeight());
    }


    public static class Builder extends AbsBuilder {

        @StartupParamDoc(
                defaultValue = "0",
                desc = "WebView离屏幕左上角x轴距离"
        )
        protected int x = 0;
        @StartupParamDoc(
                defaultValue = "0",
                desc = "WebView离屏幕左上角y轴距离"
        )
        protected int y = 0;
        @StartupParamDoc(
                defaultValue = "0",
                desc = "WebView宽度"
        )
        protected int width = 0;
        @StartupParamDoc(
                defaultValue = "0",
                desc = "WebView高度"
        )
        protected int height = 0;

        public Builder() {
        }

        public Builder setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        @Override
        public FloatStartupParams build() {
            return new FloatStartupParams(this);
        }

        /**
         * Catches every failure, so malformed JSON is logged and the builder comes back unchanged,
         * because the JSONObject is built before super.fromJson parses the same string again.
         * Absent keys keep the current size and position, and optInt truncates fractions.
         */
        @Override
        public Builder fromJson(String json) {
            try {
                if (TextUtils.isEmpty(json)) {
                    return this;
                }
                JSONObject jsonObject = new JSONObject(json);
                super.fromJson(json);
                this.width = jsonObject.optInt("width", this.width);
                this.height = jsonObject.optInt("height", this.height);
                this.x = jsonObject.optInt("x", this.x);
                this.y = jsonObject.optInt("y", this.y);
            } catch (Throwable throwable) {
                WebLog.e(TAG, "parse float start params failed,json=" + json, throwable);
            }
            return this;
        }

        @Override
        public Builder fromParcel(Parcel parcel) {
            super.fromParcel(parcel);
            this.x = parcel.readInt();
            this.y = parcel.readInt();
            this.width = parcel.readInt();
            this.height = parcel.readInt();
            return this;
        }
    }

    @Override
    public List<StartupParamInfo> getStartupParamsInfo() {
        // Copies the base entries into a new list, then appends those found for Builder.class, so
        // the base entries come first.
        List<StartupParamInfo> startupParamInfos = new ArrayList<>(super.getStartupParamsInfo());
        startupParamInfos.addAll(StartupParamDocUtil.getCurrentPageDoc(Builder.class, builder));
        return startupParamInfos;
    }
}
