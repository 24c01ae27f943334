/*
 * Turns a button tag into an EventUpdateTipsClick event on the shared EventBus, whose payload says
 * whether the positive choice was made.
 */
package com.tornenor.module_umi.UI.Fragments.UpdateTips;

import androidx.lifecycle.ViewModel;

import updatelog.hok;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;

public class UpdateTipsViewModel extends ViewModel {

    public void onButtonClicked(int TAG) {
        hok.launcher.info(hok.launcher.cat.common, "UpdateTipsViewModel onButtonClicked btnTag is : " + TAG);
        // Only tag 1 counts as accept; -1 and every other value mean cancel.
        boolean isOk = (TAG == 1);
        Event event = new Event("EventUpdateTipsClick", isOk);
        EventBus.getInstance().post(event);
    }
}
