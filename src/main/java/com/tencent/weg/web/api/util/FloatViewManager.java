/*
 * Adds and removes overlay views directly on an activity's decor view, which the code casts to
 * FrameLayout.
 */
package com.tencent.weg.web.api.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class FloatViewManager {

  public static void addView(Activity activity, View view, int width, int height, int paddingLeft, int paddingTop) {
    FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);
    // Left and top margins place the view; width and height are passed as layout param values.
    flp.setMargins(paddingLeft, paddingTop, 0, 0);
    decorView.addView(view, flp);
    view.requestLayout();
  }

  public static void removeView(Activity activity, View view) {
    // Views with no parent are skipped; removal errors are logged, not rethrown.
    if (view.getParent() != null) {
      try {
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        decorView.removeView(view);
      } catch (Throwable e) {
        WebLog.e("FloatViewManager", "remove webview failed, exception:" + e.getMessage(), e);
      }
    }
  }

}
