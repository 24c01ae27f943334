package updatelog;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornenor.module_umi.BaseApplication;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings client (CCS). The settings the server hands out are kept in the app's preferences
 * "ccs_settings"; a key that is absent, or a value of another type, gives the caller's default.
 * The portrait holds what this process tells the server about itself.
 */
public class ccs {
	public static final String SETTINGS_PREFS = "ccs_settings";

	private static String host_ = null;
	private static int port_ = 0;
	private static final Map<String, Long> portrait_ = new ConcurrentHashMap<>();

	public static synchronized void init(String host, int port) {
		host_ = host;
		port_ = port;
	}

	public static synchronized void uninit() {
		host_ = null;
		port_ = 0;
		portrait_.clear();
	}

	public static void update_portrait(String key, long value) {
		portrait_.put(key, value);
	}

	private static SharedPreferences prefs(String name) {
		Context ctx = BaseApplication.getAppContext();
		return ctx == null ? null : ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String raw(String key) {
		SharedPreferences p = prefs(SETTINGS_PREFS);
		Object v = p == null ? null : p.getAll().get(key);
		return v == null ? null : String.valueOf(v).trim();
	}

	public static boolean get_settings_value_bool(String key, boolean default_value) {
		String v = raw(key);
		if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
			return true;
		}
		if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
			return false;
		}
		return default_value;
	}

	public static long get_settings_value_integer(String key, long default_value) {
		String v = raw(key);
		try {
			return v == null ? default_value : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return default_value;
		}
	}

	public static String get_settings_value_string(String key, String default_value) {
		String v = raw(key);
		return v == null ? default_value : v;
	}

	/** The id of this install in the logs: made once and kept. */
	public static synchronized String get_bq_id() {
		SharedPreferences p = prefs("bq_id");
		if (p == null) {
			return "";
		}
		String id = p.getString("bq_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			p.edit().putString("bq_id", id).apply();
		}
		return id;
	}
}
