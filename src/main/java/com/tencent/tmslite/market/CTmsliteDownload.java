/*
 * Exposes static entry points, called from Unity, that bind a download service and drive a package
 * download or install through one shared DownloadImp. Every service callback goes back to Unity as
 * a UnitySendMessage to the object named in s_GameObjectName. bindService must run first, because
 * it creates the DownloadImp that QueryState, Install, Download and Pause need; each of those
 * returns false or does nothing while it is null. unBindService drops the instance, so later calls
 * fail until the next bindService.
 */
package com.tencent.tmslite.market;

import android.content.ComponentName;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class CTmsliteDownload {
	
	private static final String TAG = "[SGame CTmsliteDownload]";
	
	/**
	 * Unity object that receives every message; the handler method names are fixed in the callback
	 * below.
	 */
	static String s_GameObjectName = "CTmsUpdateObserver";
	
    static DownloadImp downloadImp = null;	
    static boolean m_bUseDownLoad = false;
    
    static IDownload.TmsCallback mTmsCallback=new IDownload.TmsCallback() {
		
		@Override
		public void onServiceConnected(ComponentName componentName) {
			Log.v(TAG, "onServiceConnected::ComponentName=" + componentName);
			// The "1" payload marks a connection; failures reach Unity through HandleMsgOnError
			// instead.
			UnityPlayer.UnitySendMessage(s_GameObjectName, "HandleMsgOnBindService","1");
		}
		
		@Override
		public void onQueryState(String packetName, String versionName,
				int nStatus, float progress, long apksize, long currentSize) {
			Log.v(TAG, "onQueryState::versionName=" + versionName
					+ " state=" + nStatus + " progress=" + progress
					+ " apksize=" + apksize + " currentSize=" + currentSize);
			
			// Progress is sent as "status,percent,apksize,currentSize", with percent truncated
			// from the 0-1 fraction: status 4, progress 0.456 and sizes 1000 and 456 give
			// "4,45,1000,456".
			String strSend = nStatus + "," + (int)(progress * 100) + "," + apksize + ","+currentSize; 
			UnityPlayer.UnitySendMessage(s_GameObjectName, "HandleMsgOnTmsQueryState",strSend);
		}
		
		@Override
		public void onNoticeInstallApk(String packetName, String versionName) {
			Log.v(TAG, "onNoticeInstallApk::versionName=" + versionName);
			UnityPlayer.UnitySendMessage(s_GameObjectName, "HandleMsgOnNoticeInstallApk",versionName);
		}
		
		@Override
		public void onError(String errMsg) {
			Log.v(TAG, "onError::出错 msg=" + errMsg);
			UnityPlayer.UnitySendMessage(s_GameObjectName, "HandleMsgOnError",errMsg);
		}
		
		@Override
		public void onDownloadProcess(String packetName, String versionName,
				int nStatus, float progress, long apksize, long currentSize) {
			Log.v(TAG, "onDownloadProcess::versionName=" + versionName
					+ " state=" + nStatus + " progress=" + progress
					+ " apksize=" + apksize + " currentSize=" + currentSize);
			
			String strSend = nStatus + "," + (int)(progress * 100) + "," + apksize + ","+currentSize; 
			UnityPlayer.UnitySendMessage(s_GameObjectName, "HandleMsgOnDownloadProcess",strSend);
		}
	};
   
    public static boolean bindService() {
    
    	if(downloadImp == null)
    	    downloadImp = new DownloadImp();
    	
    	boolean result= false;
		if(downloadImp!=null){
		    // Binds with the current Unity activity; true only means binding started, and the
		    // connection itself arrives later through onServiceConnected.
		    result = downloadImp.bindService(UnityPlayer.currentActivity, mTmsCallback);
		}		
		Log.i(TAG,"bindService");  
		return result;
    }
    
   
    public static boolean unBindService() {   	
    	boolean result=false;
		if(downloadImp!=null){
		    result = downloadImp.unBindService(UnityPlayer.currentActivity);
		}
		// Cleared even when no instance existed, so the next bindService builds a fresh
		// DownloadImp.
		downloadImp=null;
		Log.i(TAG,"unBindService");
		return result;
    }
    
    public static  boolean QueryState(String packetName,String versionName) {
        
    	Log.i(TAG,"QueryState "+ packetName+ " "+ versionName);     	
    	return (downloadImp!=null)?downloadImp.queryState(packetName, versionName):false;
    	     	          
    }
    
    
    public static  boolean Install(String packetName,String versionName) {
               
    	Log.i(TAG,"Install "+ packetName+ " "+ versionName );
		return (downloadImp!=null)?downloadImp.install(packetName, versionName):false;                
    }
    
    
    public static  boolean Download(String packetName,String versionName, int timeDel) {
    	
    	Log.i(TAG,"Download "+ packetName+ " "+ versionName );
		// timeDel is the polling interval in milliseconds; DownloadImp applies it only within its
		// accepted range.
		return (downloadImp!=null)?downloadImp.download(packetName, versionName, timeDel):false;
    	
    }
    
    public static  void Pause(boolean bPause) {
        
    	Log.i(TAG,"Pause "+ bPause);
		if(downloadImp != null)
			downloadImp.pause(bPause);
              
    }
}
