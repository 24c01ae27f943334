/*
 * Holds the state and shared helpers behind each concrete recorder: subclasses give the record
 * steps, while this class keeps the host and owner activities, the listener, the capture source
 * and the disk limit. Every helper reports through dispatchResult, so the listener set by
 * setRecordListener gets the event id, then 0 with the result on success or -1 with the exception
 * message on failure. Video info and md5 read the file named in the JSON argument. Clipping and
 * merging both write a new mp4 through joinVideos, which copies compressed samples with
 * MediaMuxer. createOneVideoInfo reads metadata and, when asked, writes the cover PNG that
 * generatePandoraJson also returns.
 */
package com.rallaria.pandora.nsr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;

import com.rallaria.pandora.srp.OnRecordListener;
import com.rallaria.pandora.srp.sdk.VideoCutAudioInfo;
import com.rallaria.pandora.srp.util.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import app.psr.util.PsrUtils;
import psr.media.record.core.VideoInfo;
import psr.media.record.core.config.FeatureSwitch;
import psr.sdk.record.core.util.HashUtil;
import psr.sdk.record.core.util.RecordPathUtil;
import sdk.screen.recorder.service.RecordService;

/**
 * The recorder as ScreenRecordAssistant drives it: the record steps that each recorder gives, and
 * the shared parts: capture source, disk space, results to the listener, gallery saves, video info,
 * md5, clipping and joining. Video JSON arguments name the file as {"path": "..."}; clips add
 * "start" and "end" in milliseconds.
 */
public abstract class IRecorderProtocol {
    /**
     * The values stored in captureSource; SOURCE_SYSTEM is the default and the only one for which
     * RecordControllerActivity stays open after starting.
     */
    public static final int SOURCE_SYSTEM = 0;
    public static final int SOURCE_TEXTURE = 1;
    public static final int SOURCE_SURFACE = 2;
    private static final String TAG = "PSR IRecorderProtocol";

    /** The game's activity: binds the service and runs on the UI thread. */
    public Activity hostActivity;
    /** The activity that asks for screen capture (the game's, or RecordControllerActivity). */
    public Activity ownerActivity;
    public OnRecordListener recordListener;
    /**
     * Copied into the type of each VideoInfo; -1 until assigned.
     */
    public int recordType = -1;
    public String videoPath;
    public int videoWidth;
    public int videoHeight;
    public int captureSource = SOURCE_SYSTEM;
    /**
     * Threshold for isFreeDiskSpaceEnough: with 100, at least 100 MB must be free, and exactly 100
     * passes.
     */
    public int minAvailableSpaceMB = 100;

    /**
     * Both activities start as the same one; ownerActivity is only repointed from outside, as
     * RecordControllerActivity does.
     */
    public IRecorderProtocol(Activity activity) {
        hostActivity = activity;
        ownerActivity = activity;
    }

    /**
     * Resets ownerActivity as well, so an owner left over from an earlier command is dropped.
     */
    public void initRecordEnv(Activity activity) {
        hostActivity = activity;
        ownerActivity = activity;
    }

    public abstract void setShareRenderContext();

    public abstract void onPostRender();

    public abstract void pauseRecord();

    public abstract void resumeRecord();

    public abstract void prepareRecordEnv(int type);

    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void setCaptureTexture(long ts, int textureId, int screenRotation);

    public abstract void stopRecord(int errorCode);

    public abstract void stopServiceIfNeed();

    public boolean isFreeDiskSpaceEnough() {
        return PsrUtils.getAvailableStorageMb() >= minAvailableSpaceMB;
    }

    public void setMinAvailableSpaceMB(int mb) {
        minAvailableSpaceMB = mb;
    }

    public void setCaptureSource(int source) {
        captureSource = source;
    }

    public int getCaptureSource() {
        return captureSource;
    }

    public boolean isCaptureSystem() {
        return captureSource == SOURCE_SYSTEM;
    }

    public boolean isCaptureTexture() {
        return captureSource == SOURCE_TEXTURE;
    }

    public boolean isCaptureSurface() {
        return captureSource == SOURCE_SURFACE;
    }

    /** The listener gets every result, the record services' included. */
    public void setRecordListener(OnRecordListener listener) {
        recordListener = listener;
        RecordService.recordListener = listener;
    }

    public void dispatchResult(int eventID, int errorCode, String extraInfo) {
        // Read once into a local so that a listener cleared from another thread between the null
        // check and the call cannot cause a NullPointerException.
        OnRecordListener listener = recordListener;
        if (listener != null) {
            listener.onRecordResult(eventID, errorCode, extraInfo);
        }
    }

    /**
     * isImage picks which PsrUtils gallery helper copies srcPath into albumName, with hostActivity
     * as the context; the scan listener is handed on.
     */
    public void scanSavedMediaFile(int eventID, String srcPath, String albumName,
                                   MediaScannerConnection.OnScanCompletedListener listener, boolean isImage) {
        if (isImage) {
            PsrUtils.saveImageToGallery(hostActivity, srcPath, albumName, listener);
        } else {
            PsrUtils.saveVideoToGallery(hostActivity, srcPath, albumName, listener);
        }
    }

    /** Size, length and frame size of the file; with withCover a PNG of its first frame beside it. */
    public VideoInfo createOneVideoInfo(VideoCutAudioInfo info) {
        VideoInfo vi = new VideoInfo();
        vi.path = info.path;
        vi.type = recordType;
        File file = new File(info.path);
        // File.length gives 0 for a missing file, so size can be 0 even though the metadata steps
        // below fail.
        vi.size = file.length();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(info.path);
            // A step that throws skips the rest: fields set before it keep their values, and the
            // VideoInfo is still returned.
            vi.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            vi.width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            vi.height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if (info.withCover) {
                Bitmap frame = retriever.getFrameAtTime(0);
                if (frame != null) {
                    vi.cover = saveCover(frame, info.path);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "video info of " + info.path + ": " + e);
        } finally {
            try {
                // Errors from release are swallowed so they cannot replace the result or the
                // logged cause.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return vi;
    }

    /**
     * extractMetadata answers null for a missing key; that and any non-number become 0 instead of
     * throwing.
     */
    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Scales the frame to the cover size (100016 x 100017) when set, at quality 103209. */
    private static String saveCover(Bitmap frame, String videoPath) throws Exception {
        int w = FeatureSwitch.getInt(100016, 0);
        int h = FeatureSwitch.getInt(100017, 0);
        // Scales only when both switch values are positive; otherwise the frame keeps its own
        // size.
        Bitmap cover = w > 0 && h > 0 ? Bitmap.createScaledBitmap(frame, w, h, true) : frame;
        // Only a trailing .mp4 is swapped: /a/clip.mp4 gives /a/clip.png, while /a/clip.mov gives
        // /a/clip.mov.png.
        String coverPath = videoPath.replaceAll("\\.mp4$", "") + ".png";
        try (FileOutputStream os = new FileOutputStream(coverPath)) {
            // The float switch is a fraction turned into percent, the default 1.0 giving 100; PNG
            // is lossless, so Android ignores the quality value.
            cover.compress(Bitmap.CompressFormat.PNG, (int) (FeatureSwitch.getFloat(103209, 1.0f) * 100), os);
        }
        return coverPath;
    }

    public void generateVideoInfoJson(int eventID, String videoPathJson, boolean pandoraInfo) {
        try {
            // A missing "path" key throws JSONException, answered below with -1 and its message.
            String path = new JSONObject(videoPathJson).getString("path");
            // Checked first so a missing file or a directory gets its own message instead of a
            // VideoInfo of zeros.
            if (!new File(path).isFile()) {
                dispatchResult(eventID, -1, "file not found: " + path);
                return;
            }
            VideoCutAudioInfo info = new VideoCutAudioInfo(path);
            // pandoraInfo only decides whether the cover PNG is written next to the video.
            info.withCover = pandoraInfo;
            dispatchResult(eventID, 0, createOneVideoInfo(info).toJson().toString());
        } catch (Exception e) {
            dispatchResult(eventID, -1, String.valueOf(e.getMessage()));
        }
    }

    /** The file's md5 as {"path","md5"}, with its cover when withCover. */
    public void generatePandoraJson(int eventID, String videoPathJson, boolean withCover) {
        try {
            String path = new JSONObject(videoPathJson).getString("path");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(path)) {
                byte[] buf = new byte[8192];
                int n;
                // Streams the file in 8 KB chunks so the whole video is never held in memory.
                while ((n = in.read(buf)) > 0) {
                    md5.update(buf, 0, n);
                }
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking after the shift undoes sign extension: byte 0xFF is -1, and (-1 >> 4) &
                // 0xf is 15, so both digits index HEX_DIGITS at 15.
                hex.append(HashUtil.HEX_DIGITS[(b >> 4) & 0xf]).append(HashUtil.HEX_DIGITS[b & 0xf]);
            }
            JSONObject result = new JSONObject().put("path", path).put("md5", hex.toString());
            if (withCover) {
                VideoCutAudioInfo info = new VideoCutAudioInfo(path);
                info.withCover = true;
                // When the first frame cannot be read no cover is made, and String.valueOf turns
                // the null path into the text null.
                result.put("cover", String.valueOf(createOneVideoInfo(info).cover));
            }
            dispatchResult(eventID, 0, result.toString());
        } catch (Exception e) {
            dispatchResult(eventID, -1, String.valueOf(e.getMessage()));
        }
    }

    /** Cuts [start, end) ms of the video into the CutMerge folder; event 3 when no id is given. */
    public void generateMomentVideo(int eventID, String clipJson) {
        // -1 means the caller gave no event id.
        int event = eventID == -1 ? 3 : eventID;
        try {
            JSONObject json = new JSONObject(clipJson);
            String dest = RecordPathUtil.createVideoName(5, false);
            joinVideos(dest, new String[] {json.getString("path")},
                    json.optLong("start", 0) * 1000, json.optLong("end", Long.MAX_VALUE / 1000) * 1000);
            dispatchResult(event, 0, dest);
        } catch (Exception e) {
            LogUtil.e(TAG, "generateMomentVideo: " + e);
            dispatchResult(event, -1, String.valueOf(e.getMessage()));
        }
    }

    /** Joins the header video before the source video into the CutMerge folder. */
    public void videoMergeInner(int eventID, String srcPath, String videoHeader, String imgTail) {
        try {
            String dest = RecordPathUtil.createVideoName(5, false);
            // With no header the source alone is copied, so the result is still a fresh file in
            // the destination folder.
            String[] parts = videoHeader == null || videoHeader.isEmpty()
                    ? new String[] {srcPath} : new String[] {videoHeader, srcPath};
            // The range 0 to Long.MAX_VALUE copies every sample of every part.
            joinVideos(dest, parts, 0, Long.MAX_VALUE);
            dispatchResult(eventID, 0, dest);
        } catch (Exception e) {
            LogUtil.e(TAG, "videoMerge: " + e);
            dispatchResult(eventID, -1, String.valueOf(e.getMessage()));
        }
    }

    /** Gives the video the image as its cover (<video>.png), replacing one only when overwrite. */
    public void videoMergeImage(int eventID, String srcPath, String imgTail, boolean overwrite) {
        try {
            // Same naming as saveCover, so the image lands where generated covers go.
            String coverPath = srcPath.replaceAll("\\.mp4$", "") + ".png";
            psr.sdk.record.core.util.FileCopyUtil.copyFile(imgTail, coverPath, overwrite);
            dispatchResult(eventID, 0, coverPath);
        } catch (Exception e) {
            dispatchResult(eventID, -1, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Copies the samples of each part from the sync frame at or before fromUs up to toUs into one
     * mp4, the tracks of the first part setting the format; later parts follow on the time line.
     * No re-encoding.
     */
    public static void joinVideos(String dest, String[] parts, long fromUs, long toUs) throws Exception {
        // A MediaMuxer may be started only once, so it starts after the first part's tracks are
        // added; later parts write into those same track indices.
        MediaMuxer muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int[] outTracks = null;
        // Start time of the current part on the output time line, in microseconds.
        long offsetUs = 0;
        // One 1 MiB buffer is reused for every sample of every part.
        ByteBuffer buf = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            for (String part : parts) {
                MediaExtractor ex = new MediaExtractor();
                try {
                ex.setDataSource(part);
                int count = ex.getTrackCount();
                if (outTracks == null) {
                    outTracks = new int[count];
                    for (int i = 0; i < count; i++) {
                        outTracks[i] = muxer.addTrack(ex.getTrackFormat(i));
                    }
                    muxer.start();
                }
                long lastUs = 0;
                // Later parts are read only up to the output's track count; track i of each part
                // is written to output track i.
                for (int i = 0; i < Math.min(count, outTracks.length); i++) {
                    ex.selectTrack(i);
                }
                // Seeking to the previous sync frame makes the first written sample decodable on
                // its own.
                ex.seekTo(fromUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // Time runs from the sync frame the seek lands on, so no two samples share a time.
                long startUs = Math.min(fromUs, Math.max(0, ex.getSampleTime()));
                int size;
                while ((size = ex.readSampleData(buf, 0)) >= 0) {
                    long t = ex.getSampleTime();
                    // toUs is exclusive: a sample stamped exactly at toUs is left out.
                    if (t >= toUs) {
                        break;
                    }
                    // Example: fromUs 5,000,000 with a sync frame at 4,800,000 gives startUs
                    // 4,800,000, so that frame is written at offsetUs; any earlier sample is
                    // clamped to offsetUs.
                    info.set(0, size, offsetUs + Math.max(0, t - startUs), ex.getSampleFlags());
                    muxer.writeSampleData(outTracks[ex.getSampleTrackIndex()], buf, info);
                    lastUs = Math.max(lastUs, t - startUs);
                    ex.advance();
                }
                // The next part starts 1 µs after this part's latest sample: a last sample
                // 9,966,000 µs after startUs moves offsetUs on by 9,966,001.
                offsetUs += lastUs + 1;
                } finally {
                    ex.release();
                }
            }
        } finally {
            try {
                if (outTracks != null) {
                    // Stopped only if start ran; stopping a MediaMuxer that never started throws
                    // IllegalStateException, which would hide the first error.
                    muxer.stop();
                }
            } finally {
                // release still runs when stop throws.
                muxer.release();
            }
        }
    }
}
