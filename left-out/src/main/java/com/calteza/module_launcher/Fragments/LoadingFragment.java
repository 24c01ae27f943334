/*
 * Shows a loading image that spins without end, and turns its background image upside down when
 * the app's language is Arabic. onCreateView inflates the layout, applies the rotation of the
 * background and starts the spin, and onViewCreated starts it once more. onDestroyView stops the
 * spin and drops the image reference.
 */
package com.calteza.module_launcher.Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bq.hok;

import com.calteza.module_launcher.R;

import java.util.Locale;

public class LoadingFragment extends Fragment {
    private ImageView loadingImg;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_loading, container, false);
        hok.launcher.info(hok.launcher.cat.common, "LoadingFragment onCreateView");
        loadingImg = view.findViewById(R.id.loadingImg);

        // A 180-degree rotation turns loadingbg upside down and also mirrors it left to right.
        if (isArabicLanguage()) {
            ImageView loadingbg = view.findViewById(R.id.loadingbg);
            loadingbg.setRotation(180);
        }

        startLoadingAnimation();
        return view;
    }

    private void startLoadingAnimation() {
        hok.launcher.info(hok.launcher.cat.common, "LoadingFragment startLoadingAnimation");
        if (loadingImg != null) {
            // The pivot sits at half the view's width and height, so the image turns around its
            // own center. It makes one full turn per 1000 ms at constant speed and repeats until
            // the animation is cleared.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
            loadingImg.startAnimation(rotateAnimation);
        }
    }

    private void stopLoadingAnimation() {
        if (loadingImg != null) {
            hok.launcher.info(hok.launcher.cat.common, "LoadingFragment stopLoadingAnimation");
            loadingImg.clearAnimation();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calling startAnimation again replaces the animation set in onCreateView with a fresh one
        // starting at 0 degrees.
        startLoadingAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hok.launcher.info(hok.launcher.cat.common, "LoadingFragment onDestroyView");
        // clearAnimation cancels the infinite rotation, which never ends on its own.
        stopLoadingAnimation();
        mainHandler.removeCallbacksAndMessages(null);
        loadingImg = null;
    }

    /**
     * Compares only the language code, so any Arabic region such as ar-EG or ar-SA matches; new
     * Locale("ar").getLanguage() yields "ar".
     */
    private boolean isArabicLanguage() {
        String currentLanguage = getResources().getConfiguration().locale.getLanguage();
        String particularLanguage = new Locale("ar").getLanguage();
        return currentLanguage.equals(particularLanguage);
    }
}
