/*
 * Robolectric tests of ScreenRecordAssistant's settings and file jobs: bitrate and resolution
 * settings, frame dropping, URI paths, MD5 and video info, merging, and saving to the album. setUp
 * builds a plain activity, clears UnityPlayer.sentMessages and FeatureSwitch.values, then
 * initialises the assistant and sets a listener of -1, so every test starts from the same static
 * state. Results meant for the game are read back from the last message UnityPlayer recorded,
 * whose third element is a JSON object carrying errorCode and extraInfo. Media, storage and clock
 * behaviour comes from Robolectric's shadows for MediaExtractor, StatFs, Environment and
 * SystemClock.
 */
package com.rallaria.pandora.srp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaFormat;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.video.quality.BitrateSelector;
import psr.media.record.core.config.FeatureSwitch;
import psr.sdk.record.core.util.RecordPathUtil;

@RunWith(RobolectricTestRunner.class)
public class RecordSettingsAndFilesTest {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();
        FeatureSwitch.values.clear();
        ScreenRecordAssistant.initScreenRecord(activity);
        ScreenRecordAssistant.setScreenRecordListener(-1L);
    }

    static JSONObject lastResult() throws Exception {
        // Parses the payload (element 2) of the most recent message; it throws if nothing has been
        // sent yet.
        return new JSONObject(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2]);
    }

    @Test
    public void bitrateSetterReachesRecorderWithinRange() {
        ScreenRecordAssistant.setVideoBitrate(3, 5_000_000);
        // A value of 500 at level 1 comes out as 1,200,000 while 5,000,000 at level 3 is kept, so
        // the setter raises values below a level's range.
        ScreenRecordAssistant.setVideoBitrate(1, 500);
        assertEquals(5_000_000, BitrateSelector.getBitrate(3));
        assertEquals(1_200_000, BitrateSelector.getBitrate(1));
    }

    @Test
    @Config(qualifiers = "w1280dp-h720dp-mdpi")
    public void qualityFollowsSettingsAndStepsDownToFitScreen() {
        ScreenRecordAssistant.setVideoResolution(1, 481);
        ScreenRecordAssistant.setVideoQuality(1);
        // 481 rounds down to 480; the long side follows the screen, 1280 * 481 / 720 = 855 -> 852.
        assertArrayEquals(new int[] {852, 480}, ScreenRecordAssistant.getVideoQuality());
        // A short side of 4000 cannot fit the 720-pixel screen, so the quality falls to the
        // screen's own 1280 by 720.
        ScreenRecordAssistant.setVideoResolution(3, 4000);
        ScreenRecordAssistant.setVideoQuality(3);
        assertArrayEquals(new int[] {1280, 720}, ScreenRecordAssistant.getVideoQuality());
    }

    @Test
    public void framesWithin33msAreDroppedEveryInterval() throws Exception {
        // At one clock time the first frame passes and the next is dropped; after advancing 40 ms,
        // past the 33 ms interval, a new interval begins with a passed frame.
        assertFalse(ScreenRecordAssistant.isNeedToDropFrame(0));
        assertTrue(ScreenRecordAssistant.isNeedToDropFrame(0));
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        assertFalse(ScreenRecordAssistant.isNeedToDropFrame(0));
        assertTrue(ScreenRecordAssistant.isNeedToDropFrame(0));
    }

    @Test
    public void uriPathsResolveByScheme() {
        // A file URI yields its path; a document URI on the primary volume yields the external
        // storage directory plus the decoded "DCIM/a.mp4"; another volume id yields null.
        assertEquals("/sdcard/a.mp4", ScreenRecordAssistant.getFilePathFromUri("file:///sdcard/a.mp4"));
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/a.mp4", ScreenRecordAssistant.getFilePathFromUri(
                "content://com.android.externalstorage.documents/document/primary%3ADCIM%2Fa.mp4"));
        assertNull(ScreenRecordAssistant.getFilePathFromUri(
                "content://com.android.externalstorage.documents/document/1A2B%3ADCIM%2Fa.mp4"));
    }

    @Test
    public void md5AndInfoOfVideoGoToGame() throws Exception {
        // The video is written into the recorder's own directory so that cleanWorkFolders later
        // has it to remove.
        File video = new File(RecordPathUtil.getRecordDir(2, false), "a.mp4");
        try (FileOutputStream os = new FileOutputStream(video)) {
            os.write("abc".getBytes());
        }
        ScreenRecordAssistant.getVideoMd5(4, new JSONObject().put("path", video.getPath()).toString());
        JSONObject md5 = new JSONObject(lastResult().getString("extraInfo"));
        // The expected digest is the MD5 of the three bytes "abc", returned inside extraInfo.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", md5.getString("md5"));
        // A path with no file behind it answers with errorCode -1.
        ScreenRecordAssistant.getVideoInfo(5, "{\"path\":\"/no/such.mp4\"}");
        assertEquals(-1, lastResult().getInt("errorCode"));

        ScreenRecordAssistant.cleanWorkFolders(0);
        assertFalse(video.exists());
    }

    @Test
    public void mergeJoinsHeaderBeforeVideo() throws Exception {
        String header = new File(RecordPathUtil.getRecordDir(2, false), "h.mp4").getPath();
        String src = new File(RecordPathUtil.getRecordDir(2, false), "s.mp4").getPath();
        // The two shadow tracks hold 300 and 500 bytes, so a merged file of 800 bytes shows both
        // were copied.
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 16, 16);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(header), format, new byte[300]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(src), format, new byte[500]);
        // Called on the manager directly; the merge reports errorCode 0 and the destination path
        // in extraInfo.
        ScreenRecordAssistant.mScreenRecordMgr.videoMergeInner(8, src, header, "");
        assertEquals(0, lastResult().getInt("errorCode"));
        File dest = new File(lastResult().getString("extraInfo"));
        assertTrue(dest.getPath().contains("GameJoyRecorder/CutMerge/"));
        assertEquals(800, dest.length());
    }

    @Test
    public void videoMovesToAlbumAsMediaStoreEntry() throws Exception {
        // A mounted state and StatFs stats with 50000 free blocks let the saver's storage checks
        // go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File video = new File(RecordPathUtil.getRecordDir(2, false), "v.mp4");
        try (FileOutputStream os = new FileOutputStream(video)) {
            os.write(new byte[100]);
        }
        final android.net.Uri[] saved = new android.net.Uri[1];
        // The callback stores the content URI the save produced so the test can check it.
        ScreenRecordAssistant.mScreenRecordMgr.scanSavedMediaFile(3, video.getPath(), "Album",
                (path, uri) -> saved[0] = uri, false);
        // The first insert into the shadow resolver gets id 1, and the relative path puts the
        // album name under Movies.
        assertEquals("content://media/external/video/media/1", String.valueOf(saved[0]));
        assertEquals("Movies/Album", org.robolectric.Shadows.shadowOf(activity.getContentResolver())
                .getInsertStatements().get(0).getContentValues().getAsString("relative_path"));
    }
}
