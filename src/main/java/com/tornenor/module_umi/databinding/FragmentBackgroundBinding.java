/*
 * Binds the fragment_background layout. It holds the root ConstraintLayout plus typed references
 * to a background image, a guideline and a user info text. Both inflate overloads inflate the
 * layout and pass the root to bind. bind looks up each child by id and builds an instance only
 * when all three are found, so the public fields are never null.
 */
package com.tornenor.module_umi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornenor.module_umi.R;

public final class FragmentBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backgroundImg;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final TextView userInfoText;

  private FragmentBackgroundBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backgroundImg, @NonNull Guideline guideline,
      @NonNull TextView userInfoText) {
    this.rootView = rootView;
    this.backgroundImg = backgroundImg;
    this.guideline = guideline;
    this.userInfoText = userInfoText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false gives the root layout parameters from the parent without attaching
    // it. addView below does the attaching, so parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackgroundBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run in field order, and id keeps the last id tried. For example, if backgroundImg is
    // found but guideline is not, id stays R.id.guideline and the exception names that resource.
    missingId: {
      id = R.id.backgroundImg;
      ImageView backgroundImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImg == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.userInfoText;
      TextView userInfoText = ViewBindings.findChildViewById(rootView, id);
      if (userInfoText == null) {
        break missingId;
      }

      // Reached only after every lookup succeeds. The cast requires the root to be a
      // ConstraintLayout, otherwise a ClassCastException is thrown.
      return new FragmentBackgroundBinding((ConstraintLayout) rootView, backgroundImg, guideline,
          userInfoText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
