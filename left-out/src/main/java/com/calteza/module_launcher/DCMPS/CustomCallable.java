/*
 * Runs one decompression job for a thread pool and reports the outcome as a TaskResult tagged with
 * the job's index. The native routine receives the FileInfo's buffer, output name, real size and
 * CRC value, and the native buffer is then freed. A nonzero native code is logged and also posted
 * under "dcm_task".
 */
package com.calteza.module_launcher.DCMPS;

import bq.hok;

import com.calteza.module_launcher.Helper.HttpHelper;
import com.calteza.module_launcher.JNIBridge;

import java.util.concurrent.Callable;

public class CustomCallable implements Callable<TaskResult> {
    private final FileInfo mFileInfo;
    private final int mTaskIndex;

    public CustomCallable(FileInfo fileInfo, int index) {
        mFileInfo = fileInfo;
        mTaskIndex = index;
    }

    @Override
    public TaskResult call() {
        // Codes: -1 means no FileInfo, -2 means an interruption or exception, and any other value
        // comes straight from decompress, where 0 is success.
        int taskCode = -2;
        try {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            if (mFileInfo == null) {
                hok.launcher.error(hok.launcher.cat.common, "DCM fail fileInfo is null ");
                taskCode = -1;
                return new TaskResult(mTaskIndex, taskCode);
            }
            taskCode = JNIBridge.decompress(mFileInfo.Buffer, mFileInfo.outPutName, mFileInfo.realSize, mFileInfo.crcValue);
            JNIBridge.nativeFreeBuffer(mFileInfo.Buffer);
            mFileInfo.Buffer = null;
            if (taskCode != 0) {
                hok.launcher.error(hok.launcher.cat.common, "DCM fail file name is : " + mFileInfo.outPutName);
                HttpHelper.getInstance().post("dcm_task", "DCM fail file name is : " + mFileInfo.outPutName);
            }
        } catch (Exception e) {
            taskCode = -2;
            hok.launcher.error(hok.launcher.cat.common, "DCM exception : " + e.getMessage() + " taskCode is " + taskCode);
        }
        return new TaskResult(mTaskIndex, taskCode);
    }
}
