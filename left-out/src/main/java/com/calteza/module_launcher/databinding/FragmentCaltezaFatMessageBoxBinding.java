/*
 * Binds the fragment_calteza_fat_message_box layout. inflate creates the view tree and passes its
 * root to bind. bind finds the button row and the message text view among the root's descendants.
 * It wraps them with the FrameLayout root, which is stored twice: as the private root and as a
 * public field. If either child ID is missing, binding stops with a NullPointerException naming
 * it.
 */
package com.calteza.module_launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteza.module_launcher.R;

/**
 * View binding for the fragment_calteza_fat_message_box layout.
 * The root view itself is exposed as 'fragmentFatMessageBoxRoot'.
 */
public final class FragmentCaltezaFatMessageBoxBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout fatMessageBoxButtonLinearLayout;

  @NonNull
  public final TextView fatMessageBoxTextView;

  /**
   * The same object as rootView, made public under this name; bind assigns both from the one root.
   */
  @NonNull
  public final FrameLayout fragmentFatMessageBoxRoot;

  private FragmentCaltezaFatMessageBoxBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout fatMessageBoxButtonLinearLayout,
      @NonNull TextView fatMessageBoxTextView, @NonNull FrameLayout fragmentFatMessageBoxRoot) {
    this.rootView = rootView;
    this.fatMessageBoxButtonLinearLayout = fatMessageBoxButtonLinearLayout;
    this.fatMessageBoxTextView = fatMessageBoxTextView;
    this.fragmentFatMessageBoxRoot = fragmentFatMessageBoxRoot;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCaltezaFatMessageBoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCaltezaFatMessageBoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent here only shapes the root's layout params; nothing is attached unless
    // attachToParent is true, and then only by the addView below.
    View root = inflater.inflate(R.layout.fragment_calteza_fat_message_box, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds an inflated fragment_calteza_fat_message_box root, which must be a FrameLayout or
   * the casts throw ClassCastException.
   */
  @NonNull
  public static FragmentCaltezaFatMessageBoxBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves id naming the first view that could not be
    // found; the two lookups run in the order shown.
    missingId: {
      id = R.id.fatMessageBoxButtonLinearLayout;
      // The result is cast to LinearLayout on assignment, so a view with this ID but another class
      // throws ClassCastException rather than breaking out.
      LinearLayout fatMessageBoxButtonLinearLayout = ViewBindings.findChildViewById(rootView, id);
      if (fatMessageBoxButtonLinearLayout == null) {
        break missingId;
      }

      id = R.id.fatMessageBoxTextView;
      TextView fatMessageBoxTextView = ViewBindings.findChildViewById(rootView, id);
      if (fatMessageBoxTextView == null) {
        break missingId;
      }

      // The root is never searched for by ID, because findChildViewById looks only below rootView;
      // this field comes straight from the root instead.
      FrameLayout fragmentFatMessageBoxRoot = (FrameLayout) rootView;

      return new FragmentCaltezaFatMessageBoxBinding((FrameLayout) rootView,
          fatMessageBoxButtonLinearLayout, fatMessageBoxTextView, fragmentFatMessageBoxRoot);
    }
    // For example, with no fatMessageBoxTextView descendant, id holds R.id.fatMessageBoxTextView
    // and the message ends with package:id/fatMessageBoxTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
