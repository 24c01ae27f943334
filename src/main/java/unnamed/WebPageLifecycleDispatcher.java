/*
 * Static hooks that follow the activity lifecycle for a web page lifecycle event object. Each hook
 * takes the event, an int type and the Activity. Every method body is empty, so calling any of
 * them has no effect on the receiver or the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.tencent.weg.web.api.event.impl.DefaultWebPageLifecycleEvent;

public final class WebPageLifecycleDispatcher {
    /**
     * Besides the common arguments, this hook also takes the request code, the result code and the
     * returned Intent, all of them unused.
     */
    public static void onActivityResult(DefaultWebPageLifecycleEvent receiver, int type, Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onStart(DefaultWebPageLifecycleEvent receiver, int type, Activity activity) {
    }

    public static void onResume(DefaultWebPageLifecycleEvent receiver, int type, Activity activity) {
    }

    public static void onPause(DefaultWebPageLifecycleEvent receiver, int type, Activity activity) {
    }

    /**
     * Takes the requested permission names; no grant results are passed, and the array is ignored.
     */
    public static void onRequestPermissionsResult(DefaultWebPageLifecycleEvent receiver, int type, Activity activity, String[] permissions) {
    }

    public static void onStop(DefaultWebPageLifecycleEvent receiver, int type, Activity activity) {
    }

    public static void onActivityStateChanged(DefaultWebPageLifecycleEvent receiver, int type, Activity activity, int state) {
    }

    public static void onOpen(DefaultWebPageLifecycleEvent receiver, int type, Activity activity) {
    }

    public static void onDestroy(DefaultWebPageLifecycleEvent receiver, int type, Activity activity) {
    }
}
