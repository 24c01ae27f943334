/*
 * Runs a background update as a scheduled JobService, yielding to a running game through a
 * cross-process updater lock. onStartJob reads connection and interval extras, starts ccs and the
 * separate log, runs an optional reflective callback, and blocks a second start with a static
 * flag. It reschedules if the configured interval changed, then takes the lock and hands off to
 * bg_updater_thread. That thread initializes the lifecycle and Apollo, then drives api.begin, tick
 * and end until the tasks finish, fail or the game takes the lock, and calls jobFinished.
 * onDestroy tears down ccs and, if the thread got that far, the lifecycle, then exits the process.
 */
package umi.update.android;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import updatelog.ccs;

import com.gcore.gcloud.plugin.GCloudAppLifecycle;
import com.elriren.apollo.Apollo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import umi.api;
import umi.task_type;
import umi.utils.log;
import umi.utils.reporter;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class bg_updater_service extends JobService {
    /**
     * Process-wide guard that the first onStartJob to reach the check flips to true, so a later
     * start in the same process returns false without work. Nothing in this class resets it, and
     * onDestroy ends the process with System.exit.
     */
    private static final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Fixed id that onStartJob cancels before asking the manager to schedule the job again with a
     * new interval.
     */
    public static final int JOB_ID = 1128;
    /**
     * Written by the worker thread only after the lifecycle and Apollo initialize without an
     * exception; onDestroy reads it so lifecycle onDestroy runs only when lifecycle onCreate did.
     */
    boolean is_gcloud_inited = false;

    /**
     * Does the whole update off the main thread so onStartJob can return at once. Every return in
     * run calls jobFinished(param_, false), which tells JobScheduler not to reschedule this run.
     */
    public static class bg_updater_thread extends Thread{
        private final bg_updater_service service_;
        private final JobParameters param_;

        public bg_updater_thread(bg_updater_service service, JobParameters param){
            service_ = service;
            param_ = param;
        }

        @Override
        public void run() {
            Looper.prepare();
            try {
                // Fixed 5 second delay before the settings check or any initialization.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }

            // bg_update.enable defaults to true, so an absent setting still lets the update run;
            // false ends the job before anything is initialized.
            if(!ccs.get_settings_value_bool("bg_update.enable", true)){
                log.get().info(log.get().cat.update.service, "[bg_update]Is Disable,now quit");
                reporter.report_event("[UMI][BU]StoppedByCCS");
                service_.jobFinished(param_, false);
                return;
            }

            try {
                // The lifecycle gets the service as its context and onCreate before Apollo
                // initializes. Any exception from either step aborts the job before api.begin and
                // leaves is_gcloud_inited false.
                GCloudAppLifecycle lifecycle = GCloudAppLifecycle.Instance;
                lifecycle.addObserverByName("com.dorlevo.nettool.plugin.NetToolAppLifecycleListener");
                lifecycle.onCreate(service_);
                {
                    Apollo apollo = Apollo.Instance;
                    apollo.Initialize(service_, null);
                }
            }	catch(Exception e) {
                // reporter turns this into the prefix followed by &ext01=exception
                // class&ext02=message.
                reporter.report_event("[UMI][BU]ErrorInitGCloudJava", e.getClass().getName(), e.getMessage());
                log.get().fatal(log.get().cat.update.service, "[{}]init Apollo Failed, quit job, {}", e.getClass().getName(),e.getMessage());
                service_.jobFinished(param_, false);
                return;
            }
            service_.is_gcloud_inited = true;
            log.get().info(log.get().cat.update.service, "worker thread begin to work");
            // Starts the unzip and update tasks together. The JSON gives unzip threads_count 1,
            // max_retry_time 5 and force_check_crc true, and limits update to its force_update sub
            // task. A false return ends the job without calling api.end.
            if(!api.begin(
                    EnumSet.of(task_type.unzip, task_type.update),
                    "{\"unzip\":{\"threads_count\":1, \"max_retry_time\":5, \"force_check_crc\":true}, \"update\":{\"sub_tasks\":[\"force_update\"]}}"
            )) {
                log.get().fatal(log.get().cat.update.service, "UMI Begin failed");
                service_.jobFinished(param_, false);
                return;
            }

            // Used only to log the elapsed cost when the loop ends.
            long start_tick = System.currentTimeMillis();
            boolean need_break_by_game = false;
            while(true) {
                try {
                    // The lock is tried again on every tick, so a game that starts mid-update
                    // wins: the loop stops and need_break_by_game skips the linger phase below.
                    if(!bg_updater_manager.ipc_try_lock_for_updater()) {
                        need_break_by_game = true;
                        reporter.report_event("[UMI][BU]StoppedByGame");
                        log.get().info(log.get().cat.update.service, "[bg_updater_service mainLoop] game detected, quit service");
                        break;
                    }
                    // Each entry in "tasks" must carry status, name, progress, message and custom.
                    // A missing key throws JSONException, which is logged below, and the loop
                    // stops.
                    String result = api.tick();
                    JSONObject result_json = new JSONObject(result);
                    int steps = result_json.getJSONArray("tasks").length();
                    int finished_steps = 0;
                    int err_count = 0;
                    for (int i = 0; i < steps; ++i) {
                        String status = result_json.getJSONArray("tasks").getJSONObject(i).getString("status");
                        String name = result_json.getJSONArray("tasks").getJSONObject(i).getString("name");
                        long progress = result_json.getJSONArray("tasks").getJSONObject(i).getLong("progress");

                        Object msg = result_json.getJSONArray("tasks").getJSONObject(i).get("message");
                        Object custom = result_json.getJSONArray("tasks").getJSONObject(i).get("custom");

                        log.get().info(log.get().cat.update.service, "[umi_tick][{}/10000],", progress);
                        if (msg instanceof JSONObject) {
                            log.get().debug(log.get().cat.update.service, "task:{}, message:{}", name, msg);
                        }
                        if (custom instanceof JSONObject) {
                            log.get().debug(log.get().cat.update.service, "task:{}, custom data:{}", name, custom.toString());
                        }

                        // Only finished and error are counted; any other status keeps the loop
                        // polling.
                        if(status.equals("finished")) {
                            finished_steps++;
                        } else if(status.equals("error")) {
                            err_count++;
                        }
                    }

                    // All tasks finished ends with success, and with zero tasks 0 == 0 also counts
                    // as finished on the first tick. One error among three tasks stops the loop
                    // even if the other two are still running. Otherwise the next tick comes about
                    // 500 ms later.
                    if (finished_steps == steps) {
                        log.get().info(log.get().cat.update.service, "Background Update Finished! cost:{}ms", (System.currentTimeMillis() - start_tick));
                        break;
                    } else if(err_count > 0) {
                        log.get().error(log.get().cat.update.service, "Error! cost:{}ms", (System.currentTimeMillis() - start_tick));
                        break;
                    } else {
                        Thread.sleep(500);
                    }
                } catch (Exception e) {
                    // Any exception here ends the loop: bad JSON, a missing key, or an interrupt
                    // during the sleep. Control still reaches api.end.
                    log.get().error(log.get().cat.update.service, "[UMI Bgupdate]Exception:{}", e.getMessage());
                    break;
                }
            }

            // api.end runs after every loop exit, whether by finish, error, exception or game.
            api.end();
            // Unless a game stopped the loop, the thread lingers for up to about 5 seconds. It
            // polls the lock once a second and leaves early as soon as the lock can't be taken.
            if(!need_break_by_game) {
                long start_end = System.currentTimeMillis();
                while (true) {
                    if(System.currentTimeMillis() - start_end >= 5000){
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                    if(bg_updater_manager.ipc_try_lock_for_updater()) {
                        continue;
                    }
                    log.get().info(log.get().cat.update.service, "[bg_updater_thread run]game detected, need quit");
                    break;
                }
            }
            // query_status is called after api.end, and its result is only logged.
            log.get().info(log.get().cat.update.service, "Final Result:{}", api.query_status());
            service_.jobFinished(param_, false);
            return;
        }
    }

    /**
     * Takes the updater lock once before starting the thread. If a game holds it, returning false
     * tells JobScheduler no work is ongoing. Returning true keeps the job active until the thread
     * calls jobFinished.
     */
    private boolean run_update_service_job(JobParameters jobParameters){
        reporter.report_event("[UMI][BU]ServiceStart");
        if(!bg_updater_manager.ipc_try_lock_for_updater()){
            reporter.report_event("[UMI][BU]StoppedByGame");
            log.get().info(log.get().cat.update.service, "[bg_updater_service onStartJob] game detected, quit service");
            return false;
        }
        reporter.report_event("[UMI][BU]ServiceStartWithoutGame");
        bg_updater_thread worker_thread = new bg_updater_thread(this, jobParameters);
        worker_thread.start();
        return true;
    }

    /**
     * The callback string is split at its last dot, so a.b.C.start loads class a.b.C and looks up
     * start(Context). Only a public static void method is invoked, with this service as the
     * Context. Null or blank strings do nothing, and every failure is logged rather than thrown to
     * onStartJob.
     */
    private void try_callback(final String on_work_start_callback){
        log.get().info(log.get().cat.update.service, "[bg_updater_service try_callback]on_work_start_callback:{}", on_work_start_callback);
        // run callback
        if(on_work_start_callback != null && !on_work_start_callback.trim().isEmpty()) {
            try {
                int dot_pos = on_work_start_callback.lastIndexOf('.');
                if (dot_pos < 0) {
                    log.get().error(log.get().cat.update.service, "[bg_updater_service try_callback]invalid callback string:{}", on_work_start_callback);
                    return;
                }
                String class_name = on_work_start_callback.substring(0, dot_pos);
                String method_name = on_work_start_callback.substring(dot_pos + 1);
                // A missing class goes to the outer catch. Lookup and invoke failures, including
                // anything the callback itself throws, go to the inner catch of Throwable.
                Class<?> clazz = Class.forName(class_name);
                try {
                    Method m = clazz.getMethod(method_name, Context.class);
                    if (Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) && void.class.equals(m.getReturnType())) {
                        m.invoke(null, this);
                    } else {
                        log.get().error(log.get().cat.update.service, "[bg_updater_service try_callback]callback method {} must be public static void", on_work_start_callback);
                    }
                } catch (Throwable e){
                    log.get().error(log.get().cat.update.service, "[bg_updater_service try_callback]callback method {}, exception class:{}, message:{}", on_work_start_callback, e.getClass().getCanonicalName(), e.getMessage());
                }
            } catch (Exception e){
                log.get().error(log.get().cat.update.service, "[bg_updater_service try_callback]invalid callback string exception occurred:{}", e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        log.get().info(log.get().cat.update.service, "[bg_updater_service onDestroy]");
        // ccs is torn down first, then the lifecycle only if the worker set the flag. System.exit
        // then ends the whole process, including any worker thread still running.
        ccs.uninit();
        if(is_gcloud_inited) {
            GCloudAppLifecycle.Instance.onDestroy();
        }
        System.exit(0);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        String ccs_addr = jobParameters.getExtras().getString("ccs_addr");
        // A missing port or interval reads as 0.
        int ccs_port = jobParameters.getExtras().getInt("ccs_port", 0);
        int old_interval = jobParameters.getExtras().getInt("job_interval_minutes", 0);
        // ccs is initialized before set_to_bgupdate_mode and the interval lookup, both of which
        // read ccs settings.
        ccs.init(ccs_addr, ccs_port);
        /////// 切换日志为独立进程模式
        log.set_to_bgupdate_mode();
        final String on_work_start_callback = jobParameters.getExtras().getString("on_worker_start_callback", null);
        // The callback runs on every start, before the running check, so a rejected duplicate
        // start still triggers it.
        try_callback(on_work_start_callback);
        ccs.update_portrait("ProcessType", 2L);
        int job_id = jobParameters.getJobId();

        if(!running.compareAndSet(false, true)) {
            log.get().warning(log.get().cat.update.service, "[bg_updater_service onStartJob]process was already running, quit! jobID:{}, pid:{}", job_id, android.os.Process.myPid());
            return false;
        }

        log.get().info(log.get().cat.update.service, "[bg_updater_service onStartJob]jobID:{}, pid:{}", job_id, android.os.Process.myPid());

        // The interval defaults to 6 * 60 = 360 minutes. If the extra was missing (0) and the
        // setting is absent, 360 != 0, so the job is cancelled and scheduled again at 360 with the
        // same address, port and callback. The current run still continues below.
        int new_interval = (int)ccs.get_settings_value_integer("bg_update.job_interval_minutes", 6 * 60);
        if(new_interval != old_interval) {
            log.get().info(log.get().cat.update.service, "[bg_updater_service onStartJob]reschedule interval from {} minutes => {} minutes", old_interval, new_interval);
            JobScheduler jobScheduler = (JobScheduler) getSystemService("jobscheduler");
            jobScheduler.cancel(JOB_ID);
            bg_updater_manager.schedule_update_service_job(getApplicationContext(), ccs_addr, ccs_port, new_interval, on_work_start_callback);
        }

        return run_update_service_job(jobParameters);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // getStopReason exists from API 31 (S), so older versions log without a reason. Returning
        // false asks for no reschedule; nothing here signals the worker thread, which keeps
        // running.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            log.get().warning(log.get().cat.update.service, "[bg_updater_service onStopJob] reason:{}", jobParameters.getStopReason());
        } else {
            log.get().warning(log.get().cat.update.service, "[bg_updater_service onStopJob]");
        }
        return false;
    }
}
