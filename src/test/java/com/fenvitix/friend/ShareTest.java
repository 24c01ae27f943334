/*
 * Robolectric tests of the share plugins for Instagram, WhatsApp, YouTube, VK and TikTok, loaded
 * by class name through PluginHost. install registers an app package so that app counts as
 * present, and req builds the share request. Most checks read the intent the game started, to see
 * which content provider authority a file leaves through. Others read the ret_code filed under
 * 201. The VK and TikTok tests also run a login first, or feed the SDK's answer back through an
 * activity, before the share result is checked.
 */
package com.fenvitix.friend;

import static com.fenvitix.PluginHost.last;
import static com.fenvitix.PluginHost.params;
import static com.fenvitix.PluginHost.plugin;
import static com.fenvitix.PluginHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.core.friend.FriendInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Registers a bare PackageInfo under the given name in the shadow package manager, so code
     * that checks whether an app is installed finds it.
     */
    private static void install(FragmentActivity game, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    /**
     * Sets only type, image path and link; tests set media_path_ and extra_json_ on the returned
     * object when they need them.
     */
    private static INTLFriendReqInfo req(int type, String image, String link) {
        INTLFriendReqInfo r = new INTLFriendReqInfo();
        r.type_ = type;
        r.image_path_ = image;
        r.link_ = link;
        return r;
    }

    @Test
    public void instagramSharesASavedImageThroughItsProvider() throws Exception {
        FragmentActivity game = start();
        FriendInterface ig = plugin(FriendInterface.class, "com.fenvitix.friend.InstagramFriend");
        // Type 10002 with no image while Instagram is absent files ret_code 15.
        ig.share(params(201, ""), req(10002, "", null));
        assertEquals(15, last(201).ret_code_);
        install(game, "com.instagram.android");
        File png = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 4 by 4 PNG is written so the share has a readable image file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ig.share(params(201, ""), req(10002, png.getPath(), null));
        assertEquals(0, last(201).ret_code_);
        Intent sent = shadowOf(game).getNextStartedActivity();
        // The started intent may be a chooser that wraps the real one in EXTRA_INTENT, so it is
        // unwrapped before the stream URI is read.
        Intent inner = sent.hasExtra(Intent.EXTRA_INTENT) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        Uri uri = inner.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image must leave as a content URI under the app's Instagram provider authority.
        assertEquals("com.welvatix.sgameGlobal.instagram.provider", uri.getAuthority());
        ig.share(params(201, ""), req(99, null, null));
        // An unknown type, 99, files ret_code 7.
        assertEquals(7, last(201).ret_code_);
    }

    @Test
    public void whatsAppSendsTextAndAnAlbumVideoToWhatsApp() throws Exception {
        FragmentActivity game = start();
        install(game, "com.whatsapp");
        plugin(FriendInterface.class, "com.fenvitix.friend.WhatsAppFriend").share(params(202, ""), req(10001, null, "https://x.example/"));
        assertEquals(0, last(201).ret_code_);
        Intent sent = shadowOf(game).getNextStartedActivity();
        // The link must appear in the extras, or else the intent must wrap another one. The
        // intent's text is printed on failure.
        assertTrue(String.valueOf(sent), String.valueOf(sent.getExtras()).contains("https://x.example/") || sent.hasExtra(Intent.EXTRA_INTENT));
        // a video the game moved to the album
        File video = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        // The DCIM folder is created and an empty file is written, which is enough for the share
        // to build a URI.
        video.getParentFile().mkdirs();
        new FileOutputStream(video).close();
        INTLFriendReqInfo r = req(10004, null, null);
        r.media_path_ = video.getPath();
        plugin(FriendInterface.class, "com.fenvitix.friend.WhatsAppFriend").share(params(202, ""), r);
        Uri uri = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // The album video goes to WhatsApp under the WhatsAppFileProvider authority.
        assertEquals("com.welvatix.sgameGlobal.WhatsAppFileProvider", uri.getAuthority());
    }

    @Test
    public void youtubeWithoutPlayServicesAnswers16() {
        start();
        INTLFriendReqInfo r = req(10004, null, null);
        r.media_path_ = "/sdcard/v.mp4";
        r.extra_json_ = "{}";
        plugin(FriendInterface.class, "com.fenvitix.friend.YoutubeFriend").share(params(201, "{}"), r);
        // A YouTube video share of type 10004 files ret_code 16 in this environment.
        assertEquals(16, last(201).ret_code_);
    }

    @Test
    public void vkShareNeedsAppAndLoginAndAnswersTheApiFailure() throws Exception {
        FragmentActivity game = start("VK_APP_ID", "77");
        // VK.logout clears any session, so the first checks run logged out.
        com.vk.api.sdk.VK.logout();
        FriendInterface vk = plugin(FriendInterface.class, "com.fenvitix.friend.VKFriend");
        vk.share(params(201, ""), req(10000, null, null));
        // The failures come in order: 15 while the VK app is absent, then 10 once it is installed
        // but nobody is logged in.
        assertEquals(15, last(201).ret_code_);
        install(game, "com.vkontakte.android");
        vk.share(params(201, ""), req(10000, null, null));
        assertEquals(10, last(201).ret_code_);
        // A VK login answered with access_token vt on request code 282 leaves a session for the
        // share.
        plugin(com.fenvitix.core.auth.AuthInterface.class, "com.fenvitix.auth.VKAuth").login(params(101, ""), "");
        com.fenvitix.api.INTLSDK.onActivityResult(282, android.app.Activity.RESULT_OK, new Intent().putExtra("access_token", "vt"));
        // The result count is recorded so the loop waits for a new entry, polling up to 100 times
        // at 10 ms while idling the looper.
        int before = com.fenvitix.tools.IT.results.size();
        vk.share(params(201, ""), req(10001, "", "https://x.example/"));
        for (int i = 0; i < 100 && com.fenvitix.tools.IT.results.size() == before; i++) {
            Thread.sleep(10);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // The VK API call is expected to fail here, filing ret_code 1100.
        assertEquals(1100, last(201).ret_code_);
    }

    @Test
    public void tiktokVideoShareResultComesBackThroughResultHandleActivity() throws Exception {
        FragmentActivity game = start("TIKTOK_APP_ID", "1", "TIKTOK_CLIENT_KEY", "ck");
        install(game, "com.zhiliaoapp.musically");
        File video = new File(game.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Sixteen zero bytes give the video a non-empty size.
            out.write(new byte[16]);
        }
        INTLFriendReqInfo r = req(10004, null, null);
        r.media_path_ = video.getPath();
        r.extra_json_ = "{}";
        plugin(FriendInterface.class, "com.fenvitix.friend.TikTokFriend").share(params(201, ""), r);
        // The TikTok answer reaches ResultHandleActivity: params type 4 with error code 0 files
        // ret_code 0 for the share.
        org.robolectric.Robolectric.buildActivity(ResultHandleActivity.class, new Intent()
                .putExtra("_aweme_open_sdk_params_type", 4).putExtra("_aweme_open_sdk_params_error_code", 0)).setup();
        assertEquals(0, last(201).ret_code_);
        // a video the game moved to the album reaches TikTok through the share provider too
        File album = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/clip.mp4");
        album.getParentFile().mkdirs();
        new FileOutputStream(album).close();
        r.media_path_ = album.getPath();
        plugin(FriendInterface.class, "com.fenvitix.friend.TikTokFriend").share(params(201, ""), r);
        Intent sent = shadowOf(game).getNextStartedActivity();
        // The first entry of the video path list must be a content URI, and the extras are printed
        // on failure.
        assertTrue(String.valueOf(sent.getExtras()), sent.getStringArrayListExtra("_aweme_open_sdk_params_video_path").get(0).startsWith("content://"));
        // after a share of a CDN video, a share with no extra goes the local video's way again
        while (shadowOf(game).getNextStartedActivity() != null) { }
        // This extra turns off the local-video flag and the TikTok login and supplies a CDN URL.
        r.extra_json_ = "{\"shareLocalVideoFlag\":false,\"needLoginTikTok\":false,\"shareUrl\":\"https://cdn.example/v.mp4\"}";
        plugin(FriendInterface.class, "com.fenvitix.friend.TikTokFriend").share(params(201, ""), r);
        r.extra_json_ = "";
        plugin(FriendInterface.class, "com.fenvitix.friend.TikTokFriend").share(params(201, ""), r);
        // The last share, with an empty extra_json_, must still carry a video path list.
        assertNotNull(shadowOf(game).getNextStartedActivity().getStringArrayListExtra("_aweme_open_sdk_params_video_path"));
    }
}
