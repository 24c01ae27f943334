/*
 * Binds the fragment_splashvideo layout. inflate creates the view tree and passes the root to
 * bind. bind finds the one required RatioTextureView by ID and pairs it with the RelativeLayout
 * root in an immutable holder. If that view is missing, bind throws a NullPointerException naming
 * its ID.
 */
package com.calteza.module_launcher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calteza.module_launcher.Fragments.RatioTextureView;
import com.calteza.module_launcher.R;

/**
 * View binding for the fragment_splashvideo layout.
 */
public final class FragmentSplashvideoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RatioTextureView videoTextureView;

  private FragmentSplashvideoBinding(@NonNull RelativeLayout rootView,
      @NonNull RatioTextureView videoTextureView) {
    this.rootView = rootView;
    this.videoTextureView = videoTextureView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashvideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashvideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when supplied, only provides layout params for the root; attaching is done by the
    // addView below and only on request.
    View root = inflater.inflate(R.layout.fragment_splashvideo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashvideoBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so a break here always means video_texture_view was not found
    // below the root.
    missingId: {
      id = R.id.video_texture_view;
      // The result is cast to RatioTextureView on assignment, so a view with this ID but another
      // class throws ClassCastException.
      RatioTextureView videoTextureView = ViewBindings.findChildViewById(rootView, id);
      if (videoTextureView == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after the child lookup
      // has already succeeded.
      return new FragmentSplashvideoBinding((RelativeLayout) rootView, videoTextureView);
    }
    // The only break leaves id equal to R.id.video_texture_view, so the message always ends with
    // package:id/video_texture_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
