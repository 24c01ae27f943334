/*
 * Shows a title, a message and a fixed background image, with the text taken from the fragment's
 * arguments. newInstance stores the two strings in a Bundle, and onCreate copies them into fields.
 * onCreateView then passes each one through SystemUtils.convertToSpannedText and sets it on the
 * inflated TextViews. Because the instance is retained, onDestroyView drops only the view
 * references, and the text fields carry over to the next view.
 */
package com.calteza.module_launcher.Fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bq.hok;

import com.calteza.module_launcher.R;
import com.calteza.module_launcher.Utils.SystemUtils;

public class AnnouncementFragment extends Fragment {
    private String mTitleText;
    private String mMessageText;
    private ImageView mImageView;
    private TextView meAnnouncementText;
    private TextView meAnnouncementTitle;

    private static final String ARG_PARAM_TITLE = "title";
    private static final String ARG_PARAM_MESSAGE = "message";

    public AnnouncementFragment() {
    }

    /**
     * Only this factory supplies the text. A fragment built with the bare constructor has no
     * arguments, so both fields stay null and the layout's own text is kept.
     */
    public static AnnouncementFragment newInstance(String title, String message) {
        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_TITLE, title);
        args.putString(ARG_PARAM_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcement, container, false);
        hok.launcher.info(hok.launcher.cat.common, "announcement onCreateView");

        mImageView = view.findViewById(R.id.imageView);

        meAnnouncementTitle = view.findViewById(R.id.announcementTitle);
        meAnnouncementText = view.findViewById(R.id.announcementText);

        // A null title or message leaves that TextView as inflated instead of passing null into
        // the conversion.
        if (null != mTitleText) {
            meAnnouncementTitle.setText(SystemUtils.convertToSpannedText(mTitleText));
        }
        if (null != mMessageText) {
            meAnnouncementText.setText(SystemUtils.convertToSpannedText(mMessageText));
        }

        if(null != mImageView) {
            mImageView.setImageResource(R.drawable.dialog_background);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Retaining the instance keeps mTitleText and mMessageText across configuration changes,
        // so they never need to be restored from savedInstanceState.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "announcement onCreate");

        if (getArguments() != null) {
            mTitleText = getArguments().getString(ARG_PARAM_TITLE);
            mMessageText = getArguments().getString(ARG_PARAM_MESSAGE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hok.launcher.info(hok.launcher.cat.common, "announcement onDestroyView");

        // The drawable is cleared before the reference is dropped, so the retained fragment does
        // not keep the old image or views alive after its view is gone.
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
            mImageView = null;
        }

        meAnnouncementText = null;
        meAnnouncementTitle = null;
    }
}
