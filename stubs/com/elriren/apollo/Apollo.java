/*
 * Stand-in for the Apollo SDK's entry point (com.elriren.apollo.Apollo; not served by any registry).
 * No Apollo core runs: Initialize keeps the context it is given.
 */
package com.elriren.apollo;

import android.content.Context;

public class Apollo {
    public static final Apollo Instance = new Apollo();

    private Context context;

    public void Initialize(Context context, Object platformInfo) {
        this.context = context;
    }
}
