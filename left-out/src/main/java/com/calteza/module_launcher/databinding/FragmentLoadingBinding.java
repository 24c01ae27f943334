/*
 * Binds the fragment_loading layout. inflate builds the tree and bind then finds a guideline, two
 * image views and a tips text view below the ConstraintLayout root. These are kept in final
 * non-null fields for the life of the binding. bind can also be applied to a tree inflated
 * elsewhere. The first missing ID aborts binding with a NullPointerException that names it.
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
 * View binding for the fragment_loading layout.
 */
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

  private FragmentLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineStart, @NonNull ImageView loadingImg, @NonNull ImageView loadingbg,
      @NonNull TextView tipsText) {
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
    // With no parent, the root receives no layout params from a parent, so its layout_ attributes
    // from the layout are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only to build the root's layout params; attaching is left to the addView
    // below.
    View root = inflater.inflate(R.layout.fragment_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoadingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is written before each lookup, so after a break it holds the first missing view's ID;
      // lookups go in the order guideline, loadingImg, loadingbg, tipsText.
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
      // loadingImg and loadingbg are both ImageViews but have separate IDs, so each is looked up
      // and checked on its own.
      ImageView loadingbg = ViewBindings.findChildViewById(rootView, id);
      if (loadingbg == null) {
        break missingId;
      }

      id = R.id.tipsText;
      TextView tipsText = ViewBindings.findChildViewById(rootView, id);
      if (tipsText == null) {
        break missingId;
      }

      // The root is cast only once all four children are found; a non-ConstraintLayout root throws
      // ClassCastException instead of the exception below.
      return new FragmentLoadingBinding((ConstraintLayout) rootView, guidelineStart, loadingImg,
          loadingbg, tipsText);
    }
    // For example, if only tipsText is missing, the first three lookups succeed, id ends as
    // R.id.tipsText, and the message ends with package:id/tipsText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
