/*
 * Binds the umi_main_activity layout, whose root is a FrameLayout. Under it sit a black mask image
 * and three frame containers for a background fragment, a main fragment and a splash video.
 * inflate builds the views and calls bind. bind finds the children by id, takes the root itself as
 * rootFrameLayout, and builds the binding only when every lookup succeeds. Otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.tornenor.module_umi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornenor.module_umi.R;

public final class UmiMainActivityBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView blackMask;

  @NonNull
  public final FrameLayout fragmentBackgroundContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Refers to the same object as rootView, exposed under its own public name.
   */
  @NonNull
  public final FrameLayout rootFrameLayout;

  @NonNull
  public final FrameLayout splashVideoContainer;

  private UmiMainActivityBinding(@NonNull FrameLayout rootView, @NonNull ImageView blackMask,
      @NonNull FrameLayout fragmentBackgroundContainer, @NonNull FrameLayout fragmentContainer,
      @NonNull FrameLayout rootFrameLayout, @NonNull FrameLayout splashVideoContainer) {
    this.rootView = rootView;
    this.blackMask = blackMask;
    this.fragmentBackgroundContainer = fragmentBackgroundContainer;
    this.fragmentContainer = fragmentContainer;
    this.rootFrameLayout = rootFrameLayout;
    this.splashVideoContainer = splashVideoContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UmiMainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UmiMainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only, and addView attaches when asked. parent must be
    // non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.umi_main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UmiMainActivityBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Example: if black_mask and fragment_background_container are found but fragment_container is
    // not, id is R.id.fragment_container. The splash container is not searched.
    missingId: {
      id = R.id.black_mask;
      ImageView blackMask = ViewBindings.findChildViewById(rootView, id);
      if (blackMask == null) {
        break missingId;
      }

      id = R.id.fragment_background_container;
      FrameLayout fragmentBackgroundContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentBackgroundContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // findChildViewById does not search the root itself, so the root is cast here instead of
      // being looked up. This step has no null check and does not touch id.
      FrameLayout rootFrameLayout = (FrameLayout) rootView;

      // Because the line above leaves id unchanged, a missing splash container still reports
      // R.id.splashVideo_container.
      id = R.id.splashVideo_container;
      FrameLayout splashVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashVideoContainer == null) {
        break missingId;
      }

      // Both rootView and rootFrameLayout receive the same FrameLayout, so getRoot and the public
      // field always return one object.
      return new UmiMainActivityBinding((FrameLayout) rootView, blackMask,
          fragmentBackgroundContainer, fragmentContainer, rootFrameLayout, splashVideoContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
