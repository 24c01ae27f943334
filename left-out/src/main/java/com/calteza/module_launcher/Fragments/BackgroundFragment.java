/*
 * Draws a background bitmap and a line of text built from ccs.get_bq_id() and a running-stage
 * number, and redraws the text whenever an "EventUpdateBQInfo" event arrives. The fragment
 * registers with EventBus in onCreate and unregisters in onDestroy, so on the retained instance
 * the subscription spans every view it creates. onViewCreated fills a new view once, from
 * FileUtils.getBackgroundBitmap and RunningState.getCurrentState. Later changes arrive through
 * update, which can run off the main thread and so posts its text change through mainHandler.
 */
package com.calteza.module_launcher.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import bq.ccs;
import bq.hok;

import com.calteza.module_launcher.Helper.Event;
import com.calteza.module_launcher.Helper.EventBus;
import com.calteza.module_launcher.Helper.RunningState;
import com.calteza.module_launcher.R;
import com.calteza.module_launcher.Utils.FileUtils;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class BackgroundFragment extends Fragment implements Observer {

    private TextView userInfoText;
    private Bitmap imageData;
    private ImageView backgroundImg;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        EventBus.getInstance().register("EventUpdateBQInfo", this);
        hok.launcher.info(hok.launcher.cat.common, "Running stage is : BackgroundFragment onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_background, container, false);
        hok.launcher.info(hok.launcher.cat.common, "BackgroundFragment onCreateView");
        backgroundImg = view.findViewById(R.id.backgroundImg);
        userInfoText = view.findViewById(R.id.userInfoText);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "BackgroundFragment onViewCreated");

        updateBackgroundImage();
        updateUserInfoTextWithStage(RunningState.getCurrentState());
    }

    /**
     * The source bitmap is kept in imageData so that onDestroyView can recycle it. The view shows
     * the result of scaling it to exactly 1280x720 without keeping the aspect ratio, so a
     * 1920x1200 image is squeezed to 16:9.
     */
    private void updateBackgroundImage() {
        imageData = FileUtils.getBackgroundBitmap();
        // If no view exists yet (backgroundImg is null) or no bitmap was returned, nothing is
        // scaled or shown.
        if (backgroundImg != null && imageData != null) {
            Bitmap targetBitmap = Bitmap.createScaledBitmap(imageData, 1280, 720, true);
            backgroundImg.setImageBitmap(targetBitmap);
        }
    }

    private void updateUserInfoTextWithStage(final int stage) {
        String bqid = ccs.get_bq_id();
        // With an id of "abc" and stage 3 the text reads "abc-3"; Locale.getDefault() decides
        // which digits are used for the number.
        String result = String.format(Locale.getDefault(), "%s-%d", bqid, stage);
        hok.launcher.info(hok.launcher.cat.common, "Running stage is : " + result);
        // update() may call this from any thread, so the text is posted to the main looper. The
        // lambda uses the TextView captured when the post is made.
        final TextView textView = userInfoText;
        if (textView != null) {
            //TextView is not thread safe
            mainHandler.post(() -> textView.setText(result));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hok.launcher.info(hok.launcher.cat.common, "BackgroundFragment onDestroyView");

        // The release steps are wrapped so that a failure while clearing or recycling is only
        // logged, and the finally block still drops both view references.
        try {
            if (backgroundImg != null) {
                backgroundImg.setImageDrawable(null);
            }

            if (imageData != null && !imageData.isRecycled()) {
                imageData.recycle();
                imageData = null;
            }
        } catch (Exception e) {
            Log.e("BackgroundFragment", "Exception while releasing backgroundImg:", e);
        } finally {
            backgroundImg = null;
            userInfoText = null;
        }

        // Removes every message still queued on the main handler, so a late text update cannot
        // reach the TextView of a destroyed view.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // Unregistering here, not in onDestroyView, pairs with the registration in onCreate.
        // Events keep arriving while the retained fragment has no view; in that gap userInfoText
        // is null, so the update is skipped.
        unRegisterEvents();
        super.onDestroy();
    }

    private void unRegisterEvents() {
        EventBus.getInstance().unregister("EventUpdateBQInfo", this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The cast expects an Event whose payload, for this event type, is an Integer stage;
        // events of any other type are ignored.
        Event event = (Event) data;
        if (event.getType().equals("EventUpdateBQInfo")) {
            updateUserInfoTextWithStage((int) event.getData());
        }
    }
}
