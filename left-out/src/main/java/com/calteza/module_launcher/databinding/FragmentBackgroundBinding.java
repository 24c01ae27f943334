/*
 * Binds the fragment_background layout by inflating it, or by taking an existing root. It then
 * finds the background image, the guideline and the user info text by ID beneath that root. These
 * are stored with the ConstraintLayout root in final fields, so the binding stays fixed once
 * built. A missing ID is reported by name through a NullPointerException.
 */
package com.calteza.module_launcher.databinding;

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

import com.calteza.module_launcher.R;

/**
 * View binding for the fragment_background layout.
 */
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
    // parent only supplies layout params for the new root here; the attach, if requested, is the
    // explicit addView call that follows.
    View root = inflater.inflate(R.layout.fragment_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBackgroundBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before every lookup so that, after a break, it names the view that was not
      // found; the return at the end of the block is the only normal exit.
      id = R.id.backgroundImg;
      ImageView backgroundImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImg == null) {
        break missingId;
      }

      id = R.id.guideline;
      // The guideline is looked up and typed like any other view, so a missing or differently
      // typed guideline fails binding just as a missing image would.
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.userInfoText;
      TextView userInfoText = ViewBindings.findChildViewById(rootView, id);
      if (userInfoText == null) {
        break missingId;
      }

      // The root cast happens after all three lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException.
      return new FragmentBackgroundBinding((ConstraintLayout) rootView, backgroundImg, guideline,
          userInfoText);
    }
    // For example, a tree lacking userInfoText reaches here with id equal to R.id.userInfoText,
    // and the exception message ends with package:id/userInfoText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
