/*
 * Keeps the tasks in a static map guarded by the class lock. begin() fills the map and one daemon
 * thread runs the tasks in order, while tick and query_status read their volatile fields. end()
 * marks each task cancelled, wakes any task waiting for a command, and clears the map, keeping the
 * last snapshot for query_status. A failing task does not throw to the caller: it ends with status
 * "error", a numeric code and a formatted message.
 */
package umi;

import android.content.Context;

import com.tornenor.module_umi.BaseApplication;
import com.tornenor.module_umi.Tasks.UMITaskConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The launcher's task core. begin() starts the configured tasks on worker threads; tick() reports
 * each as {"tasks":[{name,status,progress,message,custom,error_code}]}, progress on a 0-10000 scale.
 * unzip unpacks the bundled resource archive (asset RES_ARCHIVE) into files/umi/res once; update asks
 * the apollo_config's server_urls for {"version","archive","recommended"}, and when the version is
 * new, downloads the archive and unpacks it over the resources. A recommended update waits, as
 * "pending" with custom.recommended_update, for the player's choice through command_to_task.
 */
public class api {
    public static final String RES_ARCHIVE = "umi/res.zip";
    public static final String RES_DIR = "umi/res";
    /**
     * Both files live inside the resource directory; the marker's presence is what lets a later
     * unzip be skipped.
     */
    static final String DONE_MARK = ".unzip_done";
    static final String VERSION_FILE = ".version";

    /**
     * LinkedHashMap keeps insertion order, and EnumSet iterates in declaration order, so the
     * worker runs unzip before update.
     */
    private static final Map<task_type, task> tasks_ = new LinkedHashMap<>();
    /** The tasks' state when end() last cleared them, for query_status. */
    private static String last_status_ = "{\"tasks\":[]}";
    private static volatile String language_ = "en"; // the native core's other languages are not in the tree
    /** The launcher's texts by key; a key without an entry is shown as it is. */
    private static final Map<String, String> texts_ = new LinkedHashMap<>();
    static {
        // Keys are matched exactly by i18n_format, including keys with spaces and with
        // placeholders such as "Error {0}".
        texts_.put("loadingText", "Loading...");
        texts_.put("UnzipTask", "Unpacking game resources");
        texts_.put("UpdateTask", "Updating game resources");
        texts_.put("Confirm", "OK");
        texts_.put("New Version", "New version available");
        texts_.put("Recommend Update Context", "A new version is available. Update now?");
        texts_.put("Update", "Update");
        texts_.put("Cancel Update Context", "Later");
        texts_.put("Error {0}", "Error: {0}");
    }

    public static String version() {
        return "umi-java-1";
    }

    /**
     * end() runs first, so a previous run is cancelled and its tasks dropped; a config that is not
     * a JSON object returns false and leaves the map empty.
     */
    public static synchronized boolean begin(EnumSet<task_type> types, String config) {
        end();
        JSONObject cfg;
        try {
            cfg = new JSONObject(config);
        } catch (Exception e) {
            return false;
        }
        for (task_type t : types) {
            // Each task gets the config's object under its kind's name, e.g. cfg.update for the
            // update task; when that object is absent, task uses an empty one.
            task tk = new task(t, cfg.optJSONObject(t.name()));
            tasks_.put(t, tk);
        }
        // update runs after unzip, on the resources that unzip leaves.
        task[] snapshot = tasks_.values().toArray(new task[0]);
        // The worker iterates a copy and holds no class lock, so tick and end can run while a task
        // downloads or waits.
        Thread worker = new Thread(() -> {
            for (task tk : snapshot) {
                tk.run();
            }
        }, "umi-tasks");
        // A daemon thread does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
        return true;
    }

    public static synchronized String tick() {
        JSONArray arr = new JSONArray();
        for (task tk : tasks_.values()) {
            arr.put(tk.to_json());
        }
        try {
            return new JSONObject().put("tasks", arr).toString();
        } catch (Exception e) {
            return "{\"tasks\":[]}";
        }
    }

    public static synchronized void end() {
        // Only a non-empty map overwrites the snapshot, so a second end() keeps the earlier run's
        // final state.
        if (!tasks_.isEmpty()) {
            last_status_ = tick();
        }
        for (task tk : tasks_.values()) {
            // The flag is set before notifyAll, so a task woken from its wait sees it and returns;
            // the unpack loop also checks it between entries.
            tk.cancelled = true;
            synchronized (tk) {
                tk.notifyAll();
            }
        }
        // Tasks still running on the worker are only removed from the map, so later ticks no
        // longer show them.
        tasks_.clear();
    }

    /** The running tasks' state, or after end() the state they ended in. */
    public static synchronized String query_status() {
        return tasks_.isEmpty() ? last_status_ : tick();
    }

    public static void set_i18n_ISO_language_codes(String codes) {
        language_ = codes;
    }

    /** The text under format with {0}, {1}, ... taking the entries of the JSON array params. */
    public static String i18n_format(String format, String params) {
        // A null format gives an empty text, and an unknown key is used as its own template, e.g.
        // "{0}/{1}" with params [3,10] gives "3/10".
        String text = format == null ? "" : texts_.getOrDefault(format, format);
        if (params == null || params.isEmpty()) {
            return text;
        }
        try {
            JSONArray arr = new JSONArray(params);
            for (int i = 0; i < arr.length(); i++) {
                // Each placeholder is replaced everywhere it occurs; a placeholder with no
                // matching entry stays as written, and params that are not a JSON array leave the
                // text unchanged.
                text = text.replace("{" + i + "}", String.valueOf(arr.get(i)));
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /** Hands the player's choice to a waiting task; false when no task of that kind waits. */
    public static synchronized boolean command_to_task(task_type type, String command) {
        // Returns true for any task of that kind in the map, whether it is waiting or not.
        task tk = tasks_.get(type);
        if (tk == null) {
            return false;
        }
        synchronized (tk) {
            // The command is stored even before the task waits; run_update checks command before
            // calling wait, so an early answer is not lost.
            tk.command = command;
            tk.notifyAll();
        }
        return true;
    }

    static class task {
        final task_type type;
        final JSONObject config;
        /**
         * Takes the values "init", "processing", "pending", "finished" or "error".
         */
        volatile String status = "init";
        /**
         * Runs from 0 to 10000, so 10000 means done.
         */
        volatile int progress = 0;
        volatile JSONObject message;
        volatile JSONObject custom;
        volatile int error_code = 0;
        volatile boolean cancelled = false;
        /**
         * Written under the task's lock and read by the worker inside or after its synchronized
         * wait.
         */
        String command;

        task(task_type type, JSONObject config) {
            this.type = type;
            this.config = config == null ? new JSONObject() : config;
        }

        JSONObject to_json() {
            JSONObject o = new JSONObject();
            try {
                // message and custom appear as JSON null when unset, so every entry has all six
                // fields.
                o.put("name", type.name()).put("status", status).put("progress", progress)
                        .put("error_code", error_code)
                        .put("message", message != null ? message : JSONObject.NULL)
                        .put("custom", custom != null ? custom : JSONObject.NULL);
            } catch (Exception ignored) {
            }
            return o;
        }

        void set_message(String format, Object... params) {
            try {
                JSONObject m = new JSONObject().put("format", format);
                // The params go into a JSON array for i18n_format to fill {0}, {1} and so on; with
                // no params the key is left out.
                if (params.length > 0) m.put("params", new JSONArray(params));
                message = m;
            } catch (Exception ignored) {
            }
        }

        void fail(int code, String reason) {
            // error_code and message are written before the volatile status, so a poller that sees
            // "error" also sees both of them.
            error_code = code;
            set_message("Error {0}", reason);
            status = "error";
        }

        void run() {
            Context ctx = BaseApplication.getAppContext();
            // Without an application context there are no files or assets, so the task fails with
            // code 1.
            if (ctx == null) {
                fail(1, "no context");
                return;
            }
            File res = new File(ctx.getFilesDir(), RES_DIR);
            try {
                if (type == task_type.unzip) {
                    run_unzip(ctx, res);
                } else {
                    run_update(res);
                }
            } catch (Exception e) {
                // An exception becomes code 2 for unzip or 3 for update; run_update's own checks
                // use codes 4 to 6.
                fail(type == task_type.unzip ? 2 : 3, String.valueOf(e.getMessage()));
            }
        }

        void run_unzip(Context ctx, File res) throws IOException {
            File mark = new File(res, DONE_MARK);
            // The checked unzip restores the bundled files of a game with no update applied; an applied update stays.
            if (mark.exists() && (!config.optBoolean("force_check_crc", false) || new File(res, VERSION_FILE).exists())) {
                progress = 10000;
                status = "finished";
                return;
            }
            int total = 0;
            // A first pass counts the entries so that progress can be a fraction; the asset stream
            // cannot be rewound, so it is opened a second time.
            try (ZipInputStream zin = new ZipInputStream(ctx.getAssets().open(RES_ARCHIVE))) {
                while (zin.getNextEntry() != null) total++;
            }
            status = "processing";
            try (InputStream in = ctx.getAssets().open(RES_ARCHIVE)) {
                unpack(in, res, total);
            }
            // A cancelled unpack writes no marker, so the next begin unpacks again.
            if (cancelled) return;
            mark.createNewFile();
            progress = 10000;
            status = "finished";
        }

        void run_update(File res) throws Exception {
            JSONObject apollo = config.optJSONObject("apollo_config");
            if (apollo == null) {
                // A caller naming no server (the background job) finds it as the launcher does.
                UMITaskConfig launcher = new UMITaskConfig();
                launcher.updateConfig(null, null, "true");
                // getTaskString must parse as JSON with an update object, or getJSONObject throws
                // and the task fails with code 3.
                apollo = new JSONObject(launcher.getTaskString()).getJSONObject("update").optJSONObject("apollo_config");
            }
            JSONArray urls = apollo == null ? null : apollo.optJSONArray("server_urls");
            if (urls == null || urls.length() == 0) {
                fail(4, "no update server");
                return;
            }
            status = "processing";
            File versionFile = new File(res, VERSION_FILE);
            // A missing version file reads as empty, so any non-empty server version counts as
            // new.
            String local = versionFile.exists() ? new String(Files.readAllBytes(versionFile.toPath()), StandardCharsets.UTF_8).trim() : "";
            JSONObject answer = null;
            Exception last = null;
            // Servers are tried in order until one answers with valid JSON; only the last error is
            // kept for the failure message.
            for (int i = 0; i < urls.length() && answer == null; i++) {
                try {
                    answer = new JSONObject(new String(read(urls.getString(i)), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    last = e;
                }
            }
            if (answer == null) {
                fail(5, String.valueOf(last));
                return;
            }
            String version = answer.optString("version", "");
            // Versions are compared for equality only, so a server version lower than the local
            // one still counts as new; an answer with no version counts as up to date.
            if (version.isEmpty() || version.equals(local)) {
                progress = 10000;
                status = "finished";
                return;
            }
            if (answer.optBoolean("recommended", false)) {
                custom = new JSONObject().put("recommended_update", true);
                status = "pending";
                // The loop checks again after each wake, since both end() and command_to_task
                // notify; an InterruptedException ends the task with code 3.
                synchronized (this) {
                    while (command == null && !cancelled) wait();
                }
                if (cancelled) return;
                custom = null;
                status = "processing";
                // The command must be a JSON object, or the task fails with code 3; only
                // recommended_update_result true goes on to the download, and any other answer
                // finishes without updating.
                if (!new JSONObject(command).optBoolean("recommended_update_result", false)) {
                    progress = 10000;
                    status = "finished";
                    return;
                }
            }
            // The whole archive is held in memory and read twice: once to count the entries and
            // once to unpack them.
            byte[] archive = read(answer.getString("archive"));
            int total = 0;
            try (ZipInputStream zin = new ZipInputStream(new java.io.ByteArrayInputStream(archive))) {
                while (zin.getNextEntry() != null) total++;
            }
            if (total == 0) {
                fail(6, "no entry in the update archive");
                return;
            }
            unpack(new java.io.ByteArrayInputStream(archive), res, total);
            if (cancelled) return;
            // The version is written only after a complete unpack, so a cancelled update is tried
            // again next time.
            Files.write(versionFile.toPath(), version.getBytes(StandardCharsets.UTF_8));
            progress = 10000;
            status = "finished";
        }

        void unpack(InputStream in, File dir, int total) throws IOException {
            // The trailing separator stops a sibling such as res_other from passing the prefix
            // test.
            String root = dir.getCanonicalPath() + File.separator;
            int done = 0;
            byte[] buf = new byte[64 * 1024];
            try (ZipInputStream zin = new ZipInputStream(in)) {
                ZipEntry e;
                while ((e = zin.getNextEntry()) != null && !cancelled) {
                    File out = new File(dir, e.getName());
                    // An entry whose canonical path leaves the directory, e.g. "../x", aborts the
                    // whole unpack with an IOException.
                    if (!out.getCanonicalPath().startsWith(root)) {
                        throw new IOException("entry outside target: " + e.getName());
                    }
                    if (e.isDirectory()) {
                        out.mkdirs();
                    } else {
                        // Parent folders are created because an archive can list files without
                        // their directory entries.
                        out.getParentFile().mkdirs();
                        try (FileOutputStream fo = new FileOutputStream(out)) {
                            int n;
                            while ((n = zin.read(buf)) > 0) fo.write(buf, 0, n);
                        }
                    }
                    done++;
                    // Integer arithmetic, e.g. 3 of 8 entries gives 30000 / 8 = 3750.
                    progress = total == 0 ? 10000 : done * 10000 / total;
                    // "{0}/{1}" has no entry in texts_, so it is shown as written, with the counts
                    // filled in.
                    set_message("{0}/{1}", done, total);
                }
            }
        }

        static byte[] read(String url) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // The connect times out after 5 seconds and each read after 10 seconds.
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            try {
                // Any status other than 200 fails the read.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
                }
                try (InputStream in = c.getInputStream()) {
                    return in.readAllBytes();
                }
            } finally {
                // The connection is released on both success and failure.
                c.disconnect();
            }
        }
    }
}
