/*
 * Detects screenshots by watching the internal and external MediaStore image tables. On each
 * change notification it queries the newest image and checks three things: it was added within the
 * last 25 seconds, its path differs from the last one checked, and its lowercased path contains a
 * screenshot keyword. If so, the listener gets the path. Instances come from newInstance on the
 * main thread. startListen registers two observers whose handler runs on the main looper, so
 * queries and callbacks run on the main thread. stopListen unregisters them and drops the
 * listener. A static list shared by all instances keeps a path from being reported twice.
 */
package com.zalvetra.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"InlinedApi"})

public class ScreenShotListenManager
{
    public static final String TAG = "CaptureScreen";


    private static final String[] MEDIA_PROJECTIONS;
    private static final String[] MEDIA_PROJECTIONS_API_16;
    private static final String[] KEYWORDS;
    // Static and shared by every instance; holds at most 20 paths that were already reported, and
    // checkCallback trims the oldest first.
    private static final List<String> sHasCallbackPaths = new ArrayList();
    private Context mContext;
    private OnScreenShotListener mListener;
    private long mStartListenTime;
    // Filled once by the first instance; it stays null only if getRealScreenSize returned null, in
    // which case the next instance tries again.
    private static Point sScreenRealSize;
    private MediaContentObserver mExternalObserver;
    private ContentObserver mInternalObserver;
    // Observers post onChange through this handler, so media handling runs on the main thread
    // together with start and stop, and no locking guards the shared fields.
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    // The last path seen by checkScreenShot. Repeated notifications for the same newest image are
    // rejected; it is cleared after a callback.
    String m_LastSharePath = "";

    public static void notifyMediaChanged(ScreenShotListenManager manager, Uri uri)
    {
        manager.handleMediaContentChange(uri);
    }


    // Throws on a null context; the thread check is done only in newInstance.
    private ScreenShotListenManager(Context context)
    {
        if (context == null) {
            throw new IllegalArgumentException("The context must not be null.");
        }
        this.mContext = context;

        //获取屏幕真实的分辨率
        if (sScreenRealSize == null) {
            sScreenRealSize = getRealScreenSize();
        }
    }

    public static ScreenShotListenManager newInstance(Context context) {
        assertInMainThread();
        return new ScreenShotListenManager(context);
    }


    public void setListener(OnScreenShotListener listener)
    {
        this.mListener = listener;
    }


    public void startListen()
    {
        assertInMainThread();

        // 记录开始监听的时间戳
        this.mStartListenTime = System.currentTimeMillis();

        this.mInternalObserver = new MediaContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, this.mUiHandler);

        this.mExternalObserver = new MediaContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.mUiHandler);


        // On Android 10 (Q) and later, notifyForDescendants is true, so changes to single item
        // URIs under the table also trigger onChange.
        this.mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, this.mInternalObserver);

        this.mContext.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, this.mExternalObserver);
    }

    // Each unregister has its own try, so a failure on one observer still lets the other be
    // removed. Nulling the fields makes a repeated stop skip them.
    public void stopListen()
    {
        assertInMainThread();

        if (this.mInternalObserver != null) {
            try {
                this.mContext.getContentResolver().unregisterContentObserver(this.mInternalObserver);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.mInternalObserver = null;
        }
        if (this.mExternalObserver != null) {
            try {
                this.mContext.getContentResolver().unregisterContentObserver(this.mExternalObserver);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            this.mExternalObserver = null;
        }
        this.mStartListenTime = 0L;



        this.mListener = null;
    }

    // Throws IllegalStateException off the main looper. The message includes the stack frame at
    // index 3 when the trace has at least four entries.
    private static void assertInMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            String methodMsg = null;
            if ((elements != null) && (elements.length >= 4)) {
                methodMsg = elements[3].toString();
            }
            throw new IllegalStateException("Call the method must be in main thread: " + methodMsg);
        }
    }

    // Returns true when the path was already reported. Otherwise it records the path as a side
    // effect. At 20 entries it first drops the oldest 5: with 20 stored, a new path leaves 16.
    private boolean checkCallback(String imagePath) {
        if (this.sHasCallbackPaths.contains(imagePath)) {
            return true;
        }

        if (this.sHasCallbackPaths.size() >= 20) {
            for (int i = 0; i < 5; i++) {
                this.sHasCallbackPaths.remove(0);
            }

        }

        this.sHasCallbackPaths.add(imagePath);
        return false;
    }


    // dataAdd is the number of milliseconds since the image's DATE_ADDED, and anything older than
    // 25000 ms is rejected. The age test runs before the path comparison, so a stale image never
    // replaces m_LastSharePath.
    private boolean checkScreenShot(String imagePath, long dateTaken, int width, int height, long dataAdd)
    {
        if (dataAdd > 25000)
        {
            return false;
        }


        if (!this.m_LastSharePath.equals(imagePath))
        {
            this.m_LastSharePath = imagePath;
            new StringBuilder().append("checkscreent ok:").append(imagePath);

        }
        else
            return false;


        if (TextUtils.isEmpty(imagePath)) {
            return false;
        }

        //判断图片路径是否含有指定的关键字之一， 如果有， 则认为当前截屏了


        String lowerCasePath = imagePath.toLowerCase();
        // Matches a keyword anywhere in the full path, folder names included, so any file inside a
        // folder named Screenshots is accepted.
        for (String keyWork : KEYWORDS) {
            if (lowerCasePath.contains(keyWork)) {
                return true;
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
    private Point getRealScreenSize() {
        Point screenSize = null;
        try {
            screenSize = new Point();
            WindowManager windowManager = (WindowManager)this.mContext.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealSize(screenSize);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return screenSize;
    }

    // inJustDecodeBounds reads only the header without allocating pixels. outWidth and outHeight
    // are -1 if the file cannot be decoded.
    private Point getImageSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        return new Point(options.outWidth, options.outHeight);
    }

    private void handleMediaContentChange(Uri contentUri)
    {
        Cursor cursor = null;


        try
        {
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q ){
                // On Android 10 and later, all columns are fetched, sorted newest first with no
                // row limit. Either branch reads only the first row.
                cursor = this.mContext.getContentResolver().query(contentUri, null, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
            }
            else{
                cursor = this.mContext.getContentResolver().query(contentUri, MEDIA_PROJECTIONS_API_16, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1");
            }


            if (cursor == null)
            {
                return;
            }

            if (cursor.moveToFirst())
            {
                int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);//_data
                int dateTakenColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);//datetaken
                int addTimeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED);
                int widthColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);//width
                int heightColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);//height


                String sharePath = cursor.getString(dataColumnIndex);
                long dateTaken = cursor.getLong(dateTakenColumnIndex);
                long addTime = cursor.getLong(addTimeIndex);
                // DATE_ADDED is in seconds, so it is scaled to milliseconds. Example: now =
                // 1,000,010,000 ms and addTime = 1,000,000 s give 10,000 ms, which passes the
                // 25-second test.
                long dateAdd = (System.currentTimeMillis() - addTime * 1000L);


                int width = 0;
                int height = 0;

                // getColumnIndex returns -1 for a missing column. In that case the size comes from
                // decoding the file's bounds instead.
                if ((widthColumnIndex >= 0) && (heightColumnIndex >= 0)) {
                    width = cursor.getInt(widthColumnIndex);
                    height = cursor.getInt(heightColumnIndex);
                } else {
                    Point size = getImageSize(sharePath);
                    width = size.x;
                    height = size.y;
                }

                new StringBuilder().append("handleMediaContentChange ").append(sharePath).append("  tokentime ").append(dateTaken)
                        .append(" ,add ").append(addTime * 1000L).append(", delta ").append(dateAdd).append(",cur:").append(System.currentTimeMillis());
                handleMediaRowData(sharePath, dateTaken, width, height, dateAdd);
            }



            if (null == cursor) return;
            // The finally block also closes the cursor; the isClosed check keeps it from being
            // closed twice.
            if (!cursor.isClosed()) {
                cursor.close();
            }

        }
        catch (Exception e)
        {
            // Any failure, such as a refused media query, is printed and that notification is
            // dropped.
            e.printStackTrace();
        }
        finally
        {
            if ((null != cursor) && (!cursor.isClosed()))
                cursor.close();
        }

    }

    // checkCallback runs last, so only paths that passed the other tests are recorded as reported.
    // Resetting m_LastSharePath lets a new image with the same path pass checkScreenShot again,
    // while the static list still blocks a second callback for that path.
    private void handleMediaRowData(String data, long dateTaken, int width, int height, long dataAdd)
    {
        //截屏回调
        if ((checkScreenShot(data, dateTaken, width, height, dataAdd)) && (this.mListener != null) && (!checkCallback(data))) {
            this.mListener.onShot(data);

            this.m_LastSharePath = "";//reset
        }
    }

    static
    {
        MEDIA_PROJECTIONS = new String[]{"_data", "datetaken"};
        // The column set used by the pre-Android 10 query; DATE_ADDED must be among them for the
        // age calculation.
        MEDIA_PROJECTIONS_API_16 = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.WIDTH, MediaStore.Images.ImageColumns.HEIGHT, MediaStore.Images.ImageColumns.DATE_ADDED};

        KEYWORDS = new String[]{"screenshot", "screen_shot", "screen-shot", "screen shot", "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap", "screen-cap", "screen cap", "截屏", "Screenshots", "screenshots"};
    }

    // An inner class, so each observer holds its manager. It forwards its own table URI, so each
    // observer re-queries only the table that changed.
    public class MediaContentObserver extends ContentObserver
    {
        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler)
        {
            super(handler);
            this.mContentUri = contentUri;
        }

        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            ScreenShotListenManager.notifyMediaChanged(ScreenShotListenManager.this, this.mContentUri);
        }
    }

    // onShot receives the file path read from the DATA column of the newest image.
    public static abstract interface OnScreenShotListener
    {
        public abstract void onShot(String paramString);
    }
}
