/*
 * Decides a URL load by asking the game side: in the main process it posts the check to the game
 * thread and blocks on a latch for the answer, elsewhere it forwards the call over the
 * main-process AIDL service. Returns true when that service is absent or the remote call fails,
 * and false if the wait is interrupted.
 */
package com.tencent.weg.web.game.bridge;

import android.os.RemoteException;

import com.tencent.weg.web.api.IMainProcessAidlInterface;
import com.tencent.weg.web.api.interceptor.WebUrlLoadPermissionInterceptor;
import com.tencent.weg.web.api.util.AppUtil;
import com.tencent.weg.web.api.util.WebLog;
import com.tencent.weg.web.base.process.WebProcessService;

import java.util.concurrent.CountDownLatch;

public class GameUrlLoadPermissionInterceptor implements WebUrlLoadPermissionInterceptor {

	private static final String TAG = "GameUrlLoadPermissionInterceptor";

	@Override
	public boolean intercept(int eventID, String url) {
		if (AppUtil.isInMainProcess()) {
			WebLog.i(TAG, "intercept url start, url:" + url);
			// Block until the game thread has decided on the url
			final CountDownLatch countDownLatch = new CountDownLatch(1);
			// One-element array lets the lambda store its verdict; countDown after the write and
			// await below make that value visible here.
			final boolean[] ret = new boolean[] { true };
			WEGWebBridge.runOnGameThread(() -> {
				ret[0] = WEGWebBridge.onUrlLoadIntercept(eventID, url);
				countDownLatch.countDown();
			});
			try {
				countDownLatch.await();
			} catch (InterruptedException e) {
				WebLog.e(TAG, "intercept url failed, url:" + url, e);
				return false;
			}
			WebLog.i(TAG, "intercept url finish url:" + url + " result=" + ret[0]);
			return ret[0];
		} else {
			IMainProcessAidlInterface mainService = WebProcessService.getMainService();
			if (mainService != null) {
				try {
					return mainService.onUrlLoadInterceptor(eventID, url);
				} catch (RemoteException e) {
					WebLog.e(TAG, "call onUrlLoadInterceptor failed", e);
					return true;
				}
			}
			return true;
		}
	}
}
