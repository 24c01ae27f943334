/*
 * Holds one shared capture state reached through getInstance. The calls build on each other in
 * order: init, CacheProjectionManager, initVirtualDisplay, then StartScreenCapture, with
 * ReleaseVirtualDisplay closing each fight. A step whose earlier step has not run returns quietly.
 * Without init, ZalvetraEx.m_CurrentActivity serves as the activity.
 */
package com.welvatix.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;

import com.welvatix.Utils.LogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Screen capture for the game: asks the player for the media projection (request 2001), keeps it,
 * mirrors the screen into an ImageReader while a fight runs, and saves a cropped frame as PNG for
 * ZalvetraEx.OnScreenShotFinished. A projection gives one virtual display: it stays across fights
 * (without a surface between them) and is released, with CaptureScreenService, when the projection stops.
 */
public class ScreenCaptureManager {
	public static final int REQUEST_CODE = 2001;
	private static ScreenCaptureManager s_instance;

	private ZalvetraEx m_activity;
	private MediaProjection m_projection;
	private VirtualDisplay m_display;
	private ImageReader m_reader;
	/**
	 * Set along with the projection, so the capture service can still be stopped after the
	 * activity is gone.
	 */
	private Context m_appContext;

	public static synchronized ScreenCaptureManager getInstance() {
		if (s_instance == null) {
			s_instance = new ScreenCaptureManager();
		}
		return s_instance;
	}

	public void init(ZalvetraEx activity) {
		m_activity = activity;
		MediaProjectionManager mpm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// The player's answer comes back through the activity's onActivityResult under
		// REQUEST_CODE. Its result code and data are what CacheProjectionManager takes.
		activity.startActivityForResult(mpm.createScreenCaptureIntent(), REQUEST_CODE);
	}

	public void CacheProjectionManager(int resultCode, Intent data) {
		Context ctx = m_activity != null ? m_activity : ZalvetraEx.m_CurrentActivity;
		if (ctx == null || data == null) {
			return;
		}
		MediaProjectionManager mpm = (MediaProjectionManager) ctx.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// A refused request gives null here, which clears m_projection and registers no stop
		// callback.
		final MediaProjection projection = mpm.getMediaProjection(resultCode, data);
		m_projection = projection;
		m_appContext = ctx.getApplicationContext();
		if (projection != null) {
			projection.registerCallback(new MediaProjection.Callback() {
				@Override
				public void onStop() {
					// A stop from a projection that has since been replaced leaves the newer one's
					// display alone.
					if (m_projection == projection) {
						releaseDisplay();
						m_projection = null;
						stopCaptureService();
					}
				}
			}, null);
		}
	}

	public boolean IsProjectionManagerAvailable() {
		return m_projection != null;
	}

	public boolean IsVisualDisplayAvailable() {
		return m_display != null && m_reader != null;
	}

	public void initVirtualDisplay() {
		Activity activity = m_activity != null ? m_activity : ZalvetraEx.m_CurrentActivity;
		// An existing reader means this fight is already set up, so a repeat call does nothing.
		if (m_projection == null || activity == null || m_reader != null) {
			return;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The RGBA_8888 bytes are copied as they are into the ARGB_8888 bitmap below, and the
		// reader holds at most 2 frames.
		m_reader = ImageReader.newInstance(dm.widthPixels, dm.heightPixels, PixelFormat.RGBA_8888, 2);
		if (m_display != null) {
			m_display.setSurface(m_reader.getSurface());
			return;
		}
		m_display = m_projection.createVirtualDisplay("ScreenCapture", dm.widthPixels, dm.heightPixels, dm.densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, m_reader.getSurface(), null, null);
	}

	public void ReleaseVirtualDisplay() {
		if (m_display != null) {
			// The surface is detached before the reader closes, so the display stops drawing into
			// it. The null reader then lets initVirtualDisplay rebuild one.
			m_display.setSurface(null);
		}
		if (m_reader != null) {
			m_reader.close();
			m_reader = null;
		}
	}

	private void releaseDisplay() {
		ReleaseVirtualDisplay();
		if (m_display != null) {
			m_display.release();
			m_display = null;
		}
	}

	/** Saves the area (x, y, w, h) of the latest frame; bVideo asks for a video, which is not kept. */
	public void StartScreenCapture(String x, String y, String w, String h, boolean bVideo) {
		ZalvetraEx activity = m_activity != null ? m_activity : ZalvetraEx.m_CurrentActivity;
		if (activity == null || m_reader == null) {
			return;
		}
		// Closing the frame frees its slot in the reader.
		try (Image image = m_reader.acquireLatestImage()) {
			if (image == null) {
				LogWriter.writeLog("ScreenCapture no frame yet");
				return;
			}
			Image.Plane plane = image.getPlanes()[0];
			ByteBuffer buffer = plane.getBuffer();
			// Rows may be padded: a 4352-byte stride with 4-byte pixels gives a bitmap 1088 pixels
			// wide, which matches the buffer layout for the copy.
			int rowPixels = plane.getRowStride() / plane.getPixelStride();
			Bitmap full = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
			full.copyPixelsFromBuffer(buffer);
			// The decimal strings are truncated and clamped: "100.7" gives 100 and "-5" gives 0.
			int left = Math.max(0, (int) Float.parseFloat(x));
			int top = Math.max(0, (int) Float.parseFloat(y));
			// The size is cut at the image edge, which also drops the row padding: w "2000" at
			// left 100 on a 1080-wide frame gives 980. A size that is not positive, or a bad
			// number, throws and is only logged.
			int width = Math.min((int) Float.parseFloat(w), image.getWidth() - left);
			int height = Math.min((int) Float.parseFloat(h), image.getHeight() - top);
			Bitmap crop = Bitmap.createBitmap(full, left, top, width, height);
			File out = new File(activity.getExternalFilesDir(null), "ScreenShot_" + System.currentTimeMillis() + ".png");
			try (FileOutputStream fo = new FileOutputStream(out)) {
				crop.compress(Bitmap.CompressFormat.PNG, 100, fo);
			}
			activity.OnScreenShotFinished(out.getAbsolutePath());
		} catch (Exception e) {
			LogWriter.writeLog("ScreenCapture failed " + e);
		}
	}

	public void onDestroy() {
		releaseDisplay();
		if (m_projection != null) {
			// m_projection is cleared after stop, so an onStop that runs later no longer matches
			// it.
			m_projection.stop();
			m_projection = null;
		}
		stopCaptureService();
		m_activity = null;
	}

	/** CaptureScreenService stands in the foreground only while a projection is held. */
	private void stopCaptureService() {
		if (m_appContext != null) {
			m_appContext.stopService(new Intent(m_appContext, CaptureScreenService.class));
		}
	}
}
