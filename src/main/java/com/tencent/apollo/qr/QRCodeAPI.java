/*
 * Bridges a Unity game to QR code generation and scanning. Unity calls public methods on the
 * single instance from getInstance, and results come back as JSON strings through
 * UnityPlayer.UnitySendMessage to the ApolloQRCode object's OnGenerateQRImage or OnScanQRImage.
 * Initialize has to run first: it stores the activity, picks the image folder, creates the
 * EncodeUtil and records the launch URI; before that, generation reports code 10 and scanning
 * reports code 20. Generation encodes and writes on a new thread, then hands the result back to
 * the main looper through mHandler before calling Unity. Scanning starts CaptureActivity for a
 * result, and onActivityResult turns the returned text into the scan callback.
 */
package com.tencent.apollo.qr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tencent.apollo.qr.defines.QRResult;
import com.tencent.apollo.qr.utils.GlobalManager;
import com.tencent.apollo.qr.zxing.CaptureActivity;
import com.tencent.apollo.qr.zxing.EncodeUtil;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.json.JSONObject;

public class QRCodeAPI {
    private static final String UNITY_GAME_OBJECT = "ApolloQRCode";
    private static final int MSG_TAG = 0;
    /**
     * Request code given to startActivityForResult for CaptureActivity; onActivityResult ignores
     * results carrying any other code.
     */
    private static final int REQUEST_TAG = 9527;

    private static final String TAG = "QRCodeAPI";

    private static QRCodeAPI mInstance = null;
    private EncodeUtil  mQREncodeUtil = null;
    /**
     * Folder that generated images are written to, set by Initialize; while it is still null,
     * GenerateQRImage answers every request with code 23.
     */
    private String      mAppPath = null;
    /**
     * Launch URI that GetLaunchInfo reports; it holds "AUTOSTART" until RefreshLaunch first runs,
     * then the intent's data URI, or an empty string when the intent carries no data.
     */
    private String      mLaunchURL = "AUTOSTART";
    /**
     * Incremented by every RefreshLaunch call with a non-null intent, so Unity can compare
     * launchTag values to tell a fresh launch from one it has already read.
     */
    private int         mLaunchTag = 0;
    private Activity    mActivity = null;
    /**
     * Last millisecond value used in an image name, so each request gets a name of its own.
     */
    private long        mLastImageStamp = 0;

    /**
     * Bound to the main looper, so the Unity callback for a finished generation runs on the main
     * thread rather than on the worker thread; messages with another what or a null obj are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler     mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
            if (message.obj != null && message.what == MSG_TAG)
            {
                QRResult result = (QRResult)message.obj;
                OnGenerateQRImage(result.getTag(), result.getRetCode(), result.getImagePath());
            }
        }
    };

    /**
     * Reports code 23 at once when no folder is set; otherwise picks a unique name while holding
     * the lock, then encodes and writes the file on a new thread, so the caller returns before the
     * image exists.
     */
    private synchronized void GenerateQRImage(final int tag, final boolean bLogo, final String content, final Bitmap logo)
    {
        if (mAppPath == null)
        {
            Log.e(TAG, "[GenerateQRImage], savePath is null");
            OnGenerateQRImage(tag, 23, "");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("[GenerateQRImage] content: ");
        sb.append(content);

        // The name uses milliseconds, moved past the last one used, so every request gets a file
        // of its own.
        long stamp = System.currentTimeMillis();
        // For example, two requests in the same millisecond 1000 get QR_1000 and QR_1001, and a
        // clock that steps back still yields a number larger than the last one used.
        if (stamp <= mLastImageStamp)
        {
            stamp = mLastImageStamp + 1;
        }
        mLastImageStamp = stamp;
        final String imageName = "QR_" + String.valueOf(stamp);

        new Thread(new Runnable()
        {
            public void run()
            {
                // This path is the one reported to Unity with every result code, including
                // failures where no file was written.
                String savePath = mAppPath + "/" + imageName + ".jpg";

                boolean bRet = true;
                Bitmap bitmap = null;
                // Stays 1 when createQRCode throws or returns null; otherwise becomes 0 or 11
                // depending on whether writeToFile succeeded.
                int    retCode = 1;

                try
                {
                    bitmap = mQREncodeUtil.createQRCode(content, logo);
                }
                catch (Exception e)
                {
                    Log.e(TAG, e.toString());
                    bitmap = null;
                }

                if (bitmap != null)
                {
                    bRet = mQREncodeUtil.writeToFile(bitmap, mAppPath, imageName);
                    retCode = (bRet) ? 0 : 11;
                }

                QRResult result = new QRResult
                        (
                                tag,
                                retCode,
                                0,
                                savePath
                        );

                // The result travels through mHandler so that OnGenerateQRImage runs on the main
                // looper, not on this worker thread.
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = MSG_TAG;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Packs retCode, callbackTag and imagePath into one JSON string for Unity; if building or
     * sending it throws, the error is only logged and Unity receives no callback.
     */
    private void OnGenerateQRImage(int tag, int ret, String imagePath)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[OnGenerateQRImage] tag:");
        sb.append(tag);
        sb.append(", ret:");
        sb.append(ret);
        sb.append(", imagePath:");
        sb.append(imagePath);

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode",       ret);
            jsonObject.put("callbackTag",   tag);
            jsonObject.put("imagePath",     imagePath);

            /*
             * 注: "OnGenerateQRImage"为Unity的回调函数名称;
             * "ApolloQRCode"为Unity回调GameObject名称;
             */
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnGenerateQRImage", jsonObject.toString());
        }
        catch (Exception e)
        {
            Log.e(TAG, "[OnGenerateQRImage] JSON Exception: " + e.toString());
        }
    }

    /**
     * Works like OnGenerateQRImage, but carries the scanned text under "message"; for codes 20 and
     * 13 that text is empty.
     */
    private void OnScanQRImage(int tag,int ret,String message)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[OnScanQRImage] tag:");
        sb.append(tag);
        sb.append(", ret:");
        sb.append(ret);
        sb.append(", message:");
        sb.append(message);

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("retCode",       ret);
            jsonObject.put("callbackTag",   tag);
            jsonObject.put("message",       message);

            /*
             * 注: "OnScanQRImage"为Unity的回调函数名称;
             * "ApolloQRCode"为Unity回调GameObject名称;
             */
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnScanQRImage", jsonObject.toString());
        }
        catch (Exception e)
        {
            Log.e(TAG, "[OnGenerateQRImage] JSON Exception: " + e.toString());
        }
    }

    /**
     * Creates the instance on first use; because the method is synchronized on the class,
     * concurrent first calls still share one object.
     */
    public static synchronized QRCodeAPI getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new QRCodeAPI();
        }

        return mInstance;
    }

    /*
     * 功能：获取点击QR启动时的无参数和有参数URI信息;
     * 参数：@无;
     * 返回值：点击QR启动时的无参数和有参数URI信息及标签;
     */
    public synchronized String GetLaunchInfo()
    {
        // Stays null, and is returned as null, if building the JSON throws.
        String retInfo = null;

        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("launchTag",     mLaunchTag);
            jsonObject.put("launchUri",   mLaunchURL);

            retInfo = jsonObject.toString();
        }
        catch (Exception e)
        {
            Log.e(TAG, "[GetLaunchInfo] JSON Exception: " + e.toString());
        }

        return retInfo;
    }

    /*
     * 功能：Unity侧请求生成QR的图片并将结果返回;
     *
     * 参数：
     *    @int tag：请求的标签, 该标签会原封不动的返回在生成QR回调结果中;
     *    @String content：用户要编码的二维码内容;
     * 返回值：无；生成QR的结果信息通过OnGenerateQRImage数据通道返回;
     */
    public synchronized void GenerateQRNormalImage(int tag, String content)
    {
        // A null encoder, meaning Initialize has not run, or null content is answered with code 10
        // through the callback rather than through a return value.
        if (mQREncodeUtil==null || content==null)
        {
            Log.e(TAG, "[GenerateQRImage], mQREncodeUtil or content is null");
            OnGenerateQRImage(tag, 10, "");
        }
        else
        {
            GenerateQRImage(tag, false, content, null);
        }
    }

    /*
     * 功能：Unity侧请求生成带Logo的图片并将结果返回;
     *
     * 参数：
     *    @int tag：请求的标签, 该标签会原封不动的返回在生成QR回调结果中;
     *    @String content：用户要编码的二维码内容;
     *    @String logoFile：logo图片的地址;
     * 返回值：无；生成QR的结果信息通过OnGenerateQRImage数据通道返回;
     */
    public synchronized void GenerateQRLogoImage(int tag, String content, String logoFile)
    {
        // A null logo path, or a file that BitmapFactory.decodeFile cannot turn into a bitmap, is
        // also answered with code 10.
        if (mQREncodeUtil==null || content==null || logoFile==null)
        {
            Log.e(TAG, "[GenerateQRImage], mQREncodeUtil or content is null");
            OnGenerateQRImage(tag, 10, "");
        }
        else
        {
            Bitmap logo = BitmapFactory.decodeFile(logoFile);
            if (logo == null)
            {
                OnGenerateQRImage(tag, 10, "");
            }
            else
            {
                GenerateQRImage(tag, true, content, logo);
            }
        }
    }

    /*
     * 功能：配置输出的QR二维码图片的参数;
     *    @width：输出二维码图片的宽;
     *    @height：输出二维码图片的高;
     *    @onColor：二维码图片前景色;
     *    @offCOlor：二维码图片背景;
     * 返回值：true/false;
     */
    public synchronized boolean SetQRImageParam(int width, int height, int onColor, int offColor)
    {
        // Returns false when Initialize has not yet created the encoder; otherwise the values pass
        // straight to initData with error correction level L fixed and no range check here.
        boolean bRet = true;

        StringBuilder sb = new StringBuilder();
        sb.append("[SetQRImageParam] width: ");
        sb.append(width);
        sb.append(", height: ");
        sb.append(height);
        sb.append(", onColor: ");
        sb.append(onColor);
        sb.append(", offColor: ");
        sb.append(offColor);

        if (mQREncodeUtil == null)
        {
            Log.e(TAG, "[SetQRImageParam], mQREncodeUtil is null");
            bRet = false;
        }
        else
            mQREncodeUtil.initData(width, height, onColor, offColor, ErrorCorrectionLevel.L);

        return bRet;
    }

    /*
     * 功能：初始化SDK;
     * 参数：@Activity activity：unity的启动的activity;
     * 返回值：成功/失败;
     */
    public synchronized boolean Initialize(Activity activity)
    {
        // A null activity leaves all earlier state untouched and returns false.
        if (activity == null)
        {
            Log.e(TAG, "[Initialize] Activity is null");
            return false;
        }
        else
            mActivity = activity;

        boolean bRet = true;
        String state = null;

        try
        {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            Log.e(TAG, "[Initialize] getExternalStorageState Exception: " + e.toString());
        }

        // The external cache dir is used only when storage is mounted and the dir exists; in every
        // other case images go to the internal files dir, so mAppPath is set once this method gets
        // past the activity check.
        if (state != null && state.equals(Environment.MEDIA_MOUNTED))
        {
            File path = mActivity.getApplicationContext().getExternalCacheDir();
            if (path != null) {
                mAppPath = path.getPath();
            } else {
                mAppPath = mActivity.getApplicationContext().getFilesDir().getPath();
            }

            StringBuilder sb = new StringBuilder();
            sb.append("[Initialize] mAppPath: ");
            sb.append(mAppPath);
        }
        else
        {
            Log.e(TAG, "[Initialize] getExternalCacheDir failed");
            mAppPath = mActivity.getApplicationContext().getFilesDir().getPath();
        }

        // An encoder created by an earlier call is kept, along with any settings already applied
        // to it.
        if (mQREncodeUtil == null) {
            mQREncodeUtil = new EncodeUtil();
        }

        // The result is RefreshLaunch's, so false here means the activity returned no intent.
        bRet = RefreshLaunch(activity.getIntent());

        return bRet;
    }

    /*
     * 功能：刷新启动URI的参数
     * 参数：@Intent intent：当前的intent;
     * 返回值：是否解析成功/失败;
     */
    public synchronized boolean RefreshLaunch(Intent intent)
    {
        // Can be called again with a newer intent; each non-null call bumps mLaunchTag even when
        // the URI is unchanged, while a null intent changes nothing and returns false.
        boolean bRet = true;

        if (intent == null)
        {
            Log.e(TAG, "[RefreshLaunch] Intent is null");
            bRet = false;
        }
        else
        {
            mLaunchTag++;

            Uri uri = intent.getData();
            if (uri == null)
                mLaunchURL = "";
            else
                mLaunchURL = uri.toString();
        }

        return bRet;
    }

    /*
     * 功能：打开二维码扫描界面
     *
     * 参数：@int tag：请求的标签, 该标签会原封不动的返回在扫描二维码回调结果中;
     * 返回值：无;
     */
    public synchronized void ScanQRImage(int tag)
    {
        // Camera permission is only checked here and never requested: without it Unity gets code
        // 13 at once, and without an activity it gets code 20.
        int ret = 0;

        if(mActivity == null)
        {
            ret = 20;
            OnScanQRImage(tag, ret, "");

            return;
        }

        if(ContextCompat.checkSelfPermission(mActivity.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            Log.e(TAG, "getDeviceID, Permission Denied. " );
            ret = 13;
            OnScanQRImage(tag,ret,"");

            return;
        }

        Intent intent=new Intent(mActivity,CaptureActivity.class);
        // onActivityResult reads the tag back from the result intent's "tag" extra, falling back
        // to -1 when it is absent.
        intent.putExtra("tag",tag);

        mActivity.startActivityForResult(intent, REQUEST_TAG);
    }

    /*
     * 功能：设置扫描二维码界面中的图片
     * 参数：
     *    @String imagePath：图片的路径;
     * 返回值：无;
     */
    public void setImageName(String imagePath)
    {
        // These setters store scan screen images, texts and colors on GlobalManager.self() rather
        // than on this instance, and unlike the methods above they are not synchronized.
        GlobalManager.self().setImageName(imagePath);
    }

    /*
     * 功能：设置扫描二维码界面中的文字
     * 参数：
     *    @String tips：第一个文字的内容;
     * 返回值：无;
     */
    public void setScanText1(String tips)
    {
        GlobalManager.self().setScanText1(tips);
    }

    /*
     * 功能：设置扫描二维码界面中的文字
     * 参数：
     *    @String tips：第二个文字的内容;
     * 返回值：无;
     */
    public void setScanText2(String tips)
    {
        GlobalManager.self().setScanText2(tips);
    }

    /*
     * 功能：设置扫描二维码界面中的文字颜色
     * 参数：
     *    @String color：第一个文字的颜色;
     * 返回值：无;
     */
    public void setTextColor1(String color)
    {
        GlobalManager.self().setTextColor1(color);
    }

    /*
     * 功能：设置扫描二维码界面中的文字颜色
     * 参数：
     *    @String color：第二个文字的颜色;
     * 返回值：无;
     */
    public void setTextColor2(String color)
    {
        GlobalManager.self().setTextColor2(color);
    }

     /*
     * 功能：设置扫描二维码界面中的按键
     * 参数：
     *    @String imagePath：图片的路径;
     * 返回值：无;
     */
    public void setBackImageName(String imagePath)
    {
        GlobalManager.self().setBackImageName(imagePath);
    }

    //解码结束后回调
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results arrive at the host activity's onActivityResult, which has to pass them here;
        // only REQUEST_TAG with RESULT_OK reaches Unity, so a cancelled scan produces no
        // OnScanQRImage callback.
        switch (requestCode){
            case REQUEST_TAG:
            {
                if (resultCode == Activity.RESULT_OK){
                    String content = data.getExtras().getString("result");
                    int tag = data.getIntExtra("tag",-1);
                    OnScanQRImage(tag, 0, content);
                }
                break;
            }
            default:break;
        }
    }
}
