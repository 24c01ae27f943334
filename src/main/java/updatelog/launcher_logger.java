/*
 * Wraps a bq log created natively with two categories. Each level method passes a category object
 * and the level to do_log. The category tree under cat mirrors category_names: common carries
 * index 1, its position in the array.
 */
package updatelog;

import bq.log;

/**
 * The launcher's category log, in the form of umi_log: categories are addressed by position, entry 0
 * being the empty root. hok.launcher and AppLoggers.launcher are the one instance.
 */
public class launcher_logger extends bq.category_log {
	private final static String[] category_names = {
		"", "common"
	};

	/**
	 * Derived from the array, so the count sent to the native side always equals the number of
	 * names, here 2.
	 */
	private final static long categories_count = category_names.length;

	public static launcher_logger create_log(final String log_name, final String config) {
		// The native call returns an id, and get_log_by_id turns it into the log object this
		// wrapper holds.
		log l = log.get_log_by_id(bq.impl.log_invoker.__api_create_log(log_name, config, categories_count, category_names));
		return new launcher_logger(l);
	}

	private launcher_logger(log l_) {
		super(l_);
	}

	public boolean debug(final launcher_logger_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.debug, format, args);
	}

	public boolean error(final launcher_logger_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.error, format, args);
	}

	public boolean info(final launcher_logger_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.info, format, args);
	}

	public boolean warning(final launcher_logger_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.warning, format, args);
	}

	public final launcher_logger_category_root cat = new launcher_logger_category_root();

	public static class launcher_logger_category_base extends bq.def.log_category_base {
		/**
		 * The private constructor means only the classes nested here can define categories.
		 */
		private launcher_logger_category_base() {
			super();
		}
	}

	public static class launcher_logger_category_root {
		public launcher_logger_common common = new launcher_logger_common();

		public static class launcher_logger_common extends launcher_logger_category_base {
			public launcher_logger_common() {
				super();

				// Must equal the position of "common" in category_names, so a new category needs
				// both an array entry and its own index.
				index = 1L;
			}
		}
	}
}
