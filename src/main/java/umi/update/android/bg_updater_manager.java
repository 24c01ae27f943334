/*
 * Sets up the background update job for the game process. register_worker marks the process as the
 * game, takes the game-side lock, schedules a periodic job for bg_updater_service and subscribes
 * to a push topic. Job settings are written both to shared preferences and to the job extras. The
 * preferences let schedule_update_service_job_by_last_config, called from the push receiver,
 * rebuild the same job without the caller's arguments. Every job uses the fixed id 1128, so
 * scheduling again replaces the earlier job.
 */
package umi.update.android;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;

import updatelog.ccs;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import umi.utils.log;
import umi.utils.reporter;

public class bg_updater_manager {

    public static final String CCS_ADDR_KEY                 = "ccs_addr";
    public static final String CCS_PORT_KEY                 = "ccs_port";
    public static final String CCS_JOB_INTERVAL_MINUTES_KEY = "bg_update.job_interval_minutes";
    /**
     * Used when the settings lack the interval key: 6 * 60 = 360 minutes.
     */
    public static final long DEFAULT_INTERVAL_MINUTES       = 6 * 60L;

    public static final String JOB_ON_START_CALLBACK_KEY    = "on_worker_start_callback";
    public static final String JOB_INTERVAL_MINUTES_KEY     = "job_interval_minutes";
    public static final String PREFERENCE_NAME               = "bg_update_preference";
    /**
     * Values for the ProcessType portrait; only the game value is set in this class.
     */
    public static final long CCS_PORTRAIT_TYPE_GAME         = 1;
    public static final long CCS_PORTRAIT_TYPE_SERVICE      = 2;

    public static final String CCS_BG_UPDATE_ENABLE_KEY     = "bg_update.enable";

    public static void ipc_lock_for_game() {
        bg_updater_api.api_ipc_lock_for_game();
    }

    public static boolean ipc_try_lock_for_updater() {
        return bg_updater_api.api_ipc_try_lock_for_updater();
    }

    public static void register_worker(Context r_context, String ccs_addr, int ccs_port, String on_worker_start_callback)
    {

        log.get().info(log.get().cat.update, "game pid:{}", Integer.valueOf(android.os.Process.myPid()));

        ccs.update_portrait("ProcessType", CCS_PORTRAIT_TYPE_GAME);

        ipc_lock_for_game();
        // This event is sent unconditionally, since api_ipc_lock_for_game logs and swallows its
        // own errors.
        reporter.report_event("[UMI][BU]LockForGameSuccess");

        // The setting is read as a long and narrowed to int; with no setting this gives 360.
        int interval_minutes = (int)ccs.get_settings_value_integer(CCS_JOB_INTERVAL_MINUTES_KEY, DEFAULT_INTERVAL_MINUTES);
        try {
            schedule_update_service_job(r_context, ccs_addr, ccs_port, interval_minutes, on_worker_start_callback);
        } catch (Throwable e) {
            // Scheduling errors are logged with the full stack trace and do not stop the topic
            // subscription below.
            StringBuilder bld = new StringBuilder();
            for(StackTraceElement elm : e.getStackTrace()) {
                bld.append(elm.toString());
                bld.append('\n');
            }

            log.get().error(log.get().cat.update, "[bg_updater_manager schedule_update_service_job] Exception:{}, Message:{}, stake trace:{}"
                ,e , e.getMessage(), bld.toString());
        }

        // The subscription result arrives asynchronously and is only logged.
        FirebaseApp.initializeApp(r_context);
        FirebaseMessaging.getInstance()
            .subscribeToTopic(bg_updater_fcm_receiver.FCM_TOPIC)
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    log.get().info(log.get().cat.update, "FCM describe topic {} Success", bg_updater_fcm_receiver.FCM_TOPIC);
                }
                else {
                    log.get().error(log.get().cat.update, "FCM describe topic {} Failed", bg_updater_fcm_receiver.FCM_TOPIC);
                }
            });
    }

    public static void save_job_config(Context r_context, String ccs_addr, int ccs_port, int interval_minutes, String on_worker_start_callback)
    {
        // create tmp job preference
        SharedPreferences preference = r_context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preference.edit();
        editor.putString(CCS_ADDR_KEY, ccs_addr);
        editor.putInt(CCS_PORT_KEY, ccs_port);
        editor.putInt(JOB_INTERVAL_MINUTES_KEY, interval_minutes);
        editor.putString(JOB_ON_START_CALLBACK_KEY, on_worker_start_callback);
        // apply updates memory at once and writes to disk in the background, so a later read in
        // this process sees the new values.
        editor.apply();
    }

    public static void schedule_update_service_job(Context r_context, String ccs_addr, int ccs_port, int interval_minutes, String on_worker_start_callback) {

        // Settings are saved before any scheduling, so they persist even if scheduling fails.
        save_job_config(r_context, ccs_addr, ccs_port, interval_minutes, on_worker_start_callback);

        log.get().info(log.get().cat.update, "[bg_updater_manager schedule_update_service_job]");

        JobScheduler job_scheduler = (JobScheduler) r_context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName service_name = new ComponentName(r_context, bg_updater_service.class);

        try {
            // remove expired job if necessary
            List<JobInfo> pending_jobs = job_scheduler.getAllPendingJobs();
            for (JobInfo job : pending_jobs) {
                // A pending job with id 1128 that points at another service component is
                // cancelled. The scan stops at the first job with that id either way, and errors
                // here are only logged.
                if (job.getId() == 1128) {

                    if (!service_name.equals(job.getService())) {
                        log.get().info(log.get().cat.update, "[bg_updater_manager schedule_update_service_job]found expired service :{}, try cancel", job.getService());
                        job_scheduler.cancel(1128);
                    }
                    break;
                }
            }
        }
        catch(Throwable e) {
            log.get().error(log.get().cat.update, "[bg_updater_manager schedule_update_service_job]remove exist job failed, exception:{}", e);
        }

        JobInfo.Builder builder = new JobInfo.Builder(
                1128,
                service_name);


        // Minutes become milliseconds in long arithmetic, e.g. 360 gives 21,600,000 ms, with no
        // int overflow for large intervals.
        builder.setPeriodic(interval_minutes * 60L * 1000L);
        // The job is kept across device reboots, and the extras below carry the same settings to
        // the running job.
        builder.setPersisted(true);

        // set tmp job preference
        PersistableBundle tmp_preference = new PersistableBundle();
        tmp_preference.putString(CCS_ADDR_KEY, ccs_addr);
        tmp_preference.putInt(CCS_PORT_KEY, ccs_port);
        tmp_preference.putInt(JOB_INTERVAL_MINUTES_KEY, interval_minutes);
        tmp_preference.putString(JOB_ON_START_CALLBACK_KEY, on_worker_start_callback);
        builder.setExtras(tmp_preference);

        // set flags

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The battery-not-low requirement exists only from API 26, so older devices schedule
            // without it.
            builder.setRequiresBatteryNotLow(true);
        }

        if (JobScheduler.RESULT_SUCCESS == job_scheduler.schedule(builder.build())) {
            log.get().info(log.get().cat.update, "[bg_updater_manager schedule_update_service_job]schedule return Success");
        }
        else {
            log.get().error(log.get().cat.update, "[bg_updater_manager schedule_update_service_job]schedule return Failed");
        }

        // Scheduling is checked by scanning pending jobs for id 1128. Because only the id is
        // compared, a job left from an earlier schedule also counts as success.
        for (JobInfo job : job_scheduler.getAllPendingJobs()) {
            if (job.getId() == 1128) {
                reporter.report_event("[UMI][BU]RegisterWorkerSuccess");

                log.get().info(log.get().cat.update, "[bg_updater_manager schedule_update_service_job]check pending job list Success");

                return;
            }
        }

        reporter.report_event("[UMI][BU]RegisterWorkerFailed");

        log.get().error(log.get().cat.update, "[bg_updater_manager schedule_update_service_job]check pending job list  Failed");
    }

    public static void schedule_update_service_job_by_last_config(Context r_context)
    {
        log.get().info(log.get().cat.update, "[bg_updater_manager schedule_update_service_job_by_last_config]");

        // read tmp job preference
        SharedPreferences preference = r_context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        String ccs_addr = preference.getString(CCS_ADDR_KEY, "");
        // -1 and the empty string mark a missing value; the callback may stay null and is passed
        // on as is.
        int ccs_port = preference.getInt(CCS_PORT_KEY, -1);
        int interval_minutes = preference.getInt(JOB_INTERVAL_MINUTES_KEY, -1);
        String on_worker_start_callback = preference.getString(JOB_ON_START_CALLBACK_KEY, null);

        // Without a saved address, port and interval nothing is rescheduled, e.g. before
        // schedule_update_service_job has ever saved settings on this install.
        if (ccs_addr.isEmpty() || ccs_port == -1 || interval_minutes == -1) {
            log.get().warning(log.get().cat.update, "[bg_updater_manager schedule_update_service_job_by_last_config] not preference read. quit.");

            return;
        }

        schedule_update_service_job(r_context, ccs_addr, ccs_port, interval_minutes, on_worker_start_callback);
    }
}
