/*
 * Immutable snapshot of orientation and bar heights, filled once by its constructor and read
 * through getters.
 */
package com.tencent.weg.web.base.util.immersionbar;

/**
 * The bar values handed to OnBarListener after the bars change.
 */
public class BarProperties {
    private final boolean landscape;
    private final int statusBarHeight;
    private final int navigationBarHeight;

    /**
     * Package-private, so only code in this package, such as ImmersionBar's listener adapter,
     * builds it.
     */
    BarProperties(boolean landscape, int statusBarHeight, int navigationBarHeight) {
        this.landscape = landscape;
        this.statusBarHeight = statusBarHeight;
        this.navigationBarHeight = navigationBarHeight;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }
}
