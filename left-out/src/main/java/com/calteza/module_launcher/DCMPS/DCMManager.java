/*
 * Coordinates the launcher's asset unpacking so that only one run happens at a time. initialize
 * prepares the environment and loads the assets description. runPreTask or runNativeTask then
 * picks a section of it and hands that to runTask. runTask starts a verify thread that clears
 * stale Csb and library directories and asks the shared ThreadPoolManager which assets changed. It
 * then either finishes at once or starts a second thread that decompresses through the pool. Both
 * paths end in onTaskFinish, which clears the running flag and reports to the registered callback.
 * runPreTask and runNativeTask refuse to run until initialize has succeeded.
 */
package com.calteza.module_launcher.DCMPS;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import bq.hok;

import com.calteza.module_launcher.Helper.Event;
import com.calteza.module_launcher.Helper.EventBus;
import com.calteza.module_launcher.Helper.RunningState;
import com.calteza.module_launcher.Helper.ThreadHelper;
import com.calteza.module_launcher.Utils.FileUtils;
import com.calteza.module_launcher.Utils.SystemUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class DCMManager {
    /**
     * Guards against overlapping runs: it is created in initialize, set by runTask's compareAndSet
     * and cleared in onTaskFinish.
     */
    private AtomicBoolean isTaskRunning;

    private OnTaskCompleted callback;
    Context mContext;

    private boolean initialized = false;

    private ThreadPoolManager poolManager;

    /**
     * Holds the parsed assetsInfo.json, or null when the file is missing or fails to load; its
     * "CalteZa" and "NativeAssets" sections drive the two task kinds.
     */
    JSONObject assetsInfoObj = null;

    private static DCMManager singleton;

    private DCMManager() {

    }

    public static synchronized DCMManager getInstance() {
        if (singleton == null) {
            singleton = new DCMManager();
        }
        return singleton;
    }

    public void initialize(Context context) {
        // Only a successful earlier initialization short-circuits here; if EnvironmentProvider
        // fails, initialized stays false and a later call retries, recreating the running flag.
        if (initialized) {
            return;
        }
        if (context == null) {
            hok.launcher.error(hok.launcher.cat.common, "Error: Context is null");
            return;
        }
        isTaskRunning = new AtomicBoolean(false);
        // This must come before getAssetsInfo, which relies on EnvironmentProvider already holding
        // the context to test for the assets file.
        initialized = EnvironmentProvider.getInstance().initialize(context);
        assetsInfoObj = getAssetsInfo(context);
        this.mContext = context;
    }

    public void runPreTask() {
        if (!initialized) {
            hok.launcher.error(hok.launcher.cat.common, "runPreTask initialized false");
            return;
        }
        JSONObject taskInfo = FileUtils.parseJsonObj(assetsInfoObj, "CalteZa");
        runTask(taskInfo, false);
    }

    public void runNativeTask() {
        if (!initialized) {
            hok.launcher.error(hok.launcher.cat.common, "runNativeTask initialized false");
            return;
        }
        JSONObject taskInfo = FileUtils.parseJsonObj(assetsInfoObj, "NativeAssets");
        runTask(taskInfo, true);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns null when the context is null, when the assets file is absent, or when loading it
     * throws.
     */
    public JSONObject getAssetsInfo(Context context) {
        if (context == null) {
            Log.e("getAssetsInfo", "Error: Context is null");
            return null;
        }

        boolean assetsExists = EnvironmentProvider.getInstance().isAssetsFileExists();
        if (assetsExists) {
            try {
                Context appContext = context.getApplicationContext();
                AssetManager assetManager = appContext.getAssets();
                String fileName = "assetsInfo.json";
                return FileUtils.loadJSONFromAsset(assetManager, fileName);
            } catch (Exception e) {
                Log.e("getAssetsInfo", "Error when loading JSON from assets", e);
                return null;
            }
        }
        return null;
    }

    /**
     * Drops the pool singleton and the callback. A run still in flight then finishes without any
     * callback, though onTaskFinish still clears the running flag.
     */
    public void Reset() {
        hok.launcher.info(hok.launcher.cat.common, "DCMManager Reset");
        if (null != poolManager) {
            ThreadPoolManager.destroyInstance();
            poolManager = null;
        }

        callback = null;
    }


    /**
     * 加载完成 回调
     */
    public void setTaskCompleteCallback(OnTaskCompleted callBack) {
        // A null argument is ignored, so only Reset can clear a registered callback.
        if (null != callBack) {
            callback = callBack;
        }
    }

    /**
     * Compares the formatted Csb names the task expects with those on disk. Any mismatch deletes
     * the whole Csb directory rather than single files, and an empty expected list leaves the disk
     * untouched.
     */
    private void processCsbFileLists(JSONObject currentTaskInfo) {
        // Format new version file names
        List<String> newVersionCsbFileNames = FileUtils.getFormattedCsbFileNames(currentTaskInfo);
        FileUtils.printStringList(newVersionCsbFileNames, "NewVersion");

        // If the new version info is not empty, proceed to compare it with the local info
        if (!newVersionCsbFileNames.isEmpty()) {
            List<String> allCsbFileNames = SystemUtils.getFormattedCsbFileNames();
            FileUtils.printStringList(allCsbFileNames, "LocalFile");
            // Compare new version names with the local names
            if (!FileUtils.areListsEqual(newVersionCsbFileNames, allCsbFileNames)) {
                Log.w("DCMManager", "Remove old csb files ");
                boolean removeSuccess = FileUtils.deleteDirectory(FileUtils.getCustomCsbFile(mContext, "app_assets/Csb"));
                Log.w("DCMManager", "processCsbFileLists: remove file state : " + removeSuccess);
                FileUtils.getCustomCsbFile(mContext, "app_assets/Csb");
            }
        } else {
            Log.e("FileLists", "Current Task json info is empty or null.");
        }
    }

    /**
     * Applies the same rule as processCsbFileLists to the private libs directory, using the app's
     * preloaded library names as the local list.
     */
    private void processLibFileLists(JSONObject currentTaskInfo) {
        // Format new version file names
        List<String> newVersionLibNames = FileUtils.getFormattedLibNames(currentTaskInfo);
        // If the new version info is not empty, proceed to compare it with the local info
        if (!newVersionLibNames.isEmpty()) {
            List<String> localLibNames = SystemUtils.getPreloadLibAllFileNames(mContext);
            FileUtils.printStringList(localLibNames, "LocalLibFile");
            // Compare new version names with the local names
            if (!FileUtils.areListsEqual(newVersionLibNames, localLibNames)) {
                Log.w("DCMManager", "Remove old Lib files ");
                boolean removeSuccess = FileUtils.deleteDirectory(FileUtils.getPrivateLibFile(mContext, "libs"));
                Log.w("DCMManager", "processLibFileLists: remove file state : " + removeSuccess);
                FileUtils.getPrivateLibFile(mContext, "libs");
            }
        } else {
            Log.e("FileLists", "Current Task json info is empty or null.");
        }
    }

    private void removeOldFilesWhenNecessary(JSONObject currentTaskInfo) {
        hok.launcher.info(hok.launcher.cat.common, "DCMManager removeOldFilesWhenNecessary ");
        processCsbFileLists(currentTaskInfo);
        processLibFileLists(currentTaskInfo);
    }

    /**
     * A null taskInfo returns without touching the running flag. compareAndSet lets only the first
     * caller start the verify thread; any call made while a run is active is logged and dropped,
     * not queued.
     */
    public void runTask(JSONObject taskInfo, boolean needUpdateUI) {
        if (null == taskInfo) {
            hok.launcher.info(hok.launcher.cat.common, "runTaskWithInfo taskInfo is null");
            return;
        }

        if (isTaskRunning.compareAndSet(false, true)) {
            ThreadHelper.startThread("DCMVerifyThread", new Runnable() {
                @Override
                public void run() {
                    try {
                        // State 102 is set here, 103 when decompression starts, and 104 in
                        // onTaskFinish.
                        RunningState.updateCurrentState(102);
                        poolManager = ThreadPoolManager.getsInstance();
                        poolManager.reset();
                        removeOldFilesWhenNecessary(taskInfo);
                        // True leads to decompression; false ends the run at once with code 0,
                        // which is reported as success.
                        boolean compareState = poolManager.verifyAndDeleteModifiedAssets(taskInfo);
                        if (compareState) {
                            if (needUpdateUI) {
                                EventBus.getInstance().post(new Event("EventInitUnpackProgress", null));
                            }
                            startDecompressThread(needUpdateUI);
                        } else {
                            onTaskFinish(0);
                        }
                    } catch (Exception e) {
                        // Any exception during setup or verification ends the run with -1, so the
                        // running flag is still released.
                        Log.e("DCMManager", "Error while running the task: ", e);
                        onTaskFinish(-1);
                    }
                }
            });

        } else {
            hok.launcher.info(hok.launcher.cat.common, "Task is already running");
        }
    }

    /**
     * The needUpdateUI value from runTask arrives here as isPreTask and is passed to executeTask;
     * runNativeTask supplies true and runPreTask false.
     */
    private void startDecompressThread(boolean isPreTask) {
        ThreadHelper.startThread("DCMThread", new Runnable() {
            @Override
            public void run() {
                RunningState.updateCurrentState(103);
                hok.launcher.info(hok.launcher.cat.common, "runTask needDecompress run in thread");
                if (null != poolManager) {
                    boolean state = poolManager.executeTask(isPreTask);
                    int decompressState = 0;
                    hok.launcher.info(hok.launcher.cat.common, "runTask needDecompress state : " + state);
                    // poolManager is checked again because Reset may null it while executeTask
                    // runs. A false executeTask result or a missing pool gives -1; otherwise the
                    // pool's own decompress state becomes the final code.
                    if (state && null != poolManager) {
                        decompressState = poolManager.getDecompressState();
                    } else {
                        decompressState = -1;
                    }
                    onTaskFinish(decompressState);
                } else {
                    onTaskFinish(-1);
                }
            }
        });
    }

    private void onTaskFinish(int code) {
        // The flag is cleared before the callback check, so a new run can start even when no
        // callback is registered.
        isTaskRunning.set(false);
        if (null == callback) {
            return;
        }
        hok.launcher.info(hok.launcher.cat.common, "DCM onTaskFinish code : {0}", code);
        RunningState.updateCurrentState(104);
        // Only code 0 counts as completion; any other code, such as -1 from this class, goes to
        // onTaskFailed.
        if (code == 0) {
            callback.onTaskCompleted();
        } else {
            callback.onTaskFailed(code);
        }
    }
}
