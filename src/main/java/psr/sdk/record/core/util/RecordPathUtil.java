/*
 * Builds the on-disk layout for recordings under the app's external files dir, names new
 * screenshot and video files by timestamp, and reads bitmaps from assets or files. getRecordDir
 * maps a record type to a subfolder and creates it if absent. Both name builders prepend its
 * result, so they need SrCommon to hold an activity first.
 */
package psr.sdk.record.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordPathUtil {
    /**
     * Set to true in the static block, so the null check in getRecordDir never throws.
     */
    private static final boolean $assertionsDisabled;
    public static String tag = "PSR PathUtil";

    /**
     * Returns a directory path ending in a separator; for example, type 2 with isTemp gives
     * .../GameJoyRecorder/ManualScreenRecord/TMP/. Types 1-5 and 7 have named folders, while 6 and
     * any unknown type share a folder named "6".
     */
    public static String getRecordDir(int type, boolean isTemp) {
        File recordFileDir = SrCommon.getContext().getExternalFilesDir("GameJoyRecorder");
        if (!$assertionsDisabled && recordFileDir == null) {
            throw new AssertionError();
        }
        StringBuilder recordPathBuff = new StringBuilder(recordFileDir.getAbsolutePath() + File.separator);
        switch (type) {
            case 1:
                recordPathBuff.append("ScreenRecord");
                break;
            case 2:
                recordPathBuff.append("ManualScreenRecord");
                break;
            case 3:
                recordPathBuff.append("JudgementScreenRecord");
                break;
            case 4:
                recordPathBuff.append("ArRecord");
                break;
            case 5:
                recordPathBuff.append("CutMerge");
                break;
            case 6:
            default:
                recordPathBuff.append(6);
                break;
            case 7:
                recordPathBuff.append("ScreenRecordImg");
                break;
        }
        recordPathBuff.append(File.separator);
        if (isTemp) {
            recordPathBuff.append("TMP");
            recordPathBuff.append(File.separator);
        }
        File videoFile = new File(recordPathBuff.toString());
        // A failed mkdirs is only logged and the path is returned regardless, so later writes
        // there can fail.
        if (!videoFile.exists() && !videoFile.mkdirs()) {
            LogUtil.e(tag, "create source video file path fail : " + recordPathBuff);
        }
        return recordPathBuff.toString();
    }

    /**
     * For an existing file, this uses File.getName. Otherwise it takes the text after the last
     * separator, and it returns null for a bare name with no separator.
     */
    public static String getFileName(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.getName();
        }
        if (filePath.contains(File.separator)) {
            return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
        }
        return null;
    }

    /**
     * Returns null when the asset can't be opened or decoded. The stream is closed on every path,
     * and only throwables that are not Exceptions are rethrown.
     */
    public static final Bitmap loadAssetBitmap(Context context, String bitmapPath) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getResources().getAssets().open(bitmapPath);
            bitmap = BitmapFactory.decodeStream(is);
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ex) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable t) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            throw t;
        }
        return bitmap;
    }

    /**
     * Returns null if the file is missing or can't be decoded.
     */
    public static final Bitmap decodeFileBitmap(String bitmapPath) {
        Bitmap ret = null;
        FileInputStream is = null;
        try {
            File file = new File(bitmapPath);
            if (file.exists()) {
                is = new FileInputStream(file);
                ret = BitmapFactory.decodeStream(is);
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ex) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable t) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            throw t;
        }
        return ret;
    }

    public static String createScreenshotName(int resWidth, int resHeight) {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        long msc = System.currentTimeMillis();
        // Milliseconds are appended unpadded, so 7 ms adds one digit and 123 ms adds three; a
        // result looks like <stamp>123-1080x1920.png in the type 7 folder.
        String timeStr = dateFormat.format(new Date(msc)) + (msc % 1000);
        String screenshotName = getRecordDir(7, false) + timeStr + "-" + resWidth + "x" + resHeight + ".png";
        return screenshotName;
    }

    public static String createVideoName(int recordType, boolean isTemp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // Second resolution only: two calls with the same type and temp flag within one second
        // return the same path.
        String timeStr = dateFormat.format(new Date(System.currentTimeMillis()));
        String videoName = getRecordDir(recordType, isTemp) + timeStr + ".mp4";
        return videoName;
    }

    static {
        $assertionsDisabled = true;
    }
}
