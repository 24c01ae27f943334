/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine's view; not served by any registry).
 * No engine runs: it is a plain FrameLayout. UnitySendMessage keeps and logs what the app sends to the
 * game's objects, so that the game's side of a call can be seen.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    public static String mNativeLibExtraPath;

    /** What the app sent to the game, oldest first: {object, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        sentMessages.add(new String[] {gameObject, method, message});
    }

    public void resume() {}

    public void pause() {}

    public void windowFocusChanged(boolean hasFocus) {}

    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
