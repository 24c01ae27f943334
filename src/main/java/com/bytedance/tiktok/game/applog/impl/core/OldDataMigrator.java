/*
 * Exposes MIGRATOR_VERSION, which is set to 0 once during class initialization.
 */
package com.bytedance.tiktok.game.applog.impl.core;

import java.util.Collections;

public final class OldDataMigrator {
    public static final int MIGRATOR_VERSION;

    static {
        MIGRATOR_VERSION = 0;
        Collections.singletonList("OldAppLogDataMigrator");
    }
}
