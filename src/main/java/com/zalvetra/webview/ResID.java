package com.zalvetra.webview;

import android.content.res.Resources;

/**
 * Base of the resource id tables: looks a resource up by name, type and package at runtime.
 */
public class ResID {

    /**
     * Returns 0 when the package has no resource of that name and type.
     */
    protected static int loadIdentifierResource(Resources resources, String name, String type, String packageName) {
        return resources.getIdentifier(name, type, packageName);
    }
}
