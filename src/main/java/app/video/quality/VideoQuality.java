/*
 * Chooses the encoded video size for a quality type. The constructor reads the screen size and
 * queries the AVC encoder limits into minSupportWidth and minSupportHeight. createQuality then
 * derives a size from a per-type width and the screen aspect ratio, stepping down one type at a
 * time until the size fits both the codec limits and the screen.
 */
package app.video.quality;

import psr.sdk.record.core.util.SrCommon;
import psr.media.record.core.config.FeatureSwitch;
import app.psr.util.PsrUtils;

import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.rallaria.pandora.srp.util.log.LogUtil;

public class VideoQuality {
    public int videoWidth;
    public int videoHeight;

    /**
     * These start at Integer.MAX_VALUE, so if the codec query fails before setting them, only the
     * screen bounds limit createQuality.
     */
    public int minSupportWidth = Integer.MAX_VALUE;
    public int minSupportHeight = Integer.MAX_VALUE;

    public int ScreenWidth;
    public int ScreenHeight;
    public int mType;

    public VideoQuality(int type) {
        Point initSize = PsrUtils.getScreenSize(SrCommon.getContext());
        mType = type;
        // Runs before ScreenWidth and ScreenHeight are assigned, so it takes the screen size as
        // arguments; createQuality below needs both fields set first.
        queryCodecLimits(initSize.x, initSize.y);
        ScreenWidth = initSize.x;
        ScreenHeight = initSize.y;
        LogUtil.i("PSR VideoQuality", "mType:" + type + ",ScreenWidth:" + ScreenWidth +
            ",ScreenHeight:" + ScreenHeight);
        Point point = createQuality(type);
        // Clearing the low two bits rounds down to a multiple of 4, so 1083 becomes 1080.
        videoWidth = (point.x >> 2) * (1 << 2);
        videoHeight = (point.y >> 2) * (1 << 2);
    }

    public final Point createQuality(int type) {
        int width;
        int height;
        switch (type) {
            case 1:
                width = FeatureSwitch.getInt(101101, 540);
                break;
            case 2:
                width = FeatureSwitch.getInt(101102, 720);
                break;
            case 3:
                width = FeatureSwitch.getInt(101103, 1080);
                break;
            default:
                width = FeatureSwitch.getInt(101100, 360);
                LogUtil.e("PSR VideoQuality", "Unexpected VideoQuality mType!");
                break;
        }
        // Keeps the screen aspect ratio with the width as the short side. Example: a 2400x1080
        // screen with the type 2 width of 720 gives a height of 2400 * 720 / 1080 = 1600.
        height = Math.max(ScreenHeight, ScreenWidth) * width / Math.min(ScreenHeight, ScreenWidth);
        int direction = FeatureSwitch.getInt(100022, Configuration.ORIENTATION_LANDSCAPE);
        // Any orientation other than portrait, including the landscape default, swaps the sides,
        // so the example becomes 1600x720.
        if (direction != Configuration.ORIENTATION_PORTRAIT) {
            int temp = width;
            width = height;
            height = temp;
        }
        Point point = new Point(width, height);
        LogUtil.i("PSR VideoQuality", "createQuality mType:" + type + ",width:" + point.x +
            ",height:" + point.y);
        // A size larger than the codec limits or the screen in either dimension is retried one
        // type lower. Type 0 takes the default branch, and if even that does not fit, the oversize
        // point is returned after logging.
        if (point.x > minSupportWidth || point.y > minSupportHeight || point.x > ScreenWidth
            || point.y > ScreenHeight) {
            // 超出支持范围时降一档重试
            int new_type = type - 1;
            if (new_type >= 0) {
                return createQuality(new_type);
            } else {
                LogUtil.e("PSR VideoQuality",
                    "It's supposed to be landscape, but it looks like it's portrait,  " +
                        "maybe there's something wrong with the video！！！");
            }
        }
        return point;
    }

    /**
     * 查询编码器支持的最大分辨率
     */
    public final void queryCodecLimits(int screenMaxWidth, int screenMaxHeight) {
        // Switch 100029 skips the codec query and uses the screen size as the limit.
        boolean default_max = FeatureSwitch.getBoolean(100029, false);
        LogUtil.i("PSR VideoQuality", "USE_SCREEN_MAX_SIZE:" + default_max);
        if (default_max) {
            minSupportWidth = screenMaxWidth;
            minSupportHeight = screenMaxHeight;
        } else {
            MediaCodec codec = null;
            try {
                // The encoder is released in finally on every path, including when a query throws.
                codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                boolean using_new_api_query = FeatureSwitch.getBoolean(100028, true);
                // Older path: lowers each limit to the encoder's maximum supported width and
                // height, and logs when either is below the screen size.
                if (!using_new_api_query) {
                    MediaCodecInfo.CodecCapabilities capabilities;
                    MediaCodecInfo codecInfo = codec.getCodecInfo();
                    capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    if (capabilities != null) {
                        MediaCodecInfo.VideoCapabilities videoCapabilities =
                            capabilities.getVideoCapabilities();
                        int SUPPORTED_MAX_WIDTH = videoCapabilities.getSupportedWidths().getUpper();
                        int SUPPORTED_MAX_HEIGHT =
                            videoCapabilities.getSupportedHeights().getUpper();
                        if (SUPPORTED_MAX_HEIGHT < screenMaxHeight) {
                            LogUtil.e("PSR VideoQuality", "supportedHeights : "
                                + SUPPORTED_MAX_HEIGHT + " and current device height : "
                                + screenMaxHeight);
                        }
                        if (SUPPORTED_MAX_WIDTH < screenMaxWidth) {
                            LogUtil.e("PSR VideoQuality",
                                "supportedWidths : " + SUPPORTED_MAX_WIDTH +
                                    " and current device height : " + screenMaxWidth);
                        }
                        if (minSupportWidth > SUPPORTED_MAX_WIDTH) {
                            minSupportWidth = SUPPORTED_MAX_WIDTH;
                        }
                        if (minSupportHeight > SUPPORTED_MAX_HEIGHT) {
                            minSupportHeight = SUPPORTED_MAX_HEIGHT;
                        }
                    }
                } else {
                    // Default path: starts from the screen size and checks it against AVC High
                    // profile level 4.2, with this type's bitrate as max-bitrate and the
                    // configured frame rate.
                    MediaCodecInfo.CodecCapabilities capabilities =
                        MediaCodecInfo.CodecCapabilities.createFromProfileLevel(
                            MediaFormat.MIMETYPE_VIDEO_AVC,
                            MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
                            MediaCodecInfo.CodecProfileLevel.AVCLevel42);
                    minSupportWidth = screenMaxWidth;
                    minSupportHeight = screenMaxHeight;
                    if (capabilities != null) {
                        MediaFormat format = MediaFormat.createVideoFormat(
                            MediaFormat.MIMETYPE_VIDEO_AVC, minSupportWidth, minSupportHeight);
                        int bitrate = BitrateSelector.getBitrate(mType);
                        int framerate = FeatureSwitch.getInt(100025, 30);
                        format.setInteger("max-bitrate", bitrate);
                        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
                        // When the format is unsupported, the height is capped at the maximum
                        // supported for the current width and the width is scaled by the same
                        // ratio. Example: 2560x1440 with a cap of 1088 gives a width of 2560 *
                        // 1088 / 1440 = 1934.
                        if (!capabilities.isFormatSupported(format)) {
                            // 按支持的最大高度等比缩小
                            int maxHeight = capabilities.getVideoCapabilities()
                                .getSupportedHeightsFor(minSupportWidth).getUpper();
                            int maxWidth = minSupportWidth * maxHeight / minSupportHeight;
                            minSupportHeight = maxHeight;
                            minSupportWidth = maxWidth;
                            format.setInteger(MediaFormat.KEY_WIDTH, minSupportWidth);
                            format.setInteger(MediaFormat.KEY_HEIGHT, minSupportHeight);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e("PSR VideoQuality", "getCodecVideoCapability err: " + e);
            } finally {
                if (codec != null) {
                    codec.release();
                }
            }
        }
        LogUtil.i("PSR VideoQuality", "mMinMaxSupportWidth = " + minSupportWidth
            + ", mMinMaxSupportHeight = " + minSupportHeight);
    }

    @Override
    public String toString() {
        return "VideoQuality{" +
            "mVideoWidth=" + videoWidth +
            ", mVideoHeight=" + videoHeight +
            ", mType=" + mType +
            '}';
    }
}
