/*
 * Shows a progress bar with brief, detail and progress texts, fed from an activity-scoped
 * ProgressbarViewModel. When the view is created, it binds the layout, observes the view model's
 * four LiveData fields and registers an observer for "EventProgressUpdate" on the EventBus. Each
 * ProgressUpdateEventData that arrives is written into the view model, and the LiveData observers
 * then push those values into the views. onDestroyView unregisters the event observer and drops
 * the binding; the LiveData observers are tied to the view lifecycle owner, so they stop with the
 * view.
 */
package com.tornenor.module_umi.UI.Fragments.Progressbar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.Utils.SystemUtils;
import com.tornenor.module_umi.databinding.FragmentProgressbarBinding;

import java.util.Locale;

public class ProgressbarFragment extends Fragment {
    /**
     * Non-null only between onCreateView and onDestroyView, so every observer checks it before
     * touching views.
     */
    private FragmentProgressbarBinding binding;
    private ProgressbarViewModel viewModel;
    /**
     * Kept so that onDestroyView can unregister the same instance that was registered.
     */
    private Observer<Event> progressObserver;

    /**
     * @brief Set up observers for the ViewModel's LiveData fields.
     */
    private void setupObservers() {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "ProgressbarFragment setupObservers.");

        viewModel.getBriefText().observe(getViewLifecycleOwner(), briefText -> {
            if (binding != null) {
                binding.progressBarBriefText.setText(SystemUtils.convertToSpannedText(briefText));
            }
        });

        viewModel.getDetailText().observe(getViewLifecycleOwner(), detailText -> {
            if (binding != null) {
                binding.progressBarDetailText.setText(SystemUtils.convertToSpannedText(detailText));
            }
        });
        // Both this observer and the progress value observer write progressBarProgressText, so the
        // text shows whichever value was delivered last.
        viewModel.getProgressText().observe(getViewLifecycleOwner(), progressText -> {
            if (binding != null) {
                binding.progressBarProgressText.setText(SystemUtils.convertToSpannedText(progressText));
            }
        });
        // Null values are skipped; the text is built per layout direction, and the bar value is
        // clamped before use.
        viewModel.getProgressValue().observe(getViewLifecycleOwner(), value -> {
            if (value != null && binding != null) {
                Locale currentLocale = SystemUtils.getCurrentSystemLocale();
                String progressText;

                try {
                    int layoutDirection = TextUtils.getLayoutDirectionFromLocale(currentLocale);

                    // For a value of 45, RTL locales get "%45" and LTR locales get "45%" from the
                    // "%d%%" pattern.
                    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                        progressText = "%" + value; // For RTL languages
                    } else {
                        progressText = String.format(currentLocale, "%d%%", value); // For LTR languages
                    }
                } catch (Exception e) {
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                            "Formatting exception: " + e.getMessage());
                    progressText = "%" + value; // Fallback to a generic format
                }
                // Clamps to 0..max: with max 100, 130 becomes 100 and -5 becomes 0, while the text
                // keeps the unclamped number.
                try {
                    // Ensure valid progress range (0 to max)
                    int validProgress = Math.max(0, Math.min(value, binding.progressBar.getMax()));

                    // Update the UI
                    binding.progressBarProgressText.setText(progressText);
                    binding.progressBar.setProgress(validProgress);

                } catch (IllegalArgumentException e) {
                    AppLoggers.launcher.error(AppLoggers.launcher.cat.common,
                            "progressBar exception: " + e.getMessage());
                }
            }
        });

        // Set up the observer for progress updates
        progressObserver = event -> {
            Object data = event.getData();
            // Events without data are logged and dropped; data of any other type is silently
            // ignored below.
            if(data == null)
            {
                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "ProgressbarFragment receive data is null");
                return;
            }

            if (data instanceof ProgressUpdateEventData) {

                AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                        "ProgressbarFragment receive data");

                // The event's title goes to the brief text view and its brief text goes to the
                // detail view.
                ProgressUpdateEventData progressData = (ProgressUpdateEventData) data;
                // Update ViewModel fields
                viewModel.setBriefText(progressData.getTitleText());
                viewModel.setDetailText(progressData.getBriefText());

                // Calculate and set progress value
                int progress = (int) (progressData.getProgress() / 10000.0 * 100);
                // Raw progress is read as parts of 10000: 2500 / 10000.0 * 100 = 25.0, cast to 25;
                // the cast truncates, so 9999 gives 99.
                viewModel.setProgressValue(progress);

            }
        };

        // Register the observer for the event
        EventBus.getInstance().register("EventProgressUpdate", getViewLifecycleOwner(),
                progressObserver);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "ProgressbarFragment onCreate.");
        // Taken from the activity rather than this fragment, so the values outlive view recreation
        // and are shared with anything in the activity that requests this class.
        viewModel = new ViewModelProvider(requireActivity()).get(ProgressbarViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "ProgressbarFragment onCreateView.");
        binding = FragmentProgressbarBinding.inflate(inflater, container, false);
        // Runs after binding is assigned, so the first LiveData deliveries, which replay the
        // current values once the owner starts, find the views.
        setupObservers();
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "ProgressbarFragment onDestroyView.");
        // Unregister the observer
        if (progressObserver != null) {
            // Removes exactly the observer that setupObservers registered; clearing the field lets
            // the next onCreateView install a fresh one.
            EventBus.getInstance().unregister("EventProgressUpdate", progressObserver);
            progressObserver = null;
        }
        // Any late callback then hits the null checks instead of a destroyed view.
        binding = null;
    }
}
