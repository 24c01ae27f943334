package com.welvatix.sgameGlobal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on the host, as Android does it: the manifest's application, then its launcher
 * activity through its lifecycle; the main looper runs until the launcher hands over to the Unity
 * player. Each screen is printed (view classes and visible texts) and the last is saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartExample {
    @Test
    public void start() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(new java.io.FileOutputStream("target/start.log"));
        Context app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        System.out.println("===== fresh install =====");
        Activity first = run(launch(app));
        System.out.println("===== second launch (the unpacked files and settings stay) =====");
        first.finish();
        com.tornenor.module_umi.LauncherRun.newProcess();
        Activity second = run(launch(app));
        save(second.getWindow().getDecorView(), "target/start.png");
        System.out.println("saved target/start.png");
    }

    /**
     * Prints each new screen until the launcher has handed over to the Unity player and the screen
     * has stood still for a second. The launcher's overlay leaves when the game calls
     * ClientCloseVideo, which no Android step does: the last screen still shows it over the player.
     */
    static Activity run(Activity activity) throws Exception {
        String last = describe(activity.getWindow().getDecorView());
        System.out.println("--- first screen ---\n" + last);
        int still = 0;
        for (int i = 0; i < 300 && still < 20; i++) { // real sleeps: the host's clock stands still here
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            String screen = describe(activity.getWindow().getDecorView());
            if (!screen.equals(last)) {
                System.out.println("--- screen ---\n" + screen);
                last = screen;
                still = 0;
            } else if (((com.tornenor.module_umi.BaseActivity) activity).m_bInitUnity) {
                still++;
            }
            Thread.sleep(50);
        }
        System.out.println("Unity player created: " + ((com.tornenor.module_umi.BaseActivity) activity).m_bInitUnity);
        return activity;
    }

    /** Starts the activity the manifest names for MAIN/LAUNCHER, through its lifecycle. */
    static Activity launch(Context app) throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** One line per shown view: its class, and its text where it has one. */
    static String describe(View root) {
        StringBuilder sb = new StringBuilder();
        describe(root, "", sb);
        return sb.toString();
    }

    private static void describe(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), indent + "  ", sb);
            }
        }
    }

    static void save(View root, String path) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
