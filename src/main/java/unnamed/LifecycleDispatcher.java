/*
 * Declares static entry points for the six lifecycle events from create through destroy, each
 * taking an observer and its lifecycle owner; every body is empty, so a call returns without
 * touching the observer, the owner or any state.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleDispatcher {
  public static void dispatchOnCreate(DefaultLifecycleObserver observer, LifecycleOwner owner) {
  }

  public static void dispatchOnStart(DefaultLifecycleObserver observer, LifecycleOwner owner) {

  }

  public static void dispatchOnResume(DefaultLifecycleObserver observer, LifecycleOwner owner) {

  }

  public static void dispatchOnPause(DefaultLifecycleObserver observer, LifecycleOwner owner) {

  }

  public static void dispatchOnStop(DefaultLifecycleObserver observer, LifecycleOwner owner) {

  }

  public static void dispatchOnDestroy(DefaultLifecycleObserver observer, LifecycleOwner owner) {

  }
}
