/*
 * Turns update task status objects into launcher events, reports and timing. parseUpdateData
 * stores the JSON and a fresh progress payload, then passes four state handlers to the inherited
 * parseData, and those handlers read the stored JSON. The first processing status records a start
 * time, which the finished handler uses to report the duration. A pending status can show update
 * tips, and errors post EventUpdateTaskError after the base class handling.
 */
package com.tornenor.module_umi.Tasks;

import updatelog.hok;

import com.tornenor.module_umi.Helper.Event;
import com.tornenor.module_umi.Helper.EventBus;
import com.tornenor.module_umi.Helper.ReportHelper;
import com.tornenor.module_umi.Helper.RunningState;
import com.tornenor.module_umi.UI.Fragments.Progressbar.ProgressUpdateEventData;

import org.json.JSONObject;

import umi.api;

public class UpdateTaskParser extends TaskParser {
    /**
     * Survives across parseUpdateData calls, so UMI_Update_Start is reported and the start time
     * recorded only once per parser instance.
     */
    private boolean processingReported = false;
    /**
     * Wall-clock time of the first processing status; handleFinished subtracts it to get the
     * update duration.
     */
    private long updateStartEpoch = 0;
    private JSONObject updateData;
    private ProgressUpdateEventData postData;

    private void handleStarting() {
        hok.launcher.info(hok.launcher.cat.common, "UMITask updateTask handleStarting.");
    }

    private void handleProcessing() {
        // Set before parsing, so the running state changes even if the progress data is malformed.
        RunningState.updateCurrentState(102);

        if (!processingReported) {
            processingReported = true;
            updateStartEpoch = System.currentTimeMillis();
            ReportHelper.getInstance().report("UMI_Update_Start");
        }

        try {
            // A missing or non-integer progress throws; the catch logs it and no progress event is
            // posted.
            int progressValue = updateData.getInt("progress");

            Object messageObj = updateData.opt("message");
            String message = "";

            // A JSONObject message is formatted by MessageParser, and a null result keeps the
            // empty string; a String is used directly; anything else gives an empty message.
            if (messageObj instanceof JSONObject) {
                String formattedMessage = MessageParser.getFormattedMessage((JSONObject) messageObj);
                if (formattedMessage != null) {
                    message = formattedMessage;
                }
            }

            if (messageObj instanceof String) {
                message = (String) messageObj;
            }

            hok.launcher.info(hok.launcher.cat.common, "UMITask updateTask message : "+ message);

            String title = api.i18n_format("UpdateTask", "");

            postData.set(title, message, progressValue);

            EventBus.getInstance().post(new Event("EventProgressUpdate", postData));
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "UMITask updateTask Processing exception is : "+ e.getMessage());
        }
    }

    private void handleFinished() {
        hok.launcher.info(hok.launcher.cat.common, "UMITask updateTask FINISHED message : "+ updateData.opt("message"));
        // If processing began at time t and the finish arrives 3500 ms later, cost_ms is 3500; a
        // finish with no processing status reports 0 instead of time measured from epoch 0.
        if (processingReported) {
            long costMs = System.currentTimeMillis() - updateStartEpoch;
            ReportHelper.getInstance().report("UMI_Update_Done", "cost_ms", costMs);
        } else {
            ReportHelper.getInstance().report("UMI_Update_Done", "cost_ms", 0L);
        }
    }

    private void handlePending() {
        hok.launcher.info(hok.launcher.cat.common, "UMITask updateTask handlePending.");
        try {
            String messageData = "";
            // Only a String message is logged here; a JSONObject message is not formatted in this
            // state.
            Object messageObj = updateData.opt("message");
            
            if (messageObj instanceof String) {
                messageData = (String) messageObj;
            }

            hok.launcher.info(hok.launcher.cat.common, "UMITask updateTask handlePending message : "+ messageData);

            // EventShowUpdateTips is posted only when a custom object exists and its
            // recommended_update is true; an absent flag counts as false.
            JSONObject customObj = updateData.optJSONObject("custom");
            if (customObj != null) {
                boolean recommendedUpdate = customObj.optBoolean("recommended_update", false);
                hok.launcher.info(hok.launcher.cat.common, "UMITask updateTask handlePending recommended_update : "+recommendedUpdate);
                if (recommendedUpdate) {
                    Event postData = new Event("EventShowUpdateTips", null);
                    EventBus.getInstance().post(postData);
                }
            }
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "UMITask updateTask handlePending exception is : "+ e.getMessage());
        }
    }

    @Override
    public void handleError(Object messageData) {
        // Base handling runs first; then the JSONObject or String message becomes the text carried
        // by EventUpdateTaskError, and any other type gives an empty string.
        super.handleError(messageData);

        hok.launcher.error(hok.launcher.cat.common, "UMITask updateTask handleError post error message, messageData=" + messageData);

        String errorMessage = "";
        if (messageData instanceof JSONObject) {
            String formattedMessage = MessageParser.getFormattedMessage((JSONObject) messageData);
            if (formattedMessage != null) errorMessage = formattedMessage;
        } else if (messageData instanceof String) {
            errorMessage = (String) messageData;
        }

        Event errorEvent = new Event("EventUpdateTaskError", errorMessage);
        EventBus.getInstance().post(errorEvent);
    }

    public void parseUpdateData(JSONObject data){
        this.updateData = data;
        // A new payload per call keeps the object posted for one status separate from the next.
        this.postData   = new ProgressUpdateEventData();

        parseData(data, 
            this::handleStarting,
            this::handleProcessing,
            this::handleFinished,
            this::handlePending
        );
    }
}
