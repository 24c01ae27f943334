/*
 * Binds the activity_calteza_main layout into one immutable holder. inflate builds the view tree
 * from the layout resource and passes its root to bind. bind looks up the black mask, fragment
 * container and splash video container by ID and stores them with the root. bind can also be
 * called on its own for a tree that is already inflated. A missing view ends it with a
 * NullPointerException that names that ID.
 */
package com.calteza.module_launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteza.module_launcher.R;

/**
 * View binding for the activity_calteza_main layout.
 * The root view itself is exposed as 'rootFrameLayout'.
 */
public final class ActivityCaltezaMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View blackMask;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Holds the same object as rootView under a second name, because bind fills both from one cast
   * of the root.
   */
  @NonNull
  public final FrameLayout rootFrameLayout;

  @NonNull
  public final FrameLayout splashVideoContainer;

  private ActivityCaltezaMainBinding(@NonNull FrameLayout rootView, @NonNull View blackMask,
      @NonNull FrameLayout fragmentContainer, @NonNull FrameLayout rootFrameLayout,
      @NonNull FrameLayout splashVideoContainer) {
    this.rootView = rootView;
    this.blackMask = blackMask;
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
  public static ActivityCaltezaMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates activity_calteza_main and binds it. If attachToParent is true, parent must be
   * non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static ActivityCaltezaMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build the root's layout params
    // from parent without adding it; the addView below then does the only attach.
    View root = inflater.inflate(R.layout.activity_calteza_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCaltezaMainBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its ID in id before searching, so a break out of this block leaves id
    // holding the first missing view's ID. The return inside is the only normal exit.
    missingId: {
      id = R.id.black_mask;
      View blackMask = ViewBindings.findChildViewById(rootView, id);
      if (blackMask == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // findChildViewById searches only the views below rootView and never matches rootView
      // itself, so the root comes from this cast rather than a lookup.
      FrameLayout rootFrameLayout = (FrameLayout) rootView;

      id = R.id.splashVideo_container;
      FrameLayout splashVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (splashVideoContainer == null) {
        break missingId;
      }

      return new ActivityCaltezaMainBinding((FrameLayout) rootView, blackMask,
          fragmentContainer, rootFrameLayout, splashVideoContainer);
    }
    // For example, with no black_mask child, id still holds R.id.black_mask and the message ends
    // with its full resource name, in the form package:id/black_mask.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
