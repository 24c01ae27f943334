/*
 * Binds the fragment_loading layout: a root ConstraintLayout holding a start guideline, two images
 * and a tips text. inflate builds the view tree, and bind resolves the four children by id below
 * the root, in declaration order. A complete set produces an instance with every field non-null.
 * The first missing view stops the lookups and raises a NullPointerException that names it.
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

public final class FragmentLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView loadingImg;

  @NonNull
  public final ImageView loadingbg;

  @NonNull
  public final TextView tipsText;

  /**
   * Only bind calls this, after each argument has been checked against null.
   */
  private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineStart, @NonNull ImageView loadingImg,
      @NonNull ImageView loadingbg, @NonNull TextView tipsText) {
    this.rootView = rootView;
    this.guidelineStart = guidelineStart;
    this.loadingImg = loadingImg;
    this.loadingbg = loadingbg;
    this.tipsText = tipsText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Has no parent, so the root is inflated with no parent-derived layout parameters and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout parameters can be derived from it. Attaching happens in
    // the addView call, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Example: if guideline_start and loadingImg are found but loadingbg is not, the break leaves
    // id at R.id.loadingbg. tipsText is never searched, and only loadingbg is reported.
    missingId: {
      id = R.id.guideline_start;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.loadingImg;
      ImageView loadingImg = ViewBindings.findChildViewById(rootView, id);
      if (loadingImg == null) {
        break missingId;
      }

      id = R.id.loadingbg;
      ImageView loadingbg = ViewBindings.findChildViewById(rootView, id);
      if (loadingbg == null) {
        break missingId;
      }

      id = R.id.tipsText;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      return new FragmentLoadingBinding((ConstraintLayout) rootView, guidelineStart, loadingImg,
          loadingbg, tipsText);
    }
    // getResourceName gives the full package:type/entry name, so the message ends in id/loadingbg
    // (or whichever view was missing) rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
