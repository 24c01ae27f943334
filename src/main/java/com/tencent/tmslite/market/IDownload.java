/*
 * Defines the contract between the Unity-facing wrapper and the download implementation: bind with
 * a TmsCallback, then query, download, pause or install a package version, with results arriving
 * asynchronously through the callback. STATE lists the state codes reported in those callbacks and
 * checked by the polling loop.
 */
package com.tencent.tmslite.market;

import android.content.ComponentName;
import android.content.Context;

public interface IDownload{
    
    /**
     * Codes arrive in the status argument of onQueryState and onDownloadProcess; only STATE_FINISH
     * and STATE_DOWNLOADING change control flow in the implementation.
     */
    public interface STATE {
        public static final int STATE_NULL        = 0;  // 默认状态
        public static final int STATE_PRE         = 1;  // 准备下载
        public static final int STATE_FINISH      = 2;  // 下载完成
        public static final int STATE_DOWNLOADING = 4;  // 正在下载
        public static final int STATE_PAUSE       = 5;  // 下载暂停
        public static final int STATE_FAILED      = 6;  // 下载失败
        public static final int STATE_INSTALL     = 7;  // 正在安装
    }
    
    public interface TmsCallback{
        public void onServiceConnected(ComponentName c);
        /**
         * Receives both connection failures and shutdown reasons, including a normal unbind.
         */
        public void onError(String errMsg);
        public void onQueryState(String packetName,  
                                 String versionName,  
                                 int nStatus,  
                                 float progress,    // 0-1  
                                 long apksize,  
                                 long currentSize);  
        /**
         * Called on each poll of an active download, while onQueryState answers a single
         * queryState call.
         */
        public void onDownloadProcess(String packetName,  
                                      String versionName,  
                                      int nStatus,  
                                      float progress,    // 0-1  
                                      long apksize,  
                                      long currentSize);  
        public void onNoticeInstallApk(String packetName, String versionName);  
    }
    
    public boolean bindService(Context context, TmsCallback callback);
    public boolean unBindService(Context context);
    
    public boolean queryState(String packetName, String versionName);
    public boolean download(String packetName, String versionName, int timeDel);
    public void pause(boolean bPause);
    public boolean install(String packetName, String versionName);

}
