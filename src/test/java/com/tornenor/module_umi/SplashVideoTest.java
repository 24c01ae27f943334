/*
 * Drives the splash video end to end on Robolectric and checks one release edge case of the video
 * view. The first test gives the shadow media player and extractor a one-second track for the
 * copied video, re-arms the once-per-process preloads by reflection, launches, checks the pre-draw
 * gate, then supplies the surface the host never creates and waits for the activity's completion
 * flag. The second test calls the view's private completion handler, releases the view before the
 * main looper runs the posted work, and checks that the state stays released.
 */
package com.tornenor.module_umi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.tornenor.module_umi.UI.Fragments.SplashVideo.MediaPlayerPreloader;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.SplashVideoView;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.VideoPreloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

/** The splash video from the assets, behind the splash screen's gate, ends in the activity. */
@RunWith(RobolectricTestRunner.class)
public class SplashVideoTest {
    @Test
    public void splashVideoPlaysAfterTheGateOpensAndEndsInTheActivity() throws Exception {
        // The host's media framework knows no media by itself: it is told the placeholder's track and length.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(1000, 0);
        // MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay; the rendering-start
        // info at offset 0 reports a first frame as soon as playback begins.
        media.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.setMediaInfoProvider(source -> media);
        String copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "splash_video_360p.mp4").getPath();
        // The extractor matches tracks by this exact path, so a different file name or directory
        // leaves it with no track; the track has empty sample data.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(copy), MediaFormat.createVideoFormat("video/avc", 640, 360), new byte[0]);
        LauncherRun.newProcess();
        // The application's preloads, again in this test's files (they run once a process).
        for (Field started : new Field[] {VideoPreloader.class.getDeclaredField("preloadStarted"),
                MediaPlayerPreloader.class.getDeclaredField("isPreloading")}) {
            // Both flags are private statics, so they are read with a null receiver; clearing them
            // lets the preloads start again in this process.
            started.setAccessible(true);
            ((AtomicBoolean) started.get(null)).set(false);
        }
        // The media player preload is passed as the second argument, so it runs from the video
        // preload rather than beside it.
        VideoPreloader.preloadAsync(RuntimeEnvironment.getApplication(), () -> MediaPlayerPreloader.preloadAsync(RuntimeEnvironment.getApplication()));
        BaseActivity activity = (BaseActivity) LauncherRun.launch().get();
        View content = activity.findViewById(android.R.id.content);
        // dispatchOnPreDraw returns true when a listener cancels the draw, so false means the
        // splash gate no longer holds the first frame.
        assertFalse(content.getViewTreeObserver().dispatchOnPreDraw());
        assertTrue(ShadowLog.getLogsForTag("launcher").stream().anyMatch(l -> l.msg.contains("[SPLASH_EXIT] onSplashScreenExited")));
        // The host has no renderer: it hands the video's view its surface as the renderer would.
        TextureView[] video = new TextureView[1];
        // Every window's view tree is searched, not only the activity's content, and the lookup is
        // polled until the video view exists.
        assertTrue(LauncherRun.waitFor(() -> (video[0] = find(WindowManagerGlobal.getInstance().getWindowViews())) != null));
        video[0].getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        assertTrue(LauncherRun.waitFor(() -> activity.m_bSplashVideoComplete));
        assertTrue(ShadowLog.getLogsForTag("launcher").stream().anyMatch(l -> l.msg.contains("onSplashVideoComplete played=true")));
    }

    @Test
    public void aViewReleasedBeforeItsPostedCompletionRunsStaysReleased() throws Exception {
        SplashVideoView view = new SplashVideoView(RuntimeEnvironment.getApplication());
        Method completion = SplashVideoView.class.getDeclaredMethod("onPlayerCompletion", MediaPlayer.class);
        completion.setAccessible(true);
        completion.invoke(view, new MediaPlayer()); // playback ended: COMPLETED is posted
        view.release(); // a timeout or the manager releases the view before that post runs
        // Running the queued main-looper work after release is what would let a late COMPLETED
        // overwrite RELEASED.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SplashVideoView.State.RELEASED, view.getState());
    }

    /**
     * Depth-first search that returns the first TextureView found; each ViewGroup's children are
     * copied into a list so the same Iterable recursion can walk them, and null comes back when
     * there is none.
     */
    private static TextureView find(Iterable<View> views) {
        for (View v : views) {
            if (v instanceof TextureView) return (TextureView) v;
            if (v instanceof ViewGroup) {
                java.util.List<View> children = new java.util.ArrayList<>();
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) children.add(((ViewGroup) v).getChildAt(i));
                TextureView t = find(children);
                if (t != null) return t;
            }
        }
        return null;
    }
}
