/*
 * Talks to a bound remote service, sending query and install requests as Bundles through
 * sendTmsCallback and turning the asynchronous replies into TmsCallback events. Until the
 * connection sets mService, queryState, download and install return false. nativeQuery and
 * nativeInstall block on a CountDownLatch for a bounded number of seconds, except nativeQuery with
 * no wait, which returns at once and reports by callback. A successful download starts this object
 * as a thread that polls progress every mInterval milliseconds until the download finishes, fails
 * too often, or exit clears mRunning.
 */
package com.tencent.tmslite.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmsecurelite.base.ITmsConnection;
import com.tencent.tmsecurelite.base.TmsCallbackExStub;
import com.tencent.tmsecurelite.commom.ServiceManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DownloadImp implements IDownload, Runnable{
    private String TAG = "[SGame DownloadImp]";
    private ITmsConnection mService;
    private String mPkgName = null;
    private String mAppVersion = null;
    /**
     * mRunning keeps at most one polling thread alive and is cleared by exit or a finished
     * download; mPause makes the loop skip queries while it still sleeps.
     */
    private AtomicBoolean mRunning = new AtomicBoolean(false);
    private AtomicBoolean mPause = new AtomicBoolean(false);
    private Thread mThread = null;
    private TmsCallback mCallback = null;
    /**
     * Sleep between polls in milliseconds; download replaces it only with a value strictly between
     * 200 and 5000.
     */
    private long mInterval = 500;
    /**
     * Counts consecutive polls that returned no state or a state other than downloading; run gives
     * up once it exceeds MAX_FAILED_TRY_TIME, that is on the seventh.
     */
    private int mFailedTimes = 0;
    private static final int MAX_FAILED_TRY_TIME = 6;
    /**
     * Set once bindService succeeds and cleared only by exit when it is given a context; both the
     * watchdog and exit check it.
     */
    private volatile boolean mBound = false;

    @Override
    public boolean bindService(final Context context, TmsCallback callback){
        if(callback == null){
            Log.e(TAG,"bindservice::callback == null");
            return false;
        }
        // Stored before binding because the connection callbacks read it.
        mCallback = callback;
        boolean bindServiceFlag = context.bindService(ServiceManager.getTmsIntent(14),   
        		mConnection, Context.BIND_AUTO_CREATE);  
        Log.v(TAG,"bindService::" + bindServiceFlag);
        if(bindServiceFlag){
            mBound = true;
            // Report a failure if the service has not connected within 8 seconds
            new Thread(new Runnable() {
                
                @Override
                public void run() {
                    try {
                        Thread.sleep(8 * 1000);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                     
                    // Reports only when still bound and no service has arrived, so an unbind or a
                    // completed connection within the 8 seconds suppresses the error.
                    if(mBound && mService == null && mCallback != null){
                        mCallback.onError("bindeFaided");
                        Log.v(TAG,"mCallback::onError::bindeFaided");
                    }
                }
            }).start();
        }
        return bindServiceFlag;
    }
    
    @Override
    public boolean unBindService(Context context){
        Log.v(TAG,"unBindService");
        if(context == null){
            return false;
        }
        // exit unbinds, stops polling and also reports the reason through onError, so Unity
        // receives HandleMsgOnError with "unBindService" on every normal unbind.
        exit(context, "unBindService");
        return true;
    }
    
    /**
     * Shared shutdown path for unbinding, disconnection and too many failed polls. It unbinds only
     * when bound and given a context; with a null context it only stops polling and reports the
     * error.
     */
    private void exit(Context context, String reason){
        Log.v(TAG,"exit");
        if(mBound && context != null){
            context.unbindService(mConnection);
            mBound = false;
            mService = null;
        }
        mRunning.set(false);
        if(mCallback != null){
            mCallback.onError(reason);
        }
        Log.v(TAG,"mCallback::onError::" + reason);
    }
    
    private ServiceConnection mConnection = new ServiceConnection() {  
        public void onServiceDisconnected(ComponentName name) {  
            Log.v(TAG,"onServiceDisconnected");  
            mService = null;  
            exit(null, "onServiceDisconnected");
        }  
  
        public void onServiceConnected(ComponentName name, IBinder service) {  
            try {
				// If the conversion throws, mService stays null, yet onServiceConnected is still
				// reported.
				mService = (ITmsConnection) ServiceManager.getTmsConnection(service);
			} catch (Throwable e) {
				e.printStackTrace();
			}  
            Log.v(TAG,"onServiceConnected");  
            if(mCallback != null){
                mCallback.onServiceConnected(name);
            }
            Log.v(TAG,"mCallback::onServiceConnected::");
        }  
    }; 
    
    @Override
    public boolean queryState(String pkgName, String appVersion) {
    	Log.v(TAG,"queryState::pkgName=" + pkgName + " appVersion=" + appVersion);
        if(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(appVersion)){
            return false;    
        }
        if(mService == null){
            return false;
        }
        // Uses no wait, so nativeQuery returns an empty Dstate as soon as the request is accepted
        // and the real state arrives later through onQueryState; true means the request was sent,
        // not that a state was found.
        Dstate dstate = nativeQuery(pkgName, appVersion, null, 0);
    	Log.v(TAG,"queryState::" + "pkgName=" + pkgName + " verName=" + appVersion
    			+ " dstate=" + dstate );
        if(dstate != null){
            return true;
        }
        return false;
    }
    
    /**
     * Sends a state query for one package version and returns the Dstate from the reply. With
     * waitSecond above zero it waits up to that many seconds and returns null on timeout, on a
     * failed send, or on a reply with no data or a non-zero ret_result. With zero or less it
     * returns an empty Dstate once the send returns 0 and leaves the answer to onQueryState.
     */
    public Dstate nativeQuery(final String pkgName, final String appVersion, 
            String transValue, final int waitSecond){
    	Log.v(TAG,"nativeQuery::" + "pkgName=" + pkgName + " appVersion=" + appVersion);
        if(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(appVersion)){
            return null;    
        }
        if(mService == null){
            return null;
        }  
        
        final CountDownLatch latch = new CountDownLatch(1);  
        final AtomicReference<Dstate> result = new AtomicReference<Dstate>();
        
    	// Stays -99 if sending throws, so neither the wait nor the empty-result branch runs and
    	// null is returned.
    	int ret = -99;
    	TmsCallbackExStub callback;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("key_pkg_name", pkgName);
            bundle.putString("key_ver_name", appVersion);
            bundle.putString("key_trans_value", transValue);
            
            ret = mService.sendTmsCallback(917505, bundle, 
            		callback = new TmsCallbackExStub(){
							public void onCallback(android.os.Message msg)
									throws RemoteException {
								Log.v(TAG,"nativeQuery::onCallback::");
								Bundle data = msg.getData();  
	                            if(data == null){
	                                // Callback events are raised only in the no-wait mode;
	                                // blocking callers read the returned Dstate instead, so the
	                                // same reply is not reported twice.
	                                if(waitSecond <= 0 && mCallback != null){
	                                    mCallback.onQueryState(pkgName, appVersion, STATE.STATE_NULL, 0, 0, 0);
	                                    Log.v(TAG,"mCallback::onQueryState::" + pkgName 
	    	                                   + " " + appVersion + " " + STATE.STATE_NULL);
	                                }
	                                Log.e(TAG,"nativeQuery::onCallback::error!!! data == null");
	                                latch.countDown();
	                                return;
	                            }	                            
	                            int tmsErr = data.getInt("ret_result");  
	                            if (tmsErr != 0) {  
	                                if(waitSecond <= 0 && mCallback != null){
	                                    mCallback.onQueryState(pkgName, appVersion, STATE.STATE_NULL, 0, 0, 0);
	                                    Log.v(TAG,"mCallback::onQueryState::" + pkgName 
	                                           + " " + appVersion + " " + STATE.STATE_NULL);
	                                }
	                                Log.e(TAG,"nativeQuery::onCallback::error!!! tmsErr != ErrorCode.ERR_NONE" );
	                                latch.countDown();
	                                return;
	                            }
	                            
	                            Dstate dstate = new Dstate();
	                            dstate.state = data.getInt("key_download_state"); //STATE 
	                            dstate.pkgName = data.getString("key_pkg_name"); // String pkgName 
	                            dstate.versionCode = data.getInt("key_ver_code"); // int versionCode 
	                            dstate.appVersion = data.getString("key_ver_name");// String appVersion 
	                            dstate.size = data.getLong("key_apk_size"); // long apksize 
	                            dstate.currentSize = data.getLong("key_current_size"); // long currenSize 
	                            dstate.progress = data.getFloat("key_progress");  
	                            dstate.customKey = data.getString("key_trans_value");
	                            
	                            Log.v(TAG,"nativeQuery::onCallback::" + "dstate=" + dstate);
	                            
		                        if(waitSecond <= 0 && mCallback != null){
		                           mCallback.onQueryState(pkgName, appVersion,
	                                        dstate.state, dstate.progress, dstate.size, dstate.currentSize);
	                                Log.v(TAG,"mCallback::onQueryState::" + pkgName 
		                                   + " " + appVersion + " " + dstate.state 
		                                   + " " + dstate.progress + " " + dstate.size 
		                                   + " " + dstate.currentSize);
	                            }
	                                                        
	                            // Set before countDown so a waiting caller sees the state as soon
	                            // as the latch opens.
	                            result.set(dstate);	                            
	                            latch.countDown();
							}
					});
        } catch (Throwable e){
            e.printStackTrace();  
        }
    	if(ret == 0){
    	    if(waitSecond > 0){
        	    try {
        	        // The boolean from await is ignored; on timeout result is still null, which
        	        // callers treat as a failed query.
        	        latch.await(waitSecond, TimeUnit.SECONDS);
                } catch (Throwable e) {
                    e.printStackTrace();
                }		    
    	    }else{
    	        // In no-wait mode this non-null Dstate only marks that the request was accepted;
    	        // all of its fields keep their defaults.
    	        result.set(new Dstate());
    	    }
    	}
    	Log.v(TAG,"nativeQuery::" + "pkgName=" + pkgName + " verName=" + appVersion
    			+ " ret=" + ret);
    	
    	return result.get();
    }
    
    @Override
    public boolean install(String pkgName, String appVersion) {
    	Log.v(TAG,"install::pkgName=" + pkgName + " appVersion=" + appVersion);
        if(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(appVersion)){
            return false;    
        }
        if(mService == null){
            return false;
        }
        boolean ret = nativeInstall(pkgName, appVersion, false, 2);
    	Log.v(TAG,"install::pkgName=" + pkgName + " appVersion=" + appVersion
    			+ " ret=" + ret);
        return ret;
    }
    
    @Override
    public boolean download(String pkgName, String appVersion, int timeDel){
    	Log.v(TAG,"download::pkgName=" + pkgName + " appVersion=" + appVersion);
        if(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(appVersion)){
            return false;    
        }
        if(mService == null){
            return false;
        }
        // Both bounds are exclusive: 200 or 5000 keeps the previous interval, while 1000 sets a
        // one-second poll.
        if(timeDel > 200 && timeDel < 5000){
            mInterval = timeDel;
        }
        // Remembered for the polling thread and for pause, which both query this package and
        // version.
        mPkgName = pkgName;
        mAppVersion = appVersion;
        
        if(mCallback != null){
           // First checks whether the package is already downloaded; if so, it reports progress
           // and asks for install without sending a download request or starting a thread. A query
           // that times out after 2 seconds falls through to the download request.
           Dstate dstate = nativeQuery(pkgName, appVersion, null, 2);
           if(dstate != null && dstate.state == STATE.STATE_FINISH){
               Log.v(TAG,"download::pkgName=" + pkgName + " appVersion=" + appVersion
            		   + " dstate.state == SDKMarketConst.STATE.STATE_FINISH");
               mCallback.onDownloadProcess(mPkgName, mAppVersion,
                           dstate.state, dstate.progress, dstate.size, dstate.currentSize);
               mCallback.onNoticeInstallApk(mPkgName, mAppVersion);
               Log.v(TAG,"mCallback::onDownloadProcess::" + pkgName + " " + appVersion + " " + dstate.state 
                       + " " + dstate.progress + " " + dstate.size + " " + dstate.currentSize);
               Log.v(TAG,"mCallback::onNoticeInstallApk::" + pkgName + " " + appVersion);
               return true;
           }
        }
        // isDownload true separates this request from install, which sends the same call with
        // false.
        boolean ret = nativeInstall(pkgName, appVersion, true, 2);
    	Log.v(TAG,"download::pkgName=" + pkgName + " appVersion=" + appVersion
    			+ " ret=" + ret);
        if(ret){
            mFailedTimes = 0;
            // getAndSet starts a thread only if none is running; a repeated download during
            // polling just resets the failure count and reuses the existing loop.
            if(!mRunning.getAndSet(true)){
                mThread = new Thread(this);
                mThread.start();
            }
        }    
        return ret;
    }
    
    /**
     * Returns true only when a reply with ret_result 0 arrives within waitSecond seconds; a send
     * that does not return 0, a thrown exception, a timeout or an error reply all give false.
     */
    public boolean nativeInstall(String pkgName, String appVersion, 
            boolean isDownload, int waitSecond){
    	Log.v(TAG,"nativeInstall::pkgName=" + pkgName + " appVersion=" + appVersion);
        if(TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(appVersion)){
            return false;    
        }
        if(mService == null){
            return false;
        }
        
        final AtomicBoolean result = new AtomicBoolean(false); 
        final CountDownLatch latch = new CountDownLatch(1);  
            
    	int ret = -99;
        try {
            
            Bundle bundle = new Bundle();
            bundle.putString("key_pkg_name", pkgName);
            bundle.putString("key_ver_name", appVersion);
            bundle.putBoolean("KEY_IS_DOWNLOAD", isDownload);
            ret = mService.sendTmsCallback(917506, bundle, new TmsCallbackExStub(){
                public void onCallback(Message msg) throws RemoteException {
                	Log.v(TAG,"nativeInstall::onCallback::");
	                Bundle data = msg.getData();  
	                if(data == null){
	                    latch.countDown();
	                    Log.e(TAG,"nativeInstall::onCallback::error!!! data == null");
	                    return;
	                }
	                int tmsErr = data.getInt("ret_result"); 
	                if (tmsErr != 0) {  
	                    latch.countDown();
	                    Log.e(TAG,"nativeInstall::onCallback::error!!! tmsErr != ErrorCode.ERR_NONE");
	                    return;
	                }
	                String pkg = data.getString("key_pkg_name");   
	                int verName = data.getInt("key_ver_code");   
	                Log.v(TAG,"nativeInstall::onCallback::" + "pkg=" + pkg + " verName=" + verName + " success");
	                result.set(true);
	                latch.countDown();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();  
        }  
    	if(ret == 0){
    		try {
    	        latch.await(waitSecond, TimeUnit.SECONDS);
            } catch (Throwable e) {
                e.printStackTrace();
            }	
    	}
    	Log.v(TAG,"nativeInstall::" + "pkgName=" + pkgName + " appVersion=" + appVersion
    			+ " ret=" + result.get());
        return result.get();
    }
    
    @Override
    public void pause(boolean bPause){
        // Pausing only stops the polling loop from querying; no pause request is sent to the
        // service.
        mPause.set(bPause);
        if(!bPause){
            // On resume, one blocking query of up to 1 second reports the current progress at once
            // rather than at the next poll, and asks for install if the download already finished.
            Dstate dstate = nativeQuery(mPkgName, mAppVersion, null, 1);
            if(dstate != null 
                && mCallback != null){
                mCallback.onDownloadProcess(mPkgName, mAppVersion,
                       dstate.state, dstate.progress, dstate.size, dstate.currentSize);
                Log.v(TAG,"mCallback::onDownloadProcess::" + mPkgName + " " + mAppVersion 
                        + " " + dstate.state + " " + dstate.progress + " " + dstate.size 
                        + " " + dstate.currentSize);
                if(dstate.state == STATE.STATE_FINISH){
                    mCallback.onNoticeInstallApk(mPkgName, mAppVersion);
                    Log.v(TAG,"mCallback::onNoticeInstallApk::" + mPkgName + " " + mAppVersion);
                }
            }
        }
    }
    
    @Override
    public void run() {
        // Each pass sleeps mInterval even when paused, so pausing keeps the thread alive and
        // resuming continues without restarting it.
        while(mRunning.get()){
            if(!mPause.get()){  
                // Checked before querying: after seven consecutive bad polls, exit stops the loop
                // and reports "failed-max" through onError.
                if(mFailedTimes > MAX_FAILED_TRY_TIME){
                    exit(null, "failed-max");
                    return;
                }
                // Waits up to one second per poll, so a slow service stretches each cycle to about
                // mInterval plus one second.
                Dstate dstate = nativeQuery(mPkgName, mAppVersion, null, 1);
                if(dstate != null){
                    if(mCallback != null){
                        mCallback.onDownloadProcess(mPkgName, mAppVersion,
                                dstate.state, dstate.progress, dstate.size, dstate.currentSize);
                    }
                    Log.v(TAG,"mCallback::onDownloadProcess::" + mPkgName + " " + mAppVersion 
                            + " " + dstate.state + " " + dstate.progress + " " + dstate.size 
                            + " " + dstate.currentSize);
                    switch (dstate.state) {
                        case STATE.STATE_FINISH:
                        {
                            if(mCallback != null){
                                mCallback.onNoticeInstallApk(mPkgName, mAppVersion);
                            }
                            Log.v(TAG,"mCallback::onNoticeInstallApk::" + mPkgName + " " + mAppVersion);
                            // A finished download ends the loop after one install notice; the
                            // connection stays bound.
                            mRunning.set(false);
                        }
                            
                            break;
                        case STATE.STATE_DOWNLOADING:
                            // Only an active download resets the counter; pre, pause, failed,
                            // install and null states all count as failed polls.
                            mFailedTimes = 0;
                            break;
                    
                        default:
                            mFailedTimes++;
                            break;
                    }
                }else{
                    mFailedTimes++;
                }
            }
            try {
                Thread.sleep(mInterval);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Holds one query reply copied from the reply Bundle; progress is the 0-1 fraction, and size
     * and currentSize are passed on unchanged as apksize and currentSize.
     */
    class Dstate{
        
        String pkgName;
        String appVersion;
        int versionCode;
        
        int state;
        float progress;
        long size;
        long currentSize; 
        
        String customKey;

        @Override
        public String toString() {
            return "Dstate [pkgName=" + pkgName + ", appVersion=" + appVersion
                    + ", versionCode=" + versionCode + ", state=" + state
                    + ", progress=" + progress + ", size=" + size
                    + ", currentSize=" + currentSize + ", customKey="
                    + customKey + "]";
        }
        
    }
}
