/*
 * Shows a brief text, a detail text, a progress label and a progress bar, and offers public update
 * methods that other code may call from any thread. The first texts come from the newInstance
 * arguments read in onCreate; onViewCreated draws them and replays the last progress kept in
 * mProgress. Most update methods route view changes through updateUI, which runs them at once on
 * the main thread and otherwise posts them with runOnUiThread. The instance is retained, so the
 * m-prefixed text and progress fields outlive each view, while onDestroyView nulls the view fields
 * that every posted runnable checks before use.
 */
package com.calteza.module_launcher.Fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import bq.hok;

import com.calteza.module_launcher.R;
import com.calteza.module_launcher.Utils.SystemUtils;

import java.util.Locale;

public class ProgressbarFragment extends Fragment {

    private static final String ARG_PARAM_BRIEF = "brief";
    private static final String ARG_PARAM_DETAIL = "detail";
    private static final String ARG_PARAM_PROGRESS = "progress";

    private String mBriefText;
    private String mDetailText;
    private String mProgressText;
    /**
     * Null until updateProgressBarProgress first runs; onViewCreated uses that null to tell
     * whether there is a value to replay.
     */
    private Integer mProgress;

    private TextView meProgressBarBriefText;
    private TextView meProgressBarDetailText;
    private TextView meProgressBarProgressText;
    private ProgressBar meProgressBar;


    public ProgressbarFragment() {
    }

    /**
     * progress is a display string shown as-is in the progress label; it does not set the bar's
     * value.
     */
    public static ProgressbarFragment newInstance(String brief, String detail, String progress) {
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_BRIEF, brief);
        args.putString(ARG_PARAM_DETAIL, detail);
        args.putString(ARG_PARAM_PROGRESS, progress);
        ProgressbarFragment fragment = new ProgressbarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "ProgressbarFragment onCreate");
        if (getArguments() != null) {
            mBriefText = getArguments().getString(ARG_PARAM_BRIEF);
            mDetailText = getArguments().getString(ARG_PARAM_DETAIL);
            mProgressText = getArguments().getString(ARG_PARAM_PROGRESS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_progressbar, container, false);
        hok.launcher.info(hok.launcher.cat.common, "ProgressbarFragment onCreateView");
        if (view != null) {
            meProgressBarBriefText = view.findViewById(R.id.progressBarBriefText);
            meProgressBarDetailText = view.findViewById(R.id.progressBarDetailText);
            meProgressBarProgressText = view.findViewById(R.id.progressBarProgressText);
            meProgressBar = view.findViewById(R.id.progressBar);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "ProgressbarFragment onViewCreated");
        // The three texts are set without null checks on the views, so this relies on the layout
        // containing all three ids.
        meProgressBarBriefText.setText(SystemUtils.convertToSpannedText(mBriefText));
        meProgressBarDetailText.setText(SystemUtils.convertToSpannedText(mDetailText));
        meProgressBarProgressText.setText(SystemUtils.convertToSpannedText(mProgressText));
        // Replaying the stored value restores both the bar and its label on a view recreated by
        // the retained instance.
        if (mProgress != null) {
            updateProgressBarProgress(mProgress);
        }
    }

    /**
     * Both fields are stored before the activity check, so text set while detached is still shown
     * by the next onViewCreated. runOnUiThread runs the block at once when the caller is already
     * on the UI thread.
     */
    public void updateProgressBarText(String briefText, String detailText) {
        mBriefText = briefText;
        mDetailText = detailText;

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The lambda reads the fields when it runs, so if a later call changed them first, the
            // newer text is the one shown.
            if (meProgressBarBriefText != null && meProgressBarDetailText != null) {
                meProgressBarBriefText.setText(SystemUtils.convertToSpannedText(mBriefText));
                meProgressBarDetailText.setText(SystemUtils.convertToSpannedText(mDetailText));
            }
        });
    }

    public void updateProgressBarProgress(int progress) {
        // Stored first, so onViewCreated can replay the value even when no view exists yet.
        mProgress = progress;
        Activity activity = getActivity();
        if (null != activity && meProgressBarProgressText != null) {
            try {
                updateUI(activity, () -> {
                    if (meProgressBarProgressText != null) {
                        Resources resources = activity.getResources();
                        Locale currentLocale = resources.getConfiguration().locale;
                        // In a right-to-left locale the percent sign goes in front, so 42 becomes
                        // "%42". Otherwise String.format gives "42%", with digits in the locale's
                        // form.
                        String progressText = (View.LAYOUT_DIRECTION_RTL == TextUtils.
                                getLayoutDirectionFromLocale(currentLocale))
                                ? ("%" + progress) : String.format(currentLocale, "%d%%", progress);
                        meProgressBarProgressText.setText(progressText);
                    }
                });
            } catch (Exception e) {
                Log.e("ProgressbarFragment", "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
        // Copied into a local so that the null check and the setProgress call both use the same
        // reference, even if onDestroyView clears the field between them.
        ProgressBar progressBar = meProgressBar;
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * Unlike updateProgressBarText, the new texts are not stored in fields, so a recreated view
     * falls back to the texts held in mBriefText and mDetailText.
     */
    public void updateProgressBarMessage(String briefMessage, String detailMessage) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                updateUI(activity, () -> {
                    if (meProgressBarDetailText != null) {
                        meProgressBarDetailText.setText(SystemUtils.convertToSpannedText(detailMessage));
                    }
                    if (meProgressBarBriefText != null) {
                        meProgressBarBriefText.setText(SystemUtils.convertToSpannedText(briefMessage));
                    }
                });
            } catch (Exception e) {
                Log.e("ProgressbarFragment", "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Changes only the detail line, following the same rules as updateProgressBarMessage.
     */
    public void updateProgressBarDetailMessage(String detailMessage) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                updateUI(activity, () -> {
                    if (meProgressBarDetailText != null) {
                        meProgressBarDetailText.setText(SystemUtils.convertToSpannedText(detailMessage));
                    }
                });
            } catch (Exception e) {
                Log.e("ProgressbarFragment", "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void updateProgressBarBriefMessage(String briefMessage) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            try {
                updateUI(activity, () -> {
                    if (meProgressBarBriefText != null) {
                        meProgressBarBriefText.setText(SystemUtils.convertToSpannedText(briefMessage));
                    }
                });
            } catch (Exception e) {
                Log.e("ProgressbarFragment", "Exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * On the main thread the runnable runs synchronously. From any other thread it is queued with
     * runOnUiThread and the caller returns first, so an exception thrown inside it is not caught
     * by the caller's try block.
     */
    private void updateUI(Activity activity, Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hok.launcher.info(hok.launcher.cat.common, "ProgressbarFragment onDestroyView");
        // The fields are cleared while the instance stays retained, so queued runnables that run
        // afterwards see null and skip their update.
        meProgressBar = null;
        meProgressBarBriefText = null;
        meProgressBarDetailText = null;
        meProgressBarProgressText = null;
    }
}
