/*
 * Binds the fragment_update_tips layout. It holds a root ConstraintLayout with a frame named
 * UpdateTipsLayout, a centre guideline, a new-version text, a background image, positive and
 * negative buttons and a notice text. Construction always goes through bind, reached directly or
 * from either inflate overload. bind looks up the seven children by id in a fixed order and
 * creates the binding only when all of them exist. A missing child aborts the rest of the lookups
 * and produces a NullPointerException naming that child's resource.
 */
package com.tornenor.module_umi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornenor.module_umi.R;

public final class FragmentUpdateTipsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field name begins with a capital letter because it mirrors the id R.id.UpdateTipsLayout
   * used in bind.
   */
  @NonNull
  public final FrameLayout UpdateTipsLayout;

  @NonNull
  public final Guideline centerGuideline;

  @NonNull
  public final TextView newVersionText;

  @NonNull
  public final ImageView updateBackgroundImage;

  @NonNull
  public final Button updateButtonNegative;

  @NonNull
  public final Button updateButtonPositive;

  @NonNull
  public final TextView updateNotice;

  /**
   * Private; bind passes only views it has already found, so every field is non-null.
   */
  private FragmentUpdateTipsBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout UpdateTipsLayout, @NonNull Guideline centerGuideline,
      @NonNull TextView newVersionText, @NonNull ImageView updateBackgroundImage,
      @NonNull Button updateButtonNegative, @NonNull Button updateButtonPositive,
      @NonNull TextView updateNotice) {
    this.rootView = rootView;
    this.UpdateTipsLayout = UpdateTipsLayout;
    this.centerGuideline = centerGuideline;
    this.newVersionText = newVersionText;
    this.updateBackgroundImage = updateBackgroundImage;
    this.updateButtonNegative = updateButtonNegative;
    this.updateButtonPositive = updateButtonPositive;
    this.updateNotice = updateNotice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpdateTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the inflated root gets no parent layout parameters and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpdateTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but false lets layout parameters come from parent while deferring
    // the attach to addView below. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_update_tips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpdateTipsBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Each step stores the id before searching, so after a break id names the first view not
    // found. Example: if update_background_image is missing, UpdateTipsLayout, center_guideline
    // and new_version_text have been found, id is R.id.update_background_image, and both buttons
    // and update_notice are never searched.
    missingId: {
      id = R.id.UpdateTipsLayout;
      FrameLayout UpdateTipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (UpdateTipsLayout == null) {
        break missingId;
      }

      id = R.id.center_guideline;
      Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
      if (centerGuideline == null) {
        break missingId;
      }

      id = R.id.new_version_text;
      TextView newVersionText = ViewBindings.findChildViewById(rootView, id);
      if (newVersionText == null) {
        break missingId;
      }

      id = R.id.update_background_image;
      ImageView updateBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (updateBackgroundImage == null) {
        break missingId;
      }

      id = R.id.update_button_negative;
      Button updateButtonNegative = ViewBindings.findChildViewById(rootView, id);
      if (updateButtonNegative == null) {
        break missingId;
      }

      id = R.id.update_button_positive;
      Button updateButtonPositive = ViewBindings.findChildViewById(rootView, id);
      if (updateButtonPositive == null) {
        break missingId;
      }

      id = R.id.update_notice;
      TextView updateNotice = ViewBindings.findChildViewById(rootView, id);
      if (updateNotice == null) {
        break missingId;
      }

      // The inflated root must be a ConstraintLayout for this cast. Otherwise a ClassCastException
      // is thrown even though all seven children were found.
      return new FragmentUpdateTipsBinding((ConstraintLayout) rootView, UpdateTipsLayout,
          centerGuideline, newVersionText, updateBackgroundImage, updateButtonNegative,
          updateButtonPositive, updateNotice);
    }
    // The integer id is turned into its resource name for the message. This assumes the id exists
    // in rootView's resources, which it does for these R.id constants.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
