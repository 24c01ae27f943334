package com.tornenor.module_umi.UI.Fragments.MessageBox;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import updatelog.AppLoggers;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;

/**
 * @class MessageBoxViewModel
 * @brief ViewModel for managing a message box with a title, message, and two buttons.
 *
 * This class provides LiveData fields for the title text, message, and the texts of the two buttons.
 * It also handles user interactions with the buttons.
 */
public class MessageBoxViewModel extends ViewModel {
    /**
     * Holds the dialog texts that the fragment fills from its arguments. setValue requires the
     * main thread.
     */
    private final MutableLiveData<String> message = new MutableLiveData<>();
    private final MutableLiveData<String> titleText = new MutableLiveData<>();
    private final MutableLiveData<String[]> buttonTexts = new MutableLiveData<>();

    /**
     * @brief Get the LiveData for the texts associated with the buttons.
     *
     * @return LiveData containing an array of strings representing the texts for the buttons.
     */
    public LiveData<String[]> getButtonTexts() {
        return buttonTexts;
    }

    /**
     * @brief Get the LiveData for the message text.
     *
     * @return LiveData containing the message text.
     */
    public LiveData<String> getMessage() {
        return message;
    }

    /**
     * @brief Get the LiveData for the title text.
     *
     * @return LiveData containing the title text.
     */
    public LiveData<String> getTitleText() {
        return titleText;
    }

    /**
     * @brief Handle button click events.
     *
     * When a button is clicked, this method posts an event to the EventBus with the button tag.
     *
     * @param btnTag The button tag used to identify which button was clicked.
     */
    public void onButtonClicked(int btnTag) {
        // Every click, including tag -1, is posted as "EventMessageBoxClick". Nothing here
        // dismisses the box; that is left to subscribers.
        AppLoggers.launcher.info(AppLoggers.launcher.cat.common,
                "MessageBoxViewModel onButtonClicked btnTag is : " + btnTag);

        // Send a user click event
        EventBus.getInstance().post(new Event("EventMessageBoxClick", new MessageBoxEventData(btnTag)));
    }

    /**
     * Sets the texts for the buttons.
     *
     * @param buttonTexts The texts for the buttons.
     */
    public void setButtonTexts(String[] buttonTexts) {
        // The array is stored as given and not copied. Changing it afterwards alters what
        // observers hold without notifying them.
        this.buttonTexts.setValue(buttonTexts);
    }

    /**
     * Sets the message text.
     *
     * @param message The message text.
     */
    public void setMessage(String message) {
        this.message.setValue(message);
    }

    /**
     * Sets the title text.
     *
     * @param titleText The title text.
     */
    public void setTitleText(String titleText) {
        this.titleText.setValue(titleText);
    }
}
