/*
 * Static helpers that read display metrics from the Android window manager or from a Context's
 * resources, and convert between dp, sp and pixels. getScreenSize, getRealScreenSize and
 * getNewScreenSize each return a {width, height} pair from a different source. Their Width and
 * Height wrappers reorder that pair so Width gives the longer side and Height the shorter,
 * whatever the orientation. The dp conversions rely on getScreenDensity, which yields 0 when no
 * context or metrics are available. The only shared state is the cached tablet flag behind isPad.
 */
package com.tencent.tv.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 设备信息工具
 */
public class DeviceUtils {
    private static final String TAG = "DeviceUtils";

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates: density 2.0 and 10
     * dp gives 20.5, then 20; density 1.5 and 3 dp gives 5.0, then 5. A null context gives density
     * 0, so the result is 0.
     */
    public static int dip2px(Context context, int dipValue) {
        return (int) (getScreenDensity(context) * dipValue + 0.5f);
    }

    /**
     * Same rounding as the int overload, applied to fractional dp: 1.5 dp at density 2.0 gives
     * 3.5, cast to 3.
     */
    public static int dip2px(Context context, float dipValue) {
        return (int) (getScreenDensity(context) * dipValue + 0.5f);
    }

    /**
     * Adds the 0.5 offset but has no cast, so density 2.0 and 10 dp returns 20.5 rather than a
     * whole pixel count.
     */
    public static float dip2pxF(Context context, float dipValue) {
        return getScreenDensity(context) * dipValue + 0.5f;

    }

    public static float dip2pxF(Context context, int dipValue) {
        return getScreenDensity(context) * dipValue + 0.5f;

    }

    /**
     * Resources.getDimension returns the dimension resource scaled to pixels for the current
     * display metrics, and throws if the id is not found.
     */
    public static float getById(Context context, int id) {

        return context.getResources().getDimension(id);
    }

    /**
     * 获取屏幕实际高
     */
    public static int getNewScreenHeight(Context context) {
        // Returns the shorter side of getNewScreenSize: index 1 when width exceeds height,
        // otherwise index 0. A 1920x1080 display and a 1080x1920 one both give 1080, and each of
        // the three calls queries the display again.
        int screenWidth = getNewScreenSize(context)[0];
        int screenHeight = getNewScreenSize(context)[1];
        int[] screenSize = getNewScreenSize(context);
        if (screenWidth > screenHeight) {
            return screenSize[1];
        } else {
            return screenSize[0];
        }
    }

    /**
     * 获取屏幕实际分辨率大小 包含导航栏
     *
     * @param context
     * @return {width, height}
     */
    public static int[] getNewScreenSize(Context context) {
        // Starts from getMetrics, the app's usable area, then tries Display.getRealSize to replace
        // both values with the full display size.
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        Point point = new Point();

        Method method;
        try {
            // The method is looked up by reflection, so any failure to find or invoke it is caught
            // below and discarded, leaving the getMetrics values as the result.
            method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(display, point);
            widthPixels = point.x;
            heightPixels = point.y;
        } catch (Exception e) {
        }
        return new int[]{widthPixels, heightPixels};
    }

    public static int getNewScreenWidth(Context context) {
        // Mirror of getNewScreenHeight that returns the longer side: index 0 when width is larger,
        // index 1 otherwise. On a square display both branches give the same value.
        int screenWidth = getNewScreenSize(context)[0];
        int screenHeight = getNewScreenSize(context)[1];
        int[] screenSize = getNewScreenSize(context);
        if (screenWidth > screenHeight) {
            return screenSize[0];
        } else {
            return screenSize[1];
        }
    }

    public static int getRealScreenHeight(Context context) {
        // Shorter side of getRealScreenSize, picked the same way as in getNewScreenHeight.
        int screenWidth = getRealScreenSize(context)[0];
        int screenHeight = getRealScreenSize(context)[1];
        int[] screenSize = getRealScreenSize(context);
        if (screenWidth > screenHeight) {
            return screenSize[1];
        } else {
            return screenSize[0];
        }
    }

    /**
     * 获取屏幕实际分辨率大小（Activity 时取包含导航栏的实际尺寸）
     *
     * @param context
     * @return {width, height}
     */
    public static int[] getRealScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Only an Activity reads real metrics through its own window manager. Any other Context
        // falls back to its resources' display metrics, which come from a different source.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            display.getRealMetrics(displayMetrics);
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        return new int[]{widthPixels, heightPixels};
    }

    public static int getRealScreenWidth(Context context) {
        // Longer side of getRealScreenSize.
        int screenWidth = getRealScreenSize(context)[0];
        int screenHeight = getRealScreenSize(context)[1];
        int[] screenSize = getRealScreenSize(context);
        if (screenWidth > screenHeight) {
            return screenSize[0];
        } else {
            return screenSize[1];
        }
    }

    public static int getRealSizeWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        // Calls getRealSize directly rather than through reflection, then returns the larger
        // coordinate; on a tie it returns x.
        display.getRealSize(outPoint);
        if (outPoint.y <= outPoint.x) {
            return outPoint.x;
        } else {
            return outPoint.y;
        }
    }

    /**
     * 获取系统屏幕的尺寸密度
     *
     * @param context The context.
     * @return The screen density.
     */
    public static float getScreenDensity(Context context) {
        // Returns 0 instead of throwing for a null context, null resources, null metrics or any
        // exception, so the dp converters get 0 rather than a crash. Density is the dp-to-pixel
        // factor: 2.0 means 1 dp is 2 px.
        if (context == null) {
            return 0;
        }
        try {
            if (context.getResources() == null) {
                return 0;
            } else if (context.getResources().getDisplayMetrics() == null) {
                return 0;
            }
            return context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            return 0;
        }

    }

    public static int getScreenHeight(Context context) {
        // Shorter side of getScreenSize, the size its doc describes as excluding the navigation
        // bar.
        int screenWidth = getScreenSize(context)[0];
        int screenHeight = getScreenSize(context)[1];
        int[] screenSize = getScreenSize(context);
        if (screenWidth > screenHeight) {
            return screenSize[1];
        } else {
            return screenSize[0];
        }
    }

    public static int getScreenRealWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point outPoint = new Point();
        display.getRealSize(outPoint);
        // Returns x as reported, so unlike getRealSizeWidth it follows the current orientation:
        // 1920x1080 in landscape gives 1920, and the same display in portrait gives 1080.
        return outPoint.x;
    }

    /**
     * 获取屏幕分辨率大小 不包含导航栏
     *
     * @param context
     * @return {width, height}
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // An Activity reads getMetrics from its window's default display, while other contexts use
        // their resources' display metrics.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            WindowManager wm = activity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        } else {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        return new int[]{widthPixels, heightPixels};
    }

    public static int getScreenWidth(Context context) {
        // Longer side of getScreenSize.
        int screenWidth = getScreenSize(context)[0];
        int screenHeight = getScreenSize(context)[1];
        int[] screenSize = getScreenSize(context);
        if (screenWidth > screenHeight) {
            return screenSize[0];
        } else {
            return screenSize[1];
        }
    }

    /**
     * 判断是否有导航栏
     */
    public static boolean hasVirtualBar(Context ctx) {

        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();            //为获取屏幕宽、高
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            // getRealMetrics is invoked by reflection to get the full size, which is compared with
            // the display's getHeight and getWidth. Any nonzero difference on either axis counts
            // as a bar: a real height of 1920 against 1800 gives 120 and returns true. A
            // reflection failure prints a stack trace and falls through to false.
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, realDisplayMetrics);
            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;
            int displayHeight = windowManager.getDefaultDisplay().getHeight();
            int displayWidth = windowManager.getDefaultDisplay().getWidth();

            int heightDifference = realHeight - displayHeight;
            int widthDifference = realWidth - displayWidth;

            if (heightDifference != 0 || widthDifference != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cached tablet result: -1 means not yet computed, 0 means not a tablet, 1 means a tablet.
     * Because it is static, the first successful call decides it for the whole process.
     */
    private static int isPad = -1;

    public static int isPad(Context context) {
        if (isPad > -1) {
            return isPad;
        }

        // If anything throws, 0 is returned without being cached, so the flag stays -1 and the
        // next call tries again.
        try {
            // True when the configuration's screen size class is large or above.
            boolean bXLarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);

            // Compute screen size
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // Pixels divided by dots per inch give physical inches on each axis, e.g. 1200 px at
            // 200 dpi is 6 inches.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            // The diagonal follows Pythagoras, so 6 by 8 inches gives 10. A device counts as a
            // tablet if it is in the large size class or its diagonal is at least 7 inches; the
            // flag is 0 only when both tests fail.
            double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

            // Tablet devices should have a screen size of at least 7 inches
            if (!bXLarge && !(size >= 7))
                isPad = 0;
            else
                isPad = 1;

        } catch (Throwable t) {
            return 0;
        }
        return isPad;
    }

    public static boolean isSmallScreen(Context context) {
        // Uses the shorter side as height and the longer as width, so orientation does not matter.
        // The result is true only when both are under 720 and 1280: 960x540 is small, while
        // 1280x720 and 1920x1080 are not.
        int height = getScreenHeight(context);
        int width = getScreenWidth(context);
        if (height < 720 && width < 1280) {
            return true;
        }
        return false;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // Inverse of dip2px with the same add-0.5-then-truncate rounding: 31 px at density 2.0
        // gives 15.5, plus 0.5 makes 16.
        return (int) (pxValue / getScreenDensity(context) + 0.5f);
    }

    public static float sp2pxF(Context context, float spValue) {
        // scaledDensity also carries the user's font scale. The 0.5 offset is added without a
        // cast, and a null context makes scaledDensity 0, so the result is then 0.5 whatever
        // spValue is.
        float scaledDensity = context == null ? 0 : context.getResources().getDisplayMetrics().scaledDensity;
        return (spValue * scaledDensity + 0.5f);

    }

}
