package com.welvatix.Common;

import android.content.res.Resources;

/**
 * Base of the resource id tables that resolve ids by name at run time; 0 when the package has no
 * such resource.
 */
public class ResID {
    protected static int loadIdentifierResource(Resources res, String name, String type, String packName) {
        return res.getIdentifier(name, type, packName);
    }
}
