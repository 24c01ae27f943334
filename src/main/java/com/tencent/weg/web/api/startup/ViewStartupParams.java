/*
 * Startup parameters type that adds no fields of its own: it carries only what AbsStartupParams
 * and its builder hold, is rebuilt from a parcel through the inherited builder logic, and prints
 * through the builder's toString.
 */
package com.tencent.weg.web.api.startup;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ViewStartupParams extends AbsStartupParams {
    public static final Creator<ViewStartupParams> CREATOR = new Creator<ViewStartupParams>() {
        @Override
        public ViewStartupParams createFromParcel(Parcel source) {
            // The cast narrows the chained result to ViewStartupParams, the type this Builder's
            // build() creates.
            return (ViewStartupParams) new ViewStartupParams.Builder().fromParcel(source).build();
        }

        @Override
        public ViewStartupParams[] newArray(int size) {
            return new ViewStartupParams[size];
        }
    };


    private ViewStartupParams(Builder builder) {
        super(builder);
    }

    @NonNull
    @Override
    public String toString() {
        return absBuilder.toString();
    }

    public static class Builder extends AbsStartupParams.AbsBuilder {

        @Override
        public ViewStartupParams build() {
            return new ViewStartupParams(this);
        }
    }
}
