/*
 * Shows a message above a row of buttons built at runtime and reports clicks to native code.
 * newInstance builds an ordinary box whose clicks call onClickCallback with the caller's handle
 * and the button index. exitInstance sets the exit flag and the create-type flag, so a click there
 * calls System.exit(0). onCreate copies the arguments into fields, onViewCreated creates one
 * Button per entry in buttonTexts styled by the matching buttonCategories entry, and onDestroy
 * posts an "EventFatMessageState" event through EventBus.
 */
package com.calteza.module_launcher.Fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import bq.hok;

import com.calteza.module_launcher.Helper.Event;
import com.calteza.module_launcher.Helper.EventBus;
import com.calteza.module_launcher.R;
import com.calteza.module_launcher.Utils.SystemUtils;

public class FatMessageBoxFragment extends Fragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CALLBACK_HANDLE = "callbackHandle";
    private static final String ARG_BUTTON_EXIT = "buttonExit";
    private static final String ARG_BUTTON_TEXTS = "buttonTexts";
    private static final String ARG_BUTTON_CATEGORIES = "buttonCategories";
    private TextView fatMessageBoxTextView;
    private LinearLayout fatMessageBoxButtonLinearLayout;
    private String message;
    /**
     * Starts at -1, but onCreate overwrites it with bundle.getInt, which gives 0 when no handle
     * was stored, as with exitInstance.
     */
    private int callbackHandle = -1;
    private boolean isExit = false;
    private String[] buttonTexts;
    private String[] buttonCategories;
    private static final String ARG_CREATE_TYPE = "createType";
    /**
     * Set by exitInstance; on an exit click it decides between System.exit(0) and onExitCallback.
     */
    private boolean DCMCreate;

    /**
     * Both arrays must be non-null, since onViewCreated reads their lengths without a null check.
     * buttonCategories may be shorter than buttonTexts; any missing entry counts as "0".
     * callbackHandle is passed back unchanged to onClickCallback together with the pressed
     * button's index.
     */
    public static FatMessageBoxFragment newInstance(String title, String message, String[] buttonTexts, String[] buttonCategories, int callbackHandle) {
        FatMessageBoxFragment fragment = new FatMessageBoxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_CALLBACK_HANDLE, callbackHandle);
        args.putStringArray(ARG_BUTTON_TEXTS, buttonTexts);
        args.putStringArray(ARG_BUTTON_CATEGORIES, buttonCategories);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no callback handle; the 1 stored under ARG_BUTTON_EXIT makes isExit true, so every
     * click takes the exit path.
     */
    public static FatMessageBoxFragment exitInstance(String message, String[] buttonTexts, String[] buttonCategories) {
        hok.launcher.info(hok.launcher.cat.common, "FatMessageBoxFragment exitInstance");
        FatMessageBoxFragment fragment = new FatMessageBoxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putInt(ARG_BUTTON_EXIT, 1);
        args.putStringArray(ARG_BUTTON_TEXTS, buttonTexts);
        args.putStringArray(ARG_BUTTON_CATEGORIES, buttonCategories);
        args.putBoolean(ARG_CREATE_TYPE, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "FatMessageBoxFragment onCreate");

        // Without arguments the method returns early, leaving message and both button arrays null.
        Bundle bundle = getArguments();
        if(bundle == null)
            return;
        message = bundle.getString(ARG_MESSAGE);
        callbackHandle = bundle.getInt(ARG_CALLBACK_HANDLE);
        isExit = bundle.getInt(ARG_BUTTON_EXIT) == 1;

        buttonTexts = bundle.getStringArray(ARG_BUTTON_TEXTS);
        buttonCategories = bundle.getStringArray(ARG_BUTTON_CATEGORIES);

        DCMCreate = bundle.getBoolean(ARG_CREATE_TYPE, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calteza_fat_message_box, container, false);
        hok.launcher.info(hok.launcher.cat.common, "FatMessageBoxFragment onCreateView");

        if (view != null) {
            fatMessageBoxTextView = view.findViewById(R.id.fatMessageBoxTextView);
            fatMessageBoxButtonLinearLayout = view.findViewById(R.id.fatMessageBoxButtonLinearLayout);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hok.launcher.info(hok.launcher.cat.common, "FatMessageBoxFragment onViewCreated");
        Context context = view.getContext();
        Spanned spanned = SystemUtils.convertToSpannedText(message);

        fatMessageBoxTextView = view.findViewById(R.id.fatMessageBoxTextView);
        fatMessageBoxTextView.setText(spanned, TextView.BufferType.SPANNABLE);

        fatMessageBoxButtonLinearLayout = view.findViewById(R.id.fatMessageBoxButtonLinearLayout);
        // Any children the layout already holds are removed, so the row contains only the buttons
        // built below.
        fatMessageBoxButtonLinearLayout.removeAllViews();
        for (int i = 0; i < buttonTexts.length; i++) {
            // A 16-pixel-wide Space goes before every button except the first, so three buttons
            // give button, space, button, space, button.
            if (i > 0) {
                // 16px spacer to separate two buttons
                Space space = new Space(context);
                LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(16, 0);
                fatMessageBoxButtonLinearLayout.addView(space, spaceParams);
            }

            Button button = new Button(context);
            String buttonText = buttonTexts[i];
            // A button with no matching category, or with category "0", gets the gold drawable,
            // and any other value gets blue. For example, texts {"Yes","No"} with categories {"1"}
            // give a blue "Yes" and a gold "No".
            String buttonCategory = "0";
            if (i < buttonCategories.length) {
                buttonCategory = buttonCategories[i];
            }

            button.setText(buttonText);
            button.setTextColor(Color.WHITE);
            button.setTextSize(14);
            button.setGravity(Gravity.CENTER);
            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            button.setPadding(0, 0, 0, 0);
            // setting background and its tint
            Drawable buttonDrawable = buttonCategory.equals("0")?
                    context.getResources().getDrawable(R.drawable.hok_btn_gold) :
                    context.getResources().getDrawable(R.drawable.hok_btn_blue);
            button.setBackground(buttonDrawable);
            // MULTIPLY blends the tint from btn_selector_color with the drawable's own colors. On
            // API 23 and above the resource is loaded as a state list; below that only its single
            // default color is used.
            button.setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                button.setBackgroundTintList(context.getResources().getColorStateList(
                        R.color.btn_selector_color));
            } else {
                button.setBackgroundTintList(ColorStateList.valueOf(
                        ContextCompat.getColor(context, R.color.btn_selector_color)));
            }
            // fixing button size
            int width = 32;
            int height = 32;
            // The button takes the drawable's intrinsic pixel size, so its size follows the image
            // rather than the text; 32x32 is used only when no drawable was loaded.
            if (buttonDrawable != null) {
                width = buttonDrawable.getIntrinsicWidth();
                height = buttonDrawable.getIntrinsicHeight();
            }
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(width, height);
            fatMessageBoxButtonLinearLayout.addView(button, buttonParams);

            // Copied into an effectively final local so that each listener reports its own index;
            // the second button, for example, reports 1.
            int buttonIndex = i;
            button.setOnClickListener(v -> {
                if (isExit) {
                    // System.exit(0) ends the process, so onExitCallback is reached only when the
                    // exit flag is set without the create-type flag.
                    if (DCMCreate) {
                        System.exit(0);
                    }
                    onExitCallback();
                } else {
                    onClickCallback(callbackHandle, buttonIndex);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hok.launcher.error(hok.launcher.cat.common, "FatMessageBoxFragment onDestory");
        // Posting from onDestroy tells listeners the box is gone even when it was removed without
        // any button being clicked.
        EventBus.getInstance().post(new Event("EventFatMessageState", true));
    }

    /**
     * Implemented in native code. Both methods are static, so the callback carries only the handle
     * and the index, not the fragment.
     */
    private static native void onClickCallback(int fatMessageHandle, int buttonIndex);

    private static native void onExitCallback();

}
