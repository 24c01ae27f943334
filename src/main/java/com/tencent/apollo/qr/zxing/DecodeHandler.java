/*
 * Runs on the decode thread. Each decode message carries one camera preview frame, which is
 * rotated to match GlobalManager's orientation when needed, cropped to the activity's crop rect
 * and given to a ZXing MultiFormatReader. The outcome goes back to the activity's handler either
 * as a decode succeeded message with a JPEG thumbnail, or as a decode failed message that makes
 * CaptureActivityHandler request another frame. A quit message stops the thread's looper.
 */
package com.tencent.apollo.qr.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.apollo.qr.utils.GlobalManager;
import com.tencent.apollo.qr.utils.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * handle解码的过程。
 */
public class DecodeHandler extends Handler {

	private static final String TAG = DecodeHandler.class.getSimpleName();

	private final CaptureActivity activity;
	/**
	 * Cleared by the quit message; from then on every message is ignored.
	 */
	private boolean running = true;
	private final MultiFormatReader multiFormatReader;

	/**
	 * DecodeHandler
	 * @param activity  想要解码活动
	 * @param hints  这个解码时使用的提示
	 */
	public DecodeHandler(CaptureActivity activity, Map<DecodeHintType,Object> hints) {
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		
		Context context = activity.getApplicationContext();
		
		int id_decode = ResourceUtil.getId(context, "apolloqr_decode");
		int id_quit = ResourceUtil.getId(context, "apolloqr_quit");
		
		if (!running) {
			return;
		}
		if (message.what == id_decode) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == id_quit) {
			running = false;
			// Quits the looper of the thread running this handler, which ends the decode thread's
			// message loop.
			Looper.myLooper().quit();
		}
		
	}

	private void decode(byte[] data, int width, int height) {
		Result rawResult = null;
		PlanarYUVLuminanceSource source = null;
		Camera.Size size = activity.getCameraManager().getPreviewSize();
        int orientation = GlobalManager.self().getOrientation();

        StringBuilder log = new StringBuilder();
        log.append("qrDecode orientation=");
        log.append(orientation);

        // Only the first width*height bytes, the luminance plane, are written during rotation; the
        // rest of rotatedData stays zero.
        byte[] rotatedData = new byte[data.length];
        if (orientation == 270)
		{
			// With width 4 and height 2, source pixel x=1, y=0 lands at index 8 - 2 - 2 + 0 = 4,
			// which is row 2, column 0 of the rotated image that is 2 pixels wide.
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++)
					rotatedData[size.height * size.width - size.height * x - size.height + y] = data[x + y * size.width];
			}
			// 旋转后交换宽高
			int tmp = size.width;
			// Width and height are swapped on the size object so that the luminance source is
			// built with the rotated dimensions.
			size.width = size.height;
			size.height = tmp;
			source = buildLuminanceSource(rotatedData, size.width, size.height);
		}
		else if (orientation == 90)
		{
			// With width 4 and height 2, source pixel x=1, y=0 lands at index 1*2 + 2 - 0 - 1 = 3,
			// which is row 1, column 1 of the rotated image that is 2 pixels wide.
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++)
					rotatedData[x * size.height + size.height - y - 1] = data[x + y * size.width];
			}
			// 旋转后交换宽高
			int tmp = size.width;
			size.width = size.height;
			size.height = tmp;
			source = buildLuminanceSource(rotatedData, size.width, size.height);
		}
        else
        {
            // Any other orientation value, including 0, decodes the frame as captured.
            source = buildLuminanceSource(data, size.width, size.height);
        }

		// A null source, which happens when the activity has no crop rect, skips decoding and is
		// reported as a failure.
		if (source != null) {
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				// decodeWithState throws ReaderException when no code is found, which leaves
				// rawResult null; the reset in finally clears the reader's state before the next
				// frame.
				rawResult = multiFormatReader.decodeWithState(bitmap);
			} catch (ReaderException re) {
				// continue
			} finally {
				multiFormatReader.reset();
			}
		}

		Handler handler = activity.getHandler();
		Context context = activity.getApplicationContext();
		
		int id_decode_succeeded = ResourceUtil.getId(context, "apolloqr_decode_succeeded");
		int id_decode_failed = ResourceUtil.getId(context, "apolloqr_decode_failed");
		
		if (rawResult != null) {
			// 送入解码成功消息和取出的照片
			if (handler != null) {
				Message message = Message.obtain(handler, id_decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				bundleThumbnail(source, bundle);
				message.setData(bundle);
				message.sendToTarget();
			}
		} else {
			if (handler != null) {
				Message message = Message.obtain(handler, id_decode_failed);
				message.sendToTarget();
			}
		}
	}

	/**
	 * Renders the cropped area as a thumbnail, compresses it to JPEG at quality 50 and stores the
	 * bytes under "barcode_bitmap" in the bundle that handleDecode receives.
	 */
	private static void bundleThumbnail(PlanarYUVLuminanceSource source,Bundle bundle) {
		int[] pixels = source.renderThumbnail();
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		Bitmap bitmap = Bitmap.createBitmap(pixels, 0, width, width,height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
		bundle.putByteArray("barcode_bitmap", out.toByteArray());
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		
		// The crop rect has to fit inside the width and height given, or the
		// PlanarYUVLuminanceSource constructor throws IllegalArgumentException.
		Rect rect = activity.getCropRect();
		if (rect == null) {
			return null;
		}
		// 只解码裁剪区域内的数据
		return new PlanarYUVLuminanceSource(data, width, height, rect.left,rect.top, rect.width(), rect.height(), false);
	}

}
