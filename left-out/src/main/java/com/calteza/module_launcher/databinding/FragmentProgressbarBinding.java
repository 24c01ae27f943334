/*
 * Binds the fragment_progressbar layout. inflate creates the view tree and hands the root to bind.
 * bind locates six required views below the ConstraintLayout root: the progress bar, its three
 * text views, its FrameLayout container and a background view. Each is stored in a final field,
 * and the binding cannot change after construction. If any ID is absent, bind throws a
 * NullPointerException that names the first one it missed.
 */
package com.calteza.module_launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteza.module_launcher.R;

/**
 * View binding for the fragment_progressbar layout.
 */
public final class FragmentProgressbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressBarBriefText;

  @NonNull
  public final TextView progressBarDetailText;

  @NonNull
  public final FrameLayout progressBarLayout;

  @NonNull
  public final TextView progressBarProgressText;

  /**
   * Typed only as View, so a view of any class with this ID satisfies the lookup; the other fields
   * are checked against their narrower types.
   */
  @NonNull
  public final View viewBackground;

  private FragmentProgressbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView progressBarBriefText,
      @NonNull TextView progressBarDetailText, @NonNull FrameLayout progressBarLayout,
      @NonNull TextView progressBarProgressText, @NonNull View viewBackground) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressBarBriefText = progressBarBriefText;
    this.progressBarDetailText = progressBarDetailText;
    this.progressBarLayout = progressBarLayout;
    this.progressBarProgressText = progressBarProgressText;
    this.viewBackground = viewBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProgressbarBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params built from a parent, so layout_
    // attributes on the root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgressbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to create layout params for the root; it is not attached until the
    // explicit addView below, and only if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_progressbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgressbarBinding bind(@NonNull View rootView) {
    int id;
    // The six lookups run in the order below, and each sets id before searching. A break therefore
    // reports only the first missing view, even when several are absent.
    missingId: {
      id = R.id.progressBar;
      // The found view is cast to ProgressBar on assignment, so a view with this ID but another
      // class throws ClassCastException instead of breaking out.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressBarBriefText;
      TextView progressBarBriefText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarBriefText == null) {
        break missingId;
      }

      id = R.id.progressBarDetailText;
      TextView progressBarDetailText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDetailText == null) {
        break missingId;
      }

      id = R.id.progressBarLayout;
      FrameLayout progressBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressBarLayout == null) {
        break missingId;
      }

      id = R.id.progressBarProgressText;
      TextView progressBarProgressText = ViewBindings.findChildViewById(rootView, id);
      if (progressBarProgressText == null) {
        break missingId;
      }

      id = R.id.viewBackground;
      // The last lookup; reaching the return means all six views were found.
      View viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass; a root that is not a ConstraintLayout throws
      // ClassCastException rather than the NullPointerException.
      return new FragmentProgressbarBinding((ConstraintLayout) rootView, progressBar,
          progressBarBriefText, progressBarDetailText, progressBarLayout, progressBarProgressText,
          viewBackground);
    }
    // For example, if progressBarLayout is missing, the first three lookups succeed, id holds
    // R.id.progressBarLayout, and the message ends with package:id/progressBarLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
