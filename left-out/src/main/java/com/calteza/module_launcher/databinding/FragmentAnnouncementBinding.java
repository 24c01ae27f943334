/*
 * Binds the fragment_announcement layout. inflate creates the view tree and hands its root to
 * bind. bind finds five required descendants by ID in a fixed order, then wraps them and the
 * ConstraintLayout root in an immutable holder whose public fields stay non-null. The first ID
 * that cannot be found stops binding with a NullPointerException naming it. Callers can also call
 * bind directly on a tree they inflated themselves.
 */
package com.calteza.module_launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteza.module_launcher.R;

/**
 * View binding for the fragment_announcement layout.
 */
public final class FragmentAnnouncementBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout announcementLayout;

  @NonNull
  public final TextView announcementText;

  @NonNull
  public final FrameLayout announcementTextLayout;

  @NonNull
  public final TextView announcementTitle;

  @NonNull
  public final ImageView imageView;

  private FragmentAnnouncementBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout announcementLayout, @NonNull TextView announcementText,
      @NonNull FrameLayout announcementTextLayout, @NonNull TextView announcementTitle,
      @NonNull ImageView imageView) {
    this.rootView = rootView;
    this.announcementLayout = announcementLayout;
    this.announcementText = announcementText;
    this.announcementTextLayout = announcementTextLayout;
    this.announcementTitle = announcementTitle;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing to build layout params from, so layout_ attributes
    // on the root element of the layout are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, is used only to create the root's layout params; attaching happens
    // separately below, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_announcement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAnnouncementBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below, and id is set before each one, so a break reports the first
    // absent view even if later ones are missing too.
    missingId: {
      id = R.id.announcementLayout;
      FrameLayout announcementLayout = ViewBindings.findChildViewById(rootView, id);
      if (announcementLayout == null) {
        break missingId;
      }

      id = R.id.announcementText;
      // The found view is cast to TextView on assignment, so a view with this ID but another class
      // throws ClassCastException instead of taking the missing-view path.
      TextView announcementText = ViewBindings.findChildViewById(rootView, id);
      if (announcementText == null) {
        break missingId;
      }

      id = R.id.announcementTextLayout;
      FrameLayout announcementTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (announcementTextLayout == null) {
        break missingId;
      }

      id = R.id.announcementTitle;
      TextView announcementTitle = ViewBindings.findChildViewById(rootView, id);
      if (announcementTitle == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root is cast only after all five children are found; a root that is not a
      // ConstraintLayout throws ClassCastException here rather than the NullPointerException
      // below.
      return new FragmentAnnouncementBinding((ConstraintLayout) rootView, announcementLayout,
          announcementText, announcementTextLayout, announcementTitle, imageView);
    }
    // For example, if announcementText is absent, id still holds R.id.announcementText and the
    // message ends with package:id/announcementText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
