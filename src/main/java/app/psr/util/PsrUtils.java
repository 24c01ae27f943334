/*
 * Static helpers for an Android app that hosts a Unity player. They look up resources by name,
 * including styleable arrays and attribute indexes read by reflection from an R$styleable class,
 * and check permissions and the overlay app-op. They also find the UnityPlayer view's system UI
 * flags, open package-prefixed SharedPreferences, copy images and videos into the public gallery,
 * and report free storage and screen size. The two gallery savers both run a free-space check
 * through getAvailableStorageBytes and then write the chosen album into the static albumName field
 * before building destination paths from it. getStyleableInt and getStyleableArray both find their
 * class through getStyleableClass.
 */
package app.psr.util;

import psr.sdk.record.core.util.FileCopyUtil;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;
import com.rallaria.pandora.srp.R;
import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;

/**
 * Every member is static; the only mutable state is the two public static fields below, shared by
 * all callers.
 */
public class PsrUtils {
    /**
     * Nothing in this class assigns this field, so getAppContext returns whatever a caller last
     * stored there, or null if nothing was stored.
     */
    public static Context appContext;
    /**
     * Album name from the most recent saveImageToGallery or saveVideoToGallery call, after an
     * empty argument has been replaced by the default resource string; both methods overwrite it,
     * so the latest call wins.
     */
    public static String albumName;

    public static Context getAppContext() {
        return appContext;
    }

    // 获取资源id
    public static int getIdResourceId(Context context, String id) {
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(id,"id", context.getPackageName());
    }

    // 获取resource.R.styleable
    public static Class getStyleableClass(Context context) {
        // Tries the app's generated R$styleable, named from the context's package, first and falls
        // back to this library's compiled R.styleable; null comes back only when both attempts
        // throw, and errors are printed rather than rethrown.
        Class class_styleable = null;
        try {
            // Class.forName throws when no class with this name exists, which lands in the catch
            // and sends the lookup to the fallback below.
            Class class_R = Class.forName(context.getPackageName() + ".R$styleable");
            class_styleable = class_R;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (class_styleable != null) {
            return class_styleable;
        } else {
            try {
                // Reading a field of R.styleable inside the try makes a missing fallback class or
                // field fail here, where the catch can handle it.
                int[] src = R.styleable.ActionBar;
                return R.styleable.class;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return class_styleable;
    }

    // 获取drawable的id
    public static int getDrawableResId(Context context, String drawableName) {
        // Same lookup as getIdResourceId but under the "drawable" type; 0 for a null context or an
        // unknown name.
        if (context == null) {
            return 0;
        }
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    // 获取字符串的资源
    public static String getStringResource(Context context, String name) {
        int resId = 0;
        // A null context leaves resId at 0, and the ternary below then returns null without
        // touching the context; the same null comes back for a name with no string resource.
        if(context == null) {
            resId = 0;
        } else {
            Resources resources = context.getResources();
            resId = resources.getIdentifier(name, "string", context.getPackageName());
        }

        return resId == 0 ? null : context.getResources().getString(resId);
    }

    // 获取styleable int值
    public static int getStyleableInt(Context context, String styleableName, String attrName) {
        context.getPackageName();
        // Attribute index fields are named styleable, underscore, attribute; for example,
        // styleableName "ActionBar" and attrName "height" look for the field ActionBar_height.
        String name = styleableName + "_" + attrName;
        try {
            Class<?> class_styleable = getStyleableClass(context);
            if (class_styleable != null) {
                // Linear scan of public fields by exact name; the first match is read as a static
                // field with a null receiver and unboxed. No match, no class or any reflection
                // error gives 0, which is also a valid index value.
                for (Field field : class_styleable.getFields()) {
                    if (field.getName().equals(name)) {
                        return (Integer) field.get(null);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    // 是否有权限
    public static boolean hasPermission(Context context, String permission) {
        if (permission == null) {
            // A null permission is rejected with IllegalArgumentException instead of being passed
            // to checkPermission.
            throw new IllegalArgumentException("permission is null");
        } else {
            int perm = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            // The check is made for this process's own pid and uid.
            return perm == PackageManager.PERMISSION_GRANTED;
        }
    }

    // 获取styleable的arrary
    public static int[] getStyleableArray(Context context, String name) {

        try {
            Class<?> class_styleable = getStyleableClass(context);
            if (class_styleable != null) {
                // Same name scan as getStyleableInt, but the field holds the attribute id array
                // for a whole styleable, for example "ActionBar"; null when nothing matches or
                // reflection fails.
                for (Field field : class_styleable.getFields()) {
                    if (field.getName().equals(name)) {
                        return (int[]) field.get(null);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    // Searches the view tree for the UnityPlayer view and returns its system UI visibility
    public static int getUnityPlayerSystemUiVisibility(View parent, int defSystemUiVisibility) {

        // Depth-first search of the view tree. defSystemUiVisibility is both the fallback result
        // and a "nothing found" marker: a value of 0 or equal to it counts as no answer.
        if (parent == null) {
            return defSystemUiVisibility;
        }

        // Only check parent ViewGroup
        if (parent instanceof ViewGroup) {

            ViewGroup parentGroup = (ViewGroup)parent;

            // Check childrens
            for(int i=0; i< parentGroup.getChildCount(); ++i) {
                View childView = parentGroup.getChildAt(i);
                try {
                    Activity activity = UnityPlayer.currentActivity;
                    // For the UnityPlayer view the window-level flags win unless they are 0 or
                    // equal to the default, in which case the view's own flags are returned. With
                    // default 5, window flags 5 and view flags 2, the result is 2; with window
                    // flags 7 it is 7.
                    if (UnityPlayer.class.isInstance(childView)) {
                        int windowSystemUiVisibility = childView.getWindowSystemUiVisibility();
                        if (windowSystemUiVisibility == 0 || windowSystemUiVisibility == defSystemUiVisibility) {
                            return childView.getSystemUiVisibility();
                        } else {
                            return windowSystemUiVisibility;
                        }
                    }

                } catch (Exception e) {
                    // Any exception while inspecting a child ends the whole search with the
                    // default, without trying later siblings.
                    LogUtil.i("PSR FloatPanelUtil", "getUnityPlayerSystemUiVisibility Exception:" + e.getMessage());
                    return defSystemUiVisibility;
                }

                // Children that are not the UnityPlayer view are searched recursively; a subtree
                // answering 0 or the default lets the loop go on to the next sibling, otherwise
                // its value is returned at once.
                int SystemUiVisibility = getUnityPlayerSystemUiVisibility(childView, defSystemUiVisibility);
                if (SystemUiVisibility == 0 || SystemUiVisibility == defSystemUiVisibility) {
                    continue;
                } else {
                    return SystemUiVisibility;
                }

            }
        }

        // Reached for a view that is not a ViewGroup, for an empty group, or when no subtree
        // produced a usable value.
        return defSystemUiVisibility;
    }

    public static SharedPreferences getCachePreferences(Context context) {
        // "cache" becomes the preferences file named <package>_global_cache.
        return getGlobalPreferences(context, "cache");
    }

    public static SharedPreferences getGlobalPreferences(Context context, String tag) {
        // An empty tag falls back to "preference"; a null tag throws NullPointerException at this
        // call.
        if (tag.length() == 0) {
            tag = "preference";
        }

        // Each separator is replaced so the tag stays one file name; with "/" as the separator,
        // "a/b" becomes "a%2Fb".
        tag = tag.replaceAll(File.separator, "%2F");
        // With package pkg.name and tag "x" the file is pkg.name_global_x, and MODE_PRIVATE limits
        // it to this app.
        tag = context.getPackageName() + "_global_" + tag;
        return context.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    /**
     * Returns true only when isMiuiRom holds, ro.miui.ui.version.code reads 6 or more, and the
     * reflective checkOp call either answers something other than MODE_ALLOWED or throws one of
     * the four caught reflection exceptions. Every other case returns false.
     */
    public static boolean lacksOverlayPermission(Context context) {
        boolean hasPermission = true;
        if (isMiuiRom()) { // 是小米手机
            BufferedReader bufferedReader = null;

            int versionCode = 0;

            try {
                // The property is read through the getprop shell command; an IOException, a
                // missing line or a non-numeric value (Integer.valueOf on null also throws
                // NumberFormatException) leaves versionCode at 0, which skips the check below.
                Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.code");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"), 1024);
                versionCode = Integer.valueOf(bufferedReader.readLine());
                bufferedReader.close();

            } catch (IOException | NumberFormatException e) {
                LogUtil.e("PSR FloatPanelUtil","Unable to read sysprop " + "ro.miui.ui.version.code",e);
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ex) {
                        LogUtil.e("PSR FloatPanelUtil","Exception while closing InputStream",ex);
                    }
                }
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ex) {
                        LogUtil.e("PSR FloatPanelUtil","Exception while closing InputStream",ex);
                    }
                }
            }


            // Versions below 6 keep hasPermission true and so report no missing permission.
            if (versionCode >= 6) {
                int op = 24;
                // Cleared before the lookup so that a caught reflection failure counts as not
                // granted.
                hasPermission = false;

                Object systemService = context.getSystemService(Context.APP_OPS_SERVICE);
                Class clazz = systemService.getClass();

                try {
                    Class[] typArgs = new Class[3];
                    typArgs[0] = int.class;
                    typArgs[1] = int.class;
                    typArgs[2] = String.class;
                    // getDeclaredMethod searches only the runtime class of the AppOps service
                    // object for checkOp(int, int, String), not its superclasses.
                    Method method = clazz.getDeclaredMethod("checkOp", typArgs);

                    // Outside an incoming binder call, Binder.getCallingUid() returns this
                    // process's own uid; the package passed is the application context's.
                    int mode = (Integer) method.invoke(systemService, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                    hasPermission = mode == AppOpsManager.MODE_ALLOWED;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                LogUtil.i("PSR FloatPanelUtil","小米手机是否有OP_SYSTEM_ALERT_WINDOW悬浮窗权限" + hasPermission);
            }
        }

        return !hasPermission;
    }

    /**
     * Runs getprop for ro.miui.ui.version.name on each call and reports true when its first output
     * line is non-empty; an IOException or an empty or missing line gives false.
     */
    public static boolean isMiuiRom() {
        BufferedReader bufferedReader = null;
        boolean result = false;

        try {
            Process process = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "utf-8"), 1024);
            String line = bufferedReader.readLine();
            bufferedReader.close();

            result = !TextUtils.isEmpty(line);
        } catch (IOException e) {
            LogUtil.e("PSR FloatPanelUtil", "Unable to read sysprop " + "ro.miui.ui.version.name", e);
            result = false;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    LogUtil.e("PSR FloatPanelUtil", "Exception while closing InputStream", ex);
                }
            }
        }

        return result;
    }

    public static void saveImageToGallery(Context context, String srcFileName, String albumName, MediaScannerConnection.OnScanCompletedListener listener) {
        // Copies an image into the public DCIM/<album> location and reports through
        // listener.onScanCompleted on each path that returns normally. The first argument is
        // srcFileName or an error text; the uri is null on every failure, and on success it is
        // whatever insert returned. A null listener throws on the first report.
        if (srcFileName == null || srcFileName.length() == 0) {
            listener.onScanCompleted("file src error", null);
            return;
        }

        File srcFile = new File(srcFileName);
        // A missing source file or unmounted external storage is reported with the source path
        // itself and a null uri, not an error text.
        if (!srcFile.exists() || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            listener.onScanCompleted(srcFileName, null);
            return;
        }

        // The copy is refused only when the file is larger than the free bytes: a 5,000,000-byte
        // file with 4,000,000 free gives 1,000,000 > 0. A failed storage query returns -1, which
        // makes this positive for every file, even an empty one.
        long diskFull = srcFile.length() - getAvailableStorageBytes();
        if (diskFull > 0) {
            listener.onScanCompleted("disk full error", null);
            return;
        }

        // An empty album name is replaced by the psr_default_album_name string, or stays empty if
        // that resource is absent, which puts the image directly in DCIM. A null albumName throws
        // here.
        if(albumName.isEmpty()) {
            String albumNameStr = "";
            int albumNameStrId = context.getResources().getIdentifier("psr_default_album_name",
                    "string", context.getPackageName());
            if(albumNameStrId > 0) {
                albumNameStr = context.getResources().getString(albumNameStrId);
            }

            albumName = albumNameStr;
        }

        // The destination paths below read this static field, not the parameter.
        PsrUtils.albumName = albumName;

        Uri uri = null;
        // Below Android 10 (Q) the file is copied by direct file access and then registered. From
        // Q on it is streamed into a MediaStore row through the content resolver.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File destDir = new File(pictureDir, PsrUtils.albumName);
            
            if(!destDir.exists()) {
                // A failed mkdirs is only logged; the copy is still attempted.
                boolean success = destDir.mkdirs();
                if(!success) {
                    LogUtil.e("PSR GalleryUtils", "can create dest dir while move");
                }
            }
            
            try {
                File destFile = new File(destDir, srcFile.getName());
                FileCopyUtil.copyFile(
                        srcFile.getAbsolutePath(),
                        destFile.getAbsolutePath(),
                        true);
                
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, destFile.getName());
                values.put(MediaStore.Images.Media.TITLE, destFile.getName());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
                values.put(MediaStore.Images.Media.DATA, destFile.getAbsolutePath());

                ContentResolver contentResolver = context.getContentResolver();
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                String filePaths[] = new String[]{destFile.getAbsolutePath()};
                MediaScannerConnection.scanFile(context, filePaths, null, null);

            } catch (IOException e) {
                listener.onScanCompleted("copy file error : " + e.getMessage(), null);
                return;
            }
            listener.onScanCompleted(srcFileName, uri);
            return;
        } else {

            // The row is inserted first with IS_PENDING 1 under RELATIVE_PATH DCIM/<album>. The
            // bytes are then written through the row's output stream, and IS_PENDING is set to 0
            // afterwards to publish the image.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, srcFile.getName());
            values.put(MediaStore.Images.Media.TITLE, srcFile.getName());

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(srcFile.getName().toLowerCase()));
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType != null ? mimeType : "image/*");

            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + PsrUtils.albumName);
            values.put(MediaStore.Images.Media.IS_PENDING, 1);

            ContentResolver contentResolver = context.getContentResolver();
            uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            BufferedInputStream bis = null;
            OutputStream outputStream = null;

            // An exception in the copy is reported to the listener with a null uri. Otherwise the
            // listener below gets srcFileName and whatever uri insert returned.
            try {
                bis = new BufferedInputStream(new FileInputStream(srcFile));
                // When insert returned null, no output stream is opened and no bytes are copied.
                if (uri != null) {
                    outputStream = contentResolver.openOutputStream(uri);
                }

                if (outputStream != null) {
                    // Copies in 4096-byte chunks until read returns -1, writing only the len bytes
                    // each read filled.
                    byte[] buf = new byte[1024 * 4];
                    int len;
                    while ((len = bis.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();
                }

                bis.close();

                // Clearing the reused values makes the update change only IS_PENDING, leaving
                // name, type and path as inserted.
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                contentResolver.update(uri, values, null, null);

            } catch (Exception e) {
                listener.onScanCompleted("copy file error : " + e.getMessage(), null);
                return;
            } finally {
                // Closing in finally also covers the exception paths; errors from close are
                // ignored.
                try {
                    if (bis != null) bis.close();
                    if (outputStream != null) outputStream.close();
                } catch (Exception e) {
                }
            }

            listener.onScanCompleted(srcFileName, uri);
        }
    }

    public static void saveVideoToGallery(Context context, String srcFileName, String albumName, MediaScannerConnection.OnScanCompletedListener listener) {
        if (srcFileName == null || srcFileName.length() == 0) {
            listener.onScanCompleted("file src error", null);
            return;
        }

        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            listener.onScanCompleted(srcFileName, null);
            return;
        }

        // 估计磁盘空间
        long diskFull = srcFile.length() - getAvailableStorageBytes();
        // Same rule as for images: a -1 from a failed storage query makes this positive for every
        // file.
        if (diskFull > 0) {
            listener.onScanCompleted("disk full error", null);
            return;
        }

        if(albumName.isEmpty()) {
            String albumNameStr = "";
            int albumNameStrId = context.getResources().getIdentifier("psr_default_album_name",
                    "string", context.getPackageName());
            if(albumNameStrId > 0) {
                albumNameStr = context.getResources().getString(albumNameStrId);
            }

            albumName = albumNameStr;
        }

        // Overwrites the album name shared with saveImageToGallery.
        PsrUtils.albumName = albumName;

        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below Q the copy goes under the public Movies directory; the media scanner runs
            // without a callback, and the listener is called right away.
            File videoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            File destDir = new File(videoDir, PsrUtils.albumName);

            if (!destDir.exists()) {
                boolean success = destDir.mkdirs();
                if (!success) {
                    LogUtil.e("PSR GalleryUtils", "can create dest dir while move");
                }
            }

            try {

                File destFile = new File(destDir, srcFile.getName());
                FileCopyUtil.copyFile(
                        srcFile.getAbsolutePath(),
                        destFile.getAbsolutePath(),
                        true);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DISPLAY_NAME, destFile.getName());
                values.put(MediaStore.Video.Media.TITLE, destFile.getName());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/*");
                values.put(MediaStore.Video.Media.DATA, destFile.getAbsolutePath());

                ContentResolver contentResolver = context.getContentResolver();
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                String filePaths[] = new String[]{destFile.getAbsolutePath()};
                MediaScannerConnection.scanFile(context, filePaths, null, null);

            } catch (IOException e) {
                listener.onScanCompleted("copy file error : " + e.getMessage(), null);
                return;
            }
            listener.onScanCompleted(srcFileName, uri);
            return;
        } else {

            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, srcFile.getName());
            values.put(MediaStore.Video.Media.TITLE, srcFile.getName());

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(srcFile.getName().toLowerCase()));
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType != null ? mimeType : "video/mp4");

            // The relative path is built with a literal "/", so album "Clips" gives
            // "Movies/Clips"; an empty album gives "Movies/".
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies" + "/" + PsrUtils.albumName);
            values.put(MediaStore.Video.Media.IS_PENDING, 1);

            ContentResolver contentResolver = context.getContentResolver();
            uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            BufferedInputStream bis = null;
            OutputStream outputStream = null;

            try {
                bis = new BufferedInputStream(new FileInputStream(srcFile));
                if (uri != null) {
                    outputStream = contentResolver.openOutputStream(uri);
                }

                if (outputStream != null) {
                    byte[] buf = new byte[1024 * 4];
                    int len;
                    while ((len = bis.read(buf)) != -1) {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();
                    outputStream.close();
                }

                bis.close();

                values.clear();
                // Publishes the row by clearing IS_PENDING, as in the image path.
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                contentResolver.update(uri, values, null, null);

            } catch (Exception e) {
                listener.onScanCompleted("copy file error : " + e.getMessage(), null);
                return;
            } finally {
                try {
                    if (bis != null) bis.close();
                    if (outputStream != null) outputStream.close();
                } catch (Exception e) {
                }
            }

            listener.onScanCompleted(srcFileName, uri);
        }
    }

    public static double getAvailableStorageMb() {
        // Divides bytes by 1,048,576 and rounds half up to two decimals: 1,572,864 bytes gives
        // 1.5, and 1,000,000 bytes gives 0.953… and then 0.95. A failed query's -1 rounds to 0.0.
        long nativeSize = getAvailableStorageBytes();
        BigDecimal dec = new BigDecimal(nativeSize / (1024 * 1024.0));
        return dec.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static long getAvailableStorageBytes() {
        // Stays -1 when StatFs cannot be created or queried for the external storage path.
        long sdcardSize = -1;

        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blocks = fs.getAvailableBlocks();
            // Block size is widened to long before multiplying: 4096-byte blocks times 1,000,000
            // available blocks give 4,096,000,000 bytes, beyond the int range.
            sdcardSize = ((long) fs.getBlockSize()) * blocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sdcardSize;
    }

    public static String getFilePathFromUri(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Only the DATA column is requested, and it is read from the first row. Null comes back
        // when the query gives no cursor or no rows, and a result without that column throws
        // IllegalArgumentException from getColumnIndexOrThrow. The cursor is closed in finally on
        // every path, including the early return.
        String projection[] = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    public static Point getScreenSize(Context context) {
        // Prefers the default display's real metrics, which count the full display including
        // system bars; without a WindowManager it falls back to the resources' display metrics,
        // which can report a smaller area.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            return new Point(metrics.widthPixels, metrics.heightPixels);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            return new Point(width, height);
        }
    }



}
