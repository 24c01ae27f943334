/*
 * Binds the fragment_progressbar layout: a progress bar inside a frame layout, three text views
 * around it and a background image, all under a root ConstraintLayout. The inflate overloads build
 * the views and call bind. bind finds the six children by id in the order the fields are declared
 * and builds the instance only if none is absent. Otherwise it throws a NullPointerException
 * carrying the resource name of the first missing one.
 */
package com.tornenor.module_umi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornenor.module_umi.R;

public final class FragmentProgressbarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressBarBriefText;

  @NonNull
  public final TextView progressBarDetailText;

  /**
   * Looked up on its own by id. bind does not check whether progressBar sits inside it.
   */
  @NonNull
  public final FrameLayout progressBarLayout;

  @NonNull
  public final TextView progressBarProgressText;

  @NonNull
  public final ImageView viewBackground;

  /**
   * Reached only from bind, so each argument has already passed a null check.
   */
  private FragmentProgressbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView progressBarBriefText,
      @NonNull TextView progressBarDetailText, @NonNull FrameLayout progressBarLayout,
      @NonNull TextView progressBarProgressText, @NonNull ImageView viewBackground) {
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
    // Same as calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProgressbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only to build layout parameters. Attaching goes through
    // addView so it happens after inflation, and it needs parent to be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_progressbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProgressbarBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // id is reassigned before every lookup, so the break carries out the id of whichever view
    // failed. If progressBarLayout is absent, the first three lookups succeed, id is
    // R.id.progressBarLayout, and the last two are skipped.
    missingId: {
      id = R.id.progressBar;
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
      ImageView viewBackground = ViewBindings.findChildViewById(rootView, id);
      if (viewBackground == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. A different root type would
      // throw a ClassCastException here, after all six children were found.
      return new FragmentProgressbarBinding((ConstraintLayout) rootView, progressBar,
          progressBarBriefText, progressBarDetailText, progressBarLayout, progressBarProgressText,
          viewBackground);
    }
    // The resource name is a package:id/entry string, so the message points straight to the absent
    // view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
