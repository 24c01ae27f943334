/*
 * Holds the progress screen's texts and percentage as LiveData that ProgressbarFragment observes.
 * Every setter uses setValue, so it must be called on the main thread, and it notifies active
 * observers synchronously.
 */
package com.tornenor.module_umi.UI.Fragments.Progressbar;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ProgressbarViewModel extends ViewModel {
    private final MutableLiveData<String> briefText = new MutableLiveData<>();
    private final MutableLiveData<String> detailText = new MutableLiveData<>();
    private final MutableLiveData<String> progressText = new MutableLiveData<>();
    /**
     * Percentage computed by ProgressbarFragment; it is not clamped here, and null is ignored by
     * the observer.
     */
    private final MutableLiveData<Integer> progressValue = new MutableLiveData<>();

    public LiveData<String> getBriefText() {
        return briefText;
    }
    public LiveData<String> getDetailText() {
        return detailText;
    }
    public LiveData<String> getProgressText() {
        return progressText;
    }
    public LiveData<Integer> getProgressValue() {
        return progressValue;
    }

    public void setBriefText(String text) {
        briefText.setValue(text);
    }
    public void setDetailText(String text) {
        detailText.setValue(text);
    }
    public void setProgressText(String text) {
        progressText.setValue(text);
    }
    /**
     * Boxed Integer, so null can be stored; the fragment's observer skips it.
     */
    public void setProgressValue(Integer value) {
        progressValue.setValue(value);
    }
}
