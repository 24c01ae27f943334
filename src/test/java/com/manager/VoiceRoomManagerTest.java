/*
 * Robolectric tests of VoiceRoomManager, which binds a companion app's service over AIDL and
 * forwards voice-room calls to it. setUp clears the singleton by reflection and makes a Unity
 * activity the current activity, so each test's getInstance builds a new manager. The tests either
 * declare the service unbindable or hand the shadow application a Companion stub to return on
 * bind. Results come back both as return codes and as strings the callback appends to calls, in
 * order. The last test drives the generated Proxy against the stub with no manager involved.
 */
package com.manager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.interfaces.IVoiceRoomCallBack;
import com.tencent.ui.demo.demoVoiceRoom.aidl.IVoiceRoomAidlInterface;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceRoomManagerTest {
    /**
     * Both binding tests key the shadow application's bind behaviour on this component, so it must
     * match what the manager binds.
     */
    static final ComponentName SERVICE = new ComponentName("com.tencent.gamehelper.zalvetra", "com.tencent.ui.demo.demoVoiceRoom.service.VoiceRoomService");
    private Activity game;
    /**
     * Holds "state n" and "error n" entries in call order, so one assertEquals checks the whole
     * callback sequence.
     */
    private final List<String> calls = new ArrayList<>();
    private final IVoiceRoomCallBack callBack = new IVoiceRoomCallBack() {
        public void onRoomStateChanged(int state) { calls.add("state " + state); }
        public void onRoomErrorReceived(int errorCode) { calls.add("error " + errorCode); }
    };

    /** The companion app's service, among the tests alone. */
    static class Companion extends IVoiceRoomAidlInterface.Stub {
        String joined; boolean speaker;
        public int joinVoiceRoom(String openId, String roomId) { joined = openId + "@" + roomId; return 0; }
        /**
         * Any room other than "r1" gives 7, so a test can see a non-zero service code pass back
         * unchanged.
         */
        public int leaveVoiceRoom(String roomId) { return roomId.equals("r1") ? 0 : 7; }
        public int enableLocalAudio(boolean enable) { return 0; }
        public int enableLocalSpeaker(boolean enable) { speaker = enable; return 0; }
        public boolean checkLocalSpeaker() { return speaker; }
        public int enableGlobalAudio(boolean enable) { return enable ? 0 : 3; }
    }

    @Before public void setUp() throws Exception {
        // Resetting the static instance keeps a manager bound in one test from being reused in the
        // next.
        Field f = VoiceRoomManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityPlayer.currentActivity = game;
    }

    @Test public void withoutCompanionAppBindFailsWithItsCode() {
        shadowOf(game.getApplication()).declareComponentUnbindable(SERVICE);
        VoiceRoomManager manager = VoiceRoomManager.getInstance(UnityPlayer.currentActivity);
        manager.setCallBack(callBack);
        // With binding refused, join returns -30001 and reports it through onRoomErrorReceived,
        // while leave's -20001 goes to onRoomStateChanged.
        assertEquals(-30001, manager.joinVoiceRoom("open1", "r1"));
        assertEquals(-20001, manager.leaveVoiceRoom("r1"));
        // enableLocalAudio returns -1 without calling back, which is why calls holds only two
        // entries.
        assertEquals(-1, manager.enableLocalAudio(true));
        assertEquals(List.of("error -30001", "state -20001"), calls);
    }

    @Test public void joinsThroughCompanionServiceOnceBound() {
        Companion companion = new Companion();
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(SERVICE), SERVICE, companion);
        VoiceRoomManager manager = VoiceRoomManager.getInstance(UnityPlayer.currentActivity);
        manager.setCallBack(callBack);
        // Join returns 0 before the looper runs; the companion only sees it after idle delivers
        // the connection, so the call is held until the service is bound.
        assertEquals(0, manager.joinVoiceRoom("open1", "r1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("open1@r1", companion.joined);
        assertEquals(0, manager.enableLocalSpeaker(true));
        assertTrue(manager.checkLocalSpeaker());
        assertEquals(7, manager.leaveVoiceRoom("r2"));
        // Join and enableLocalSpeaker each report "error 0", checkLocalSpeaker reports nothing,
        // and leave's 7 for "r2" arrives as a state change.
        assertEquals(List.of("error 0", "error 0", "state 7"), calls);
    }

    @Test public void proxyCarriesCallsToServiceAcrossBinder() throws Exception {
        Companion companion = new Companion();
        // Wrapping the stub in its Proxy sends each call through Parcel marshalling and transact,
        // so argument and reply order in the generated code are exercised.
        IVoiceRoomAidlInterface remote = new IVoiceRoomAidlInterface.Stub.Proxy(companion);
        assertEquals(0, remote.joinVoiceRoom("open2", "r9"));
        assertEquals("open2@r9", companion.joined);
        assertEquals(3, remote.enableGlobalAudio(false));
        remote.enableLocalSpeaker(true);
        assertTrue(remote.checkLocalSpeaker());
    }
}
