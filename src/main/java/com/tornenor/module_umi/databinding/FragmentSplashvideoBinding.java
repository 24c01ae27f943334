/*
 * Binds the splash-video layout, whose FrameLayout root holds one RatioTextureView. Callers either
 * inflate the layout or bind an existing view, and both paths end in bind, which looks up the
 * texture view and fails at once if it is absent.
 */
package com.tornenor.module_umi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tornenor.module_umi.R;
import com.tornenor.module_umi.UI.Fragments.SplashVideo.RatioTextureView;

public final class FragmentSplashvideoBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final RatioTextureView videoTextureView;

    /**
     * Private, so instances come only from bind after the lookup succeeds.
     */
    private FragmentSplashvideoBinding(@NonNull FrameLayout rootView,
            @NonNull RatioTextureView videoTextureView) {
        this.rootView = rootView;
        this.videoTextureView = videoTextureView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSplashvideoBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated view stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSplashvideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates detached and attaches by hand below, so passing true with a null parent
        // fails at addView.
        View root = inflater.inflate(R.layout.fragment_splashvideo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSplashvideoBinding bind(@NonNull View rootView) {
        // Leaves the labeled block when the required view is missing.
        int id;
        missingId: {
            id = R.id.video_texture_view;
            RatioTextureView videoTextureView = (RatioTextureView) ViewBindings.findChildViewById(rootView, id);
            if (videoTextureView == null) {
                break missingId;
            }

            // The cast requires the given root to be a FrameLayout, else ClassCastException.
            return new FragmentSplashvideoBinding((FrameLayout) rootView, videoTextureView);
        }
        // Turns the numeric id into its resource name for a readable error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
