/*
 * Records launch stages as "name,epochMillis" lines in launch_stage_record.txt in the app's files
 * directory. RecordApplicationInit must run first, because it sets the file path; until then every
 * record is silently dropped. A "###" line is written before the first record of each process,
 * separating launches in the one file.
 */
package com.welvatix.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GameStageUtil {

    static private String recordFilePath;
    /**
     * Static, so it is true again in each new process, and the separator is written once per
     * process.
     */
    static private boolean isFirstLine = true;
    
    static private void AppendStageRecordToFile(String content) {
        try {
            if (recordFilePath == null || recordFilePath.isEmpty()) {
                return;
            }

            // Example: "CloseVideo" becomes "CloseVideo,<current epoch ms>" followed by a newline.
            content = String.format("%s,%s\n", content, System.currentTimeMillis());
            // The true flag appends, so records from earlier launches are kept.
            FileWriter writer = new FileWriter(recordFilePath, true);
            if (isFirstLine) {
                writer.write("###\n");
                isFirstLine = false;
            }
            writer.write(content);
            writer.close();
            
            LogWriter.writeLog("[GameStageUtil] AppendStageRecordToFile content = " + content);

        } catch (IOException e) {
            LogWriter.writeLog("[GameStageUtil] AppendStageRecordToFile error = " + e.getMessage());
        }
    }

    static private void InitRootDir(Context context) {
        if (context == null) {
            return;
        }

        String rootPath = "";

        File baseDir = context.getFilesDir();
        if (baseDir == null) {
            return;
        }

        if (!baseDir.exists()) {
            // Creates the files directory if it is missing, so the later append can create the
            // record file in it.
            baseDir.mkdirs();
        }

        rootPath = baseDir.getAbsolutePath();
            
        recordFilePath = rootPath + "/launch_stage_record.txt";
        LogWriter.writeLog("[GameStageUtil] InitRootDir recordFilePath = " + recordFilePath);
    }


    static public void RecordActivityOnCreate(Activity activity, Bundle savedInstanceState) {
        // Each %b is true when that argument is null, so "activity=true" means no activity was
        // passed.
        LogWriter.writeLog(String.format("[GameStageUtil] RecordActivityOnCreate activity=%b, bundle=%b",
                activity == null, savedInstanceState == null));

        // Only a fresh create is recorded; a re-creation that restores saved state is skipped.
        if (activity == null || savedInstanceState != null) {
            return;
        }

        AppendStageRecordToFile("ActivityOnCreate");
    }

    static public void RecordApplicationInit(Context context) {
        InitRootDir(context);
        AppendStageRecordToFile("ApplicationInit");
    }

    static public void RecordCloseVideo() {
        LogWriter.writeLog("[GameStageUtil] RecordCloseVideo");
        AppendStageRecordToFile("CloseVideo");
    }
}
