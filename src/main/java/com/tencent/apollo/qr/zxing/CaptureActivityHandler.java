/*
 * Drives the scan screen's loop of preview frame, decode and result. The constructor starts a
 * DecodeThread and the camera preview, then asks for the first frame; each frame goes to the
 * decode thread's handler, and the decode outcome comes back here as a message. Message kinds are
 * ids looked up by name through ResourceUtil at runtime, so they are compared in an if chain
 * instead of a switch. quitSynchronously ends the loop and stops the decode thread.
 */
package com.tencent.apollo.qr.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.Result;
import com.tencent.apollo.qr.utils.ResourceUtil;
import com.tencent.apollo.qr.zxing.camera.CameraManager;

/**
 * 处理扫描界面的预览、解码状态和消息
 */
public class CaptureActivityHandler extends Handler {
	
	/** 状态集合  */
	public enum State {
		PREVIEW,
		SUCCESS,
		DONE
	}

	//扫描窗口对象
	private final CaptureActivity activity;
	//解码进程
	private final DecodeThread decodeThread;
	//当前状态
	private State state;
	//相机管理器
	private final CameraManager cameraManager;
	
	
	public CaptureActivityHandler(CaptureActivity activity,
                                  CameraManager cameraManager, int decodeMode) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeMode);
		decodeThread.start();
		// Starting in SUCCESS lets the restartPreviewAndDecode call below pass its check and
		// request the first frame.
		state = State.SUCCESS;

		this.cameraManager = cameraManager;
		cameraManager.startPreview();
		//start the preview,let the decode thread
		//request the preview data
		restartPreviewAndDecode();
	}
	
	
	private void restartPreviewAndDecode() {
		
		Context context = this.activity.getApplicationContext();
		int decode_type = ResourceUtil.getId(context, "apolloqr_decode");
		
		// Only the SUCCESS state moves to PREVIEW and asks for a frame, so a restart that arrives
		// while a frame is already pending does not add a second request.
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), decode_type);
		}
	}

	/**
	 *	根据消息类型处理预览、解码结果和返回扫描结果
	 */
	public void handleMessage(Message msg) {
		
		Context context = this.activity.getApplicationContext();
		int restart_preview_type = ResourceUtil.getId(context, "apolloqr_restart_preview");
		int decode_succeeded_type = ResourceUtil.getId(context, "apolloqr_decode_succeeded");
		int decode_failed_type = ResourceUtil.getId(context, "apolloqr_decode_failed");
		int decode_type = ResourceUtil.getId(context, "apolloqr_decode");
		int return_scan_type = ResourceUtil.getId(context, "apolloqr_return_scan_result");
		
		if (msg.what == restart_preview_type) {
			//重启预览
			restartPreviewAndDecode();
		} else if (msg.what == decode_succeeded_type) {
			// Returning to SUCCESS lets a later restart preview message request the next frame.
			state = State.SUCCESS;
			Bundle bundle = msg.getData();
			// 处理这个结果
			activity.handleDecode((Result) msg.obj, bundle);
		} else if (msg.what == decode_failed_type) {
			// 解码失败, 重新请求预览帧
			state = State.PREVIEW;
			// decodeThread中requestPreviewFrame的解码设置
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), decode_type);
		} else if (msg.what == return_scan_type) {
			// The intent passed to setResult is what the activity that started the scan receives
			// in onActivityResult.
			activity.setResult(Activity.RESULT_OK, (Intent)msg.obj);
			activity.finish();
		}
	}
	
	/**
	 * 停止预览和解码线程, 并清除待处理的消息。
	 */
	public void quitSynchronously() {
		
		Context context = this.activity.getApplicationContext();
		
	    // DONE keeps restartPreviewAndDecode from asking for any new frames.
	    state = State.DONE;
	    
	    cameraManager.stopPreview(); 
	    
        int quit_type = ResourceUtil.getId(context,	"apolloqr_quit");
        
        Message quit = Message.obtain(decodeThread.getHandler(), quit_type);
        
	      quit.sendToTarget();
	      
	      try {
	        // Waits at most 500 ms for the decode thread to end; an interruption is ignored and
	        // cleanup carries on.
	        decodeThread.join(500L);
	      } catch (InterruptedException e) {
	        // continue
	      }

	      // 清除所有的消息..
	      int decode_succeeded_type = ResourceUtil.getId(context, "apolloqr_decode_succeeded");
	      int decode_failed_type = ResourceUtil.getId(context, "apolloqr_decode_failed");
	      
	      // Drops decode outcomes that are already queued, so none of them is handled after
	      // quitting.
	      removeMessages(decode_succeeded_type);
	      removeMessages(decode_failed_type);
	}

}
