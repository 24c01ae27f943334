/*
 * A test screen for a shared WebViewEx singleton and for screenshot detection. onCreate builds
 * four buttons: the first force-closes the web view, the second fake-closes it, and the other two
 * set a URL and open it with a size taken from the screen's pixel dimensions. It then creates a
 * ScreenShotListenManager and starts it with a listener that logs each detected screenshot path.
 * onDestroy stops that listener, and onPause passes the pause on to WebViewEx.
 */
package com.zalvetra.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	private static final String TAG = "ScreenShotListenManager";
	Activity m_CurrentActivty;
	/**
	 * True between a start and its matching stop, so observers are never registered twice and stop
	 * does nothing without a start.
	 */
	boolean isHasScreenShotListener = false;
	ScreenShotListenManager screenShotListenHelper = null;
	SharedPreferences m_SharedPreferences = null;

	/**
	 * Does nothing while already listening or before the helper exists, so onCreate must create
	 * the helper before calling this.
	 */
	private void startScreenShotListen() {
		if (!isHasScreenShotListener && this.screenShotListenHelper != null) {
			this.screenShotListenHelper.setListener(
					new ScreenShotListenManager.OnScreenShotListener() {
						public void onShot(String paramString) {
							Log.w(TAG, "CaptureScreen  tester  onShot:" + paramString);
						}
					});
			this.screenShotListenHelper.startListen();
			this.isHasScreenShotListener = true;
		}
	}

	/**
	 * stopListen also clears the manager's listener, so any later start must set it again, which
	 * startScreenShotListen does.
	 */
	private void stopScreenShotListen() {
		if ((this.isHasScreenShotListener) && (this.screenShotListenHelper != null)) {
			this.screenShotListenHelper.stopListen();
			Log.w(TAG, "tester stop");
			this.isHasScreenShotListener = false;
		}
	}

	/**
	 * A key that was never stored reads as 0.
	 */
	public int GetPreferencesInt(String paramString) {
		return this.m_SharedPreferences.getInt(paramString, 0);
	}

	public void SetPreferencesInt(String paramString, int paramInt) {
		new StringBuilder().append("tester:").append(paramString).append(" ||").append(
				paramInt);
		// commit writes synchronously and blocks until the value is stored.
		this.m_SharedPreferences.edit().putInt(paramString, paramInt).commit();
	}

	@TargetApi(23)
	public void checkInitGamefPermission23() {
		List<String> list = new ArrayList();

		list.add("android.permission.READ_PHONE_STATE");

		list.add("android.permission.WRITE_EXTERNAL_STORAGE");

		list.add("android.permission.READ_EXTERNAL_STORAGE");

		if (!list.isEmpty()) {
			String[] arrayOfString = new String[list.size()];
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		m_CurrentActivty = this;

		Button btn = (Button) this.findViewById(R.id.smobawebview_frameheader);
		btn.setText("ForceCloseWeb");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ZalvetraWebViewClient();
				WebViewEx.getInstance().ForceCloseWebUI(true);
			}
		});

		Button btnOp = (Button) this.findViewById(R.id.smobawebview_showweb);
		btnOp.setText("FakeCloseWebUI");
		// The cast requires the button's parent in activity_main to be a RelativeLayout; any other
		// parent throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnOp.getLayoutParams();
		lp.leftMargin = btnOp.getLeft() + 350;
		lp.topMargin = btnOp.getTop();
		btnOp.setLayoutParams(lp);
		btnOp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WebViewEx.getInstance().FakeCloseWebUI();
			}
		});

		Button openwebBtn = (Button) this.findViewById(R.id.smobawebview_closeweb);
		openwebBtn.setText("OpenWeb");
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) openwebBtn.getLayoutParams();
		// Offsets are taken from btnOp's position, so the second and third buttons sit 350 and 700
		// pixels to the right of the same origin.
		lp2.leftMargin = btnOp.getLeft() + 700;
		lp2.topMargin = btnOp.getTop();
		openwebBtn.setLayoutParams(lp2);

		openwebBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				WebViewEx.getInstance().m_url = "https://web.example/cp/activity/index.html";

				//screen w h
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				Log.e("smobawebview", " w " + screenWidth + " h  " + screenHeight);
				// The cast truncates: on a screen 1081 pixels wide, 1081 * 0.5 = 540.5 is passed
				// as 540.
				WebViewEx.getInstance().OpenWebJava(m_CurrentActivty, 300, 300, (int) (screenWidth * 0.5), (int) (screenHeight * 0.5), 0);
			}
		});

		Button openwebBt2 = new Button(this);
		openwebBt2.setText("Openweb2");
		// Copies OpenWeb's width and height, and is added to the window's decor view rather than
		// to the inflated layout.
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(lp2.width, lp2.height);
		lp3.leftMargin = lp2.leftMargin + 250 + openwebBtn.getWidth();
		lp3.topMargin = openwebBtn.getTop();
		openwebBt2.setLayoutParams(lp3);
		ViewGroup rootView = (ViewGroup) m_CurrentActivty.getWindow().getDecorView();
		rootView.addView(openwebBt2);
		openwebBt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				WebViewEx.getInstance().m_url = "https://web.example/ingame/video_play.html?heroid=128&id=V0000000&appid=APP_ID&openid=OPEN_ID&sig=SIGNATURE\n\t";

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeight = dm.heightPixels;
				Log.e("smobawebview", " w " + screenWidth + " h  " + screenHeight);
				// Same flow as OpenWeb, but with a wider 0.7 screen-width factor: on a
				// 1080-pixel-wide screen it passes 756.
				WebViewEx.getInstance().OpenWebJava(m_CurrentActivty, 400, 300, (int) (screenWidth * 0.7), (int) (screenHeight * 0.5), 0);
			}
		});


		checkInitGamefPermission23();
		//截屏回调监听测试
		screenShotListenHelper = ScreenShotListenManager.newInstance(this);
		this.startScreenShotListen();

	}

	public void AddWeb(String url, int callbackNum, int callbackAction, int posx, int posy) {

	}

	@Override
	public void onDestroy() {
		// Unregisters the content observers before the activity is torn down, so the activity is
		// not kept alive as their context.
		this.stopScreenShotListen();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Notifies the web view singleton before the activity's own pause handling runs.
		WebViewEx.OnPause(true);
		super.onPause();
	}
};
