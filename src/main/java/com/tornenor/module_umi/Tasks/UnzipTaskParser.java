/*
 * Turns unzip task status objects into launcher events and reports. parseUnzipData stores the
 * incoming JSON and a fresh progress payload, then hands four state handlers to the inherited
 * parseData, and those handlers read the stored JSON. Progress posts EventProgressUpdate with a
 * localized title, completion posts EventUnzipTaskComplete, and errors post EventUnzipTaskError
 * after the base class handling.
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

public class UnzipTaskParser extends TaskParser {
    /**
     * Kept across parseUnzipData calls, so UMI_Unzip_Start is reported once per parser instance
     * however many progress updates arrive.
     */
    private boolean processingReported = false;
    private JSONObject unzipData;
    private ProgressUpdateEventData postData;

    private void handleStarting() {
        hok.launcher.info(hok.launcher.cat.common, "UMITask unzipTask handleStarting.");
    }

    private void handleProcessing() {
        // Runs before the progress parsing, so the running state is set even when the data is
        // malformed.
        RunningState.updateCurrentState(101);

        if (!processingReported) {
            processingReported = true;
            ReportHelper.getInstance().report("UMI_Unzip_Start");
        }

        try {
            // A missing or non-integer progress throws here; the catch logs it and no progress
            // event is posted for that status.
            int progressValue = unzipData.getInt("progress");

            // A JSONObject message is formatted by MessageParser, and a null result keeps the
            // empty string; a String is used as is; any other type, or no message, gives an empty
            // message.
            Object messageObj = unzipData.opt("message");
            String message = "";

            if (messageObj instanceof JSONObject) {
                String formattedMessage = MessageParser.getFormattedMessage((JSONObject) messageObj);
                if (formattedMessage != null) {
                    message = formattedMessage;
                }
            }

            if (messageObj instanceof String) {
                message = (String) messageObj;
            }

            hok.launcher.info(hok.launcher.cat.common, "UMITask unzipTask message : "+ message);

            String title = api.i18n_format("UnzipTask", "");

            postData.set(title, message, progressValue);
            
            EventBus.getInstance().post(new Event("EventProgressUpdate", postData));
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "UMITask unzipTask Processing exception is : "+ e.getMessage());
        }
    }

    private void handleFinished() {
        hok.launcher.info(hok.launcher.cat.common, "UMITask unzipTask FINISHED message : "+ unzipData.opt("message"));

        // The completion event carries no data.
        Event postData = new Event("EventUnzipTaskComplete", null);
        EventBus.getInstance().post(postData);
    }

    private void handlePending() {
        hok.launcher.info(hok.launcher.cat.common, "UMITask unzipTask handlePending.");
    }

    @Override
    public void handleError(Object messageData) {
        // Base handling runs first; then the same message-to-text rules as handleProcessing
        // produce the text carried by EventUnzipTaskError.
        super.handleError(messageData);

        hok.launcher.error(hok.launcher.cat.common, "UMITask unzipTask handleError post error message, messageData=" + messageData);

        String errorMessage = "";
        if (messageData instanceof JSONObject) {
            String formattedMessage = MessageParser.getFormattedMessage((JSONObject) messageData);
            if (formattedMessage != null) errorMessage = formattedMessage;
        } else if (messageData instanceof String) {
            errorMessage = (String) messageData;
        }

        Event errorEvent = new Event("EventUnzipTaskError", errorMessage);
        EventBus.getInstance().post(errorEvent);
    }

    public void parseUnzipData(JSONObject data){
        this.unzipData = data;
        // Each call gets a new progress payload, so the object posted for one status is not reused
        // for the next.
        this.postData   = new ProgressUpdateEventData();

        parseData(data, 
            this::handleStarting,
            this::handleProcessing,
            this::handleFinished,
            this::handlePending
        );
    }
}
