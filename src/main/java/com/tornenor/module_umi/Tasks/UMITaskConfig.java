/*
 * Builds the JSON task description for the UMI unzip and update tasks and decides which task types
 * run. The constructor fills unzip thread count, retry count, CRC check, update flag and subtask
 * list from defaults, which ccs settings override, and getInstance hands out one lazily created
 * shared object. updateConfig stores launcher overrides in pendingConfig, which getTaskString
 * reads later and merges with the bundled apollo config file and the Unity preference server URLs.
 * getTaskString can switch umiUpdateEnable on or off, so getTaskTypeSet reflects the outcome of
 * the last getTaskString call and should be called after it.
 */
package com.tornenor.module_umi.Tasks;

import updatelog.ccs;
import updatelog.hok;

import com.tornenor.module_umi.Helper.PrefsReader;
import com.tornenor.module_umi.Utils.FileUtils;
import com.tornenor.module_umi.Utils.SystemUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import umi.task_type;

public class UMITaskConfig {
    /**
     * Asset path read by FileUtils.getConfigFromAssets in getTaskString; a null result there turns
     * update off.
     */
    private final String apolloConfigFile = "Config/umi/apollo_config.txt";
    /**
     * Launcher overrides set by updateConfig; while null, getTaskString keeps the settings-based
     * update flag and the apollo file's server ids and URLs.
     */
    private ConfigParams pendingConfig = null;
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed object.
     */
    private static volatile UMITaskConfig instance;
    public int    umiUnzipThreadCount;
    public int    umiUnzipRetryTime;
    public boolean umiUnzipCheckCrc;
    /**
     * Not fixed after construction: getTaskString overwrites it from pendingConfig and clears it
     * when the apollo config or its server_ids cannot be used.
     */
    public boolean umiUpdateEnable;
    /**
     * Holds names from TASK_NAMES in the order the setting lists them; duplicates are kept.
     */
    public String[] umiSubtaskArray;
    /**
     * Order matters, because the umi_subtask_arry setting refers to these entries by position.
     */
    public static final String[] TASK_NAMES = {"app_update", "csb_update", "force_update"};

    public UMITaskConfig(){
        hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig init.");

        // Leaves one core free but never drops below one thread: 8 processors give 7, 1 processor
        // gives 1.
        umiUnzipThreadCount = Math.max(1, SystemUtils.getAvailableProcessorCount() - 1);
        umiUnzipRetryTime = 5;
        umiUnzipCheckCrc = false;
        umiUpdateEnable = false;
        umiSubtaskArray = new String[]{TASK_NAMES[0], TASK_NAMES[1]};
        
        try {

            // ccs receives the value computed above as its default; an exception at any later
            // point keeps the fields already read and the defaults for the rest.
            umiUnzipThreadCount = (int)ccs.get_settings_value_integer("umi_unzip_thread_count", umiUnzipThreadCount);
            umiUnzipRetryTime    = (int)ccs.get_settings_value_integer("umi_unzip_retry_time", umiUnzipRetryTime);
            umiUnzipCheckCrc     = ccs.get_settings_value_bool("umi_unzip_force_check_crc", umiUnzipCheckCrc);
            umiUpdateEnable      = ccs.get_settings_value_bool("umi_update_enable", umiUpdateEnable);
            // The setting is a comma list of indices into TASK_NAMES; the default "0,1" maps to
            // app_update and csb_update. An empty value, or a failure here, leaves umiSubtaskArray
            // holding app_update and csb_update.
            String subTaskList  = ccs.get_settings_value_string("umi_subtask_arry", "0,1");
            if(subTaskList!=null && !subTaskList.isEmpty()) {
                List<String> subtaskNames = new ArrayList<>();
                String[] indices = subTaskList.split(",");
                for (String indexStr : indices) {
                    // Entries are trimmed, so "0, 2" gives app_update and force_update;
                    // out-of-range indices become app_update in getTaskNameByIndex.
                    int index = Integer.parseInt(indexStr.trim());
                    String taskName = getTaskNameByIndex(index);
                    subtaskNames.add(taskName);
                }
                umiSubtaskArray = subtaskNames.toArray(new String[0]);
            }
        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "Failed to load configuration, using default values." + e.getMessage());
        }
        // Logs the final values after defaults and settings have been combined.
        printParams();
    }

    /**
     * The unsynchronized first check skips the lock once instance exists; the second check inside
     * the lock stops two threads that both saw null from each building an object.
     */
    public static UMITaskConfig getInstance() {
        if (instance == null) {
            synchronized (UMITaskConfig.class) {
                if (instance == null) {
                    instance = new UMITaskConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Out-of-range indices map to index 0 instead of throwing, so "1,7" yields csb_update then
     * app_update.
     */
    private static String getTaskNameByIndex(int index) {
        if(index < 0 || index >= TASK_NAMES.length){
            hok.launcher.error(hok.launcher.cat.common, "UMITaskConfig getTaskNameByIndex wrong index : " + index + " and set index to 0 !");
            index = 0;
        }
        return TASK_NAMES[index];
    }

    /**
     * Comma-separated list from Unity preferences; the empty default makes getTaskString append
     * nothing.
     */
    public String getPrefsIps(){
        return PrefsReader.getUnityPreferenceValue("hok_dolphin_server_urls", "");
    }

    /**
     * Returns the task JSON indented four spaces, always with an "unzip" entry and with an
     * "update" entry only while update stays enabled; returns an empty string if an exception
     * escapes the inner handlers.
     */
    public String getTaskString(){
        try {
            JSONObject taskConfig = new JSONObject();
            JSONObject apolloConfig = null;
            // Without an unzip task the thread count is capped at 2: a configured 7 becomes 2,
            // while a configured 1 stays 1.
            int effectiveThreadCount = TaskFactory.hasUnzipTask()
                    ? umiUnzipThreadCount
                    : Math.min(2, umiUnzipThreadCount);
            taskConfig.put("threads_count", effectiveThreadCount);
            hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig threads_count effectiveThreadCount=" + effectiveThreadCount
                    + " (hasUnzipTask=" + TaskFactory.hasUnzipTask()
                    + ", configured=" + umiUnzipThreadCount + ")");
            taskConfig.put("max_retry_time", umiUnzipRetryTime);
            taskConfig.put("force_check_crc", umiUnzipCheckCrc);

            JSONObject tasksConfig = new JSONObject();
            tasksConfig.put("unzip", taskConfig);

            // The launcher override takes precedence over the ccs setting; Boolean.parseBoolean
            // treats anything but "true" in any letter case, such as "1", as false.
            if(pendingConfig != null && pendingConfig.updateEnable != null){
                umiUpdateEnable = Boolean.parseBoolean(pendingConfig.updateEnable);
                hok.launcher.info(hok.launcher.cat.common, "UMI launcher tool set umiUpdateEnable : "+umiUpdateEnable);
            }

            apolloConfig = FileUtils.getConfigFromAssets(apolloConfigFile);
            String prefsIps = getPrefsIps();

            // Separate try, so a missing server_urls array only logs and the update step below
            // still runs.
            try {
                if (apolloConfig != null) {
                    JSONArray serverUrls = apolloConfig.getJSONArray("server_urls");

                    if (prefsIps != null && !prefsIps.isEmpty()) {
                        // Entries are trimmed and blanks skipped, so "a, ,b" appends a and b after
                        // the apollo file's own URLs.
                        String[] ipArray = prefsIps.split(",");
                        for (String ip : ipArray) {
                            String trimmedIp = ip.trim();
                            if (!trimmedIp.isEmpty()) {
                                serverUrls.put(trimmedIp);
                                hok.launcher.info(hok.launcher.cat.common, "UMI add unity prefs ip :  " + trimmedIp);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                hok.launcher.error(hok.launcher.cat.common, "Error processing apolloConfig: " + e.getMessage());
            }

            try {

                // Update cannot run without the apollo file, so the flag is cleared; only unzip is
                // then written here and selected by getTaskTypeSet.
                if(apolloConfig == null){
                    hok.launcher.info(hok.launcher.cat.common, "UMI getTaskString default config not exist , set umiUpdateEnable false.");
                    umiUpdateEnable = false; 
                }

                if(umiUpdateEnable){
                    JSONObject updateConfig = new JSONObject();
                    JSONArray subTasksArray = new JSONArray();
                    for(String taskName : umiSubtaskArray)
                        subTasksArray.put(taskName);
                    updateConfig.put("sub_tasks", subTasksArray);
                    try {
                        // If server_ids is missing or channelID is non-numeric, the exception is
                        // caught here. "update" is then not written and update is turned off.
                        JSONArray serverIds = apolloConfig.getJSONArray("server_ids");
                        if(pendingConfig != null && pendingConfig.channelID != null){
                            hok.launcher.info(hok.launcher.cat.common, "UMI launcher tool server_id : "+pendingConfig.channelID);
                            
                            int channelID = Integer.parseInt(pendingConfig.channelID);
                            // A channel ID of 0 keeps the apollo file's server_ids and
                            // server_urls; any other value replaces position 1 of server_ids, and
                            // JSONArray.put pads with nulls if the array is shorter.
                            if(channelID !=0 ){
                                serverIds.put(1, channelID);
                                if(pendingConfig.updateURL != null){
                                    hok.launcher.info(hok.launcher.cat.common, "UMI launcher tool  updateURL : "+pendingConfig.updateURL);
                                    // Unlike the prefs IPs, these URLs are neither trimmed nor
                                    // appended: they replace server_urls entirely, including any
                                    // prefs IPs added above.
                                    String[] urls = pendingConfig.updateURL.split(",");
                                    JSONArray serverUrlsArray = new JSONArray();
                                    for (String url : urls) {
                                        serverUrlsArray.put(url);
                                    }
                                    apolloConfig.put("server_urls", serverUrlsArray);
                                    hok.launcher.info(hok.launcher.cat.common, "UMI launcher tool  server_urls : "+serverUrlsArray);
                                }
                            }else 
                                hok.launcher.info(hok.launcher.cat.common, "UMI launcher tool using app default configuration");
                        }
        
                        updateConfig.put("apollo_config", apolloConfig);
                        tasksConfig.put("update", updateConfig);
                    } catch (Exception e) {
                        hok.launcher.error(hok.launcher.cat.common, "Error processing apolloConfig: " + e.getMessage());
                        umiUpdateEnable = false;
                    }
                }

                String result =  tasksConfig.toString(4);
                hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig getTaskString config is : "+ result);

                return result;

            } catch (Exception e) {
                hok.launcher.error(hok.launcher.cat.common, "UMITaskConfig getTaskString exception is : "+ e.getMessage());
            }

        } catch (Exception e) {
            hok.launcher.error(hok.launcher.cat.common, "UMITaskConfig getTaskString exception is : "+ e.getMessage());
        }

        return "";
    }

    /**
     * Reads only umiUpdateEnable, so the result depends on whether getTaskString has already run
     * and adjusted it.
     */
    public EnumSet<task_type> getTaskTypeSet(){

        hok.launcher.info(hok.launcher.cat.common, "UMI current updateState is : "+umiUpdateEnable);

        if(umiUpdateEnable){
            hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig getTaskTypeSet unzip and update.");
            return EnumSet.of(task_type.unzip, task_type.update);
        }
        else {
            hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig getTaskTypeSet only unzip.");
            return EnumSet.of(task_type.unzip);
        }
    }

    public void printParams() {
        hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig umi_unzip_thread_count: " + umiUnzipThreadCount);
        hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig umi_unzip_retry_time: " + umiUnzipRetryTime);
        hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig umi_unzip_check_crc: " + umiUnzipCheckCrc);
        hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig umi_update_enable: " + umiUpdateEnable);
        hok.launcher.info(hok.launcher.cat.common, "UMITaskConfig umi_subtask_array: " + String.join(", ", umiSubtaskArray));
    }
    
    /**
     * Only stores the values, which take effect at the next getTaskString call; a null argument
     * leaves its part of the config untouched.
     */
    public void updateConfig(String channelID, String updateURL, String updateEnable) {
        pendingConfig = new ConfigParams(channelID, updateURL, updateEnable);
    }

    /**
     * Holds raw strings; getTaskString does the parsing of the channel ID, URL list and flag.
     */
    public static class ConfigParams {
        String channelID;
        String updateURL;
        String updateEnable;

        public ConfigParams(String channelID, String updateURL, String updateEnable) {
            this.channelID = channelID;
            this.updateURL = updateURL;
            this.updateEnable = updateEnable;
        }
    }

}
