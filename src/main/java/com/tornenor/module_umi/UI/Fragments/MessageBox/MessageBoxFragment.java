package com.tornenor.module_umi.UI.Fragments.MessageBox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Utils.SystemUtils;
import com.tornenor.module_umi.databinding.FragmentMessageboxBinding;

public class MessageBoxFragment extends Fragment {
    private FragmentMessageboxBinding binding;
    private MessageBoxViewModel viewModel;
    private Button[] cachedButtons;

    /**
     * get the tag from button
     * @param button
     * @return tag
     */
    private int getButtonTag(Button button) {
        // Only a String tag that parses as an int is accepted. An Integer tag or non-numeric text
        // falls through to -1.
        Object tag = button.getTag();
        if (tag instanceof String) {
            try {
                return Integer.parseInt((String) tag);
            } catch (NumberFormatException e) {
                // Handle NumberFormatException if necessary
                AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                        "MessageBoxFragment getButtonTag error  : " + e.getMessage());
            }
        }
        ///TAG不对 返回空处理，不能处理
        AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                "MessageBoxFragment getButtonTag error");
        // -1 is still passed to onButtonClicked, so subscribers must treat it as an unknown
        // button.
        return -1;
    }

    /**
     * Create a new instance of the MessageBoxFragment.
     *
     * @param title The title of the message box.
     * @param message The message to be displayed.
     * @param buttonTexts An array of strings representing the labels for the buttons.
     * @return A new instance of MessageBoxFragment.
     */
    public static MessageBoxFragment newInstance(String title, String message, String[] buttonTexts) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "MessageBoxFragment newInstance.");
        // Values go through the arguments Bundle so they are restored with the fragment; onCreate
        // copies them into the ViewModel.
        MessageBoxFragment fragment = new MessageBoxFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putStringArray("buttonTexts", buttonTexts);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @brief Set up observers for the ViewModel's LiveData fields.
     */
    private void setupObservers() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "MessageBoxFragment setupObservers.");

        // Observers are bound to the view lifecycle. The binding null checks guard against a
        // delivery after onDestroyView has cleared it.
        viewModel.getTitleText().observe(getViewLifecycleOwner(), title -> {
            if (binding != null) {
                binding.textViewTitle.setText(title);
            }
        });

        viewModel.getMessage().observe(getViewLifecycleOwner(), message -> {
            if (binding != null) {
                binding.textViewMessage.setText(SystemUtils.convertToSpannedText(message));
            }
        });

        viewModel.getButtonTexts().observe(getViewLifecycleOwner(), buttonTexts -> {
            showButtons(buttonTexts);
        });
    }

    /**
     * @brief Show buttons based on the provided array of button texts.
     *
     * @param buttonTexts An array of strings representing the labels for the buttons.
     */
    private void showButtons(String[] buttonTexts) {
        // With null or empty texts the buttons keep their layout text and visibility, and no click
        // listener is set.
        if (binding == null || getContext() == null || buttonTexts == null || buttonTexts.length == 0) {
            return;
        }

        if (cachedButtons == null) {
            // Index 0 is the positive button and index 1 the negative one. Texts beyond two are
            // ignored.
            cachedButtons = new Button[]{binding.messageButtonPositive, binding.messageButtonNegative};
        }

        boolean showSecondButton = buttonTexts.length > 1;

        // Only the negative button is ever hidden, so a single text shows only the positive
        // button.
        binding.messageButtonNegative.setVisibility(showSecondButton ? View.VISIBLE : View.GONE);
        int buttonCount = Math.min(buttonTexts.length, cachedButtons.length);

        for (int i = 0; i < buttonCount; i++) {
            Button button = cachedButtons[i];
            if (button != null && i < buttonTexts.length) {
                button.setText(buttonTexts[i]);
                // The reported tag comes from the layout, not the index. It is read once here and
                // captured by the listener.
                int tag = getButtonTag(button);
                // Cache the button tag for each button
                button.setOnClickListener(v -> viewModel.onButtonClicked(tag));
            }
        }
    }

    /**
     * @brief Called when the fragment is created to initialize the ViewModel and set up LiveData fields.
     *
     * @param savedInstanceState The saved instance state of the fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "MessageBoxFragment onCreate.");
        // This ViewModel is scoped to this fragment. On every onCreate the arguments overwrite its
        // LiveData values.
        viewModel = new ViewModelProvider(this).get(MessageBoxViewModel.class);
        // Set the initial message and buttons
        if (getArguments() != null) {
            viewModel.setTitleText(getArguments().getString("title"));
            viewModel.setMessage(getArguments().getString("message"));
            viewModel.setButtonTexts(getArguments().getStringArray("buttonTexts"));
        }
    }

    /**
     * @brief Called when the fragment's view is created to set up the view with the ViewModel's data.
     *
     * @param inflater The layout inflater to inflate the fragment's view.
     * @param container The parent view that the fragment's UI should be attached to.
     * @param savedInstanceState The saved instance state of the fragment.
     * @return The root view of the fragment.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "MessageBoxFragment onCreateView.");

        binding = FragmentMessageboxBinding.inflate(inflater, container, false);
        // Must run after binding is assigned, because LiveData delivers its current value as soon
        // as the view lifecycle starts.
        setupObservers();
        return binding.getRoot();
    }

    /**
     * @brief Called when the view hierarchy is destroyed to clean up resources.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "MessageBoxFragment onDestroyView.");
        // Remove observers
        if (viewModel != null) {
            viewModel.getTitleText().removeObservers(getViewLifecycleOwner());
            viewModel.getMessage().removeObservers(getViewLifecycleOwner());
            viewModel.getButtonTexts().removeObservers(getViewLifecycleOwner());
        }
        // The cached buttons belong to the old binding. Clearing them makes the next view rebuild
        // the array from its own binding.
        cachedButtons = null;
        binding = null;
    }
}
