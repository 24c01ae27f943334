/*
 * BaseApplication subclass whose onCreate only calls the parent's onCreate.
 */
package com.ixtefen.game.hok;

import com.tornenor.module_umi.BaseApplication;

public class GameApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
