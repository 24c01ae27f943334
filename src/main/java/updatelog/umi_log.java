/*
 * Wraps a bq category log with a fixed table of seven category names and a typed tree of category
 * objects whose index fields point into that table. Callers get an instance from create_log or
 * get_log_by_name, then pass one of the cat objects to a level method such as info, which forwards
 * to do_log with the matching level. An unbound instance is returned when no write path is given
 * or when an existing log's category names differ from the table.
 */
package updatelog;

import bq.log;

public class umi_log extends bq.category_log {
	/**
	 * Each name's position must equal the index set by its category class, so "update.game" sits
	 * at 3 and umi_log_game sets index 3. Index 0 holds the empty name and has no category object.
	 */
	private final static String[] category_names = {
    	"", "_default", "update", "update.game", "update.service", "unzip", "csbupdate"
    };

	private final static long categories_count = category_names.length;

	public static umi_log create_log(final String log_name, final String write_path) {
		// A null or empty path skips creating a native log and yields an instance built with the
		// no-argument constructor.
		if (write_path == null || write_path.length() == 0) {
			return new umi_log();
		}

		log l = log.get_log_by_id(bq.impl.log_invoker.__api_create_log(log_name, write_path, categories_count, category_names));
		return new umi_log(l);
	}

	public static umi_log get_log_by_name(final String log_name) {
		umi_log this_ = new umi_log(log.get_log_by_name(log_name));
		if (!this_.is_valid()) {
			return this_;
		}

		// A log created under the same name with a different category list is rejected, so the
		// indices here never address the wrong category.
		if (this_.get_categories_count() != categories_count) {
			return new umi_log();
		}

		// Names are compared position by position, and one mismatch returns an unbound instance.
		for (long i = 0; i < this_.get_categories_count(); ++i) {
			if (!category_names[(int)i].equals(this_.get_categories_name_array().get((int)i))) {
				return new umi_log();
			}
		}

		return this_;
    }

	private umi_log() {
		super();
	}

	private umi_log(log l_) {
		super(l_);
	}

	public boolean debug(final umi_log_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.debug, format, args);
	};

	public boolean error(final umi_log_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.error, format, args);
	};

	public boolean fatal(final umi_log_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.fatal, format, args);
	};

	public boolean info(final umi_log_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.info, format, args);
	};

	public boolean verbose(final umi_log_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.verbose, format, args);
	};

	public boolean warning(final umi_log_category_base category, final String format, final Object... args) {
		return do_log(category, bq.def.log_level.warning, format, args);
	};

	/**
	 * Built for each instance; a category is reached as cat.update.game.
	 */
	public final umi_log_category_root cat = new umi_log_category_root();

	public static class umi_log_category_base extends bq.def.log_category_base {
		/**
		 * Being private, this constructor can be used only by classes nested in umi_log, which
		 * keeps every category index within the table.
		 */
		private umi_log_category_base() {
			super();
		}
	}

	public static class umi_log_category_root {
		public umi_log__default _default = new umi_log__default();
		public umi_log_update update = new umi_log_update();
		public umi_log_unzip unzip = new umi_log_unzip();
		public umi_log_csbupdate csbupdate = new umi_log_csbupdate();

		public static class umi_log__default extends umi_log_category_base {
			public umi_log__default() {
				super();

				index = 1L;
			}
		}

		public static class umi_log_update extends umi_log_category_base {
			public umi_log_game game = new umi_log_game();
			public umi_log_service service = new umi_log_service();

			public umi_log_update() {
				super();

				index = 2L;
			}

			public static class umi_log_game extends umi_log_category_base {
				public umi_log_game() {
					super();

					index = 3L;
				}
			}

			public static class umi_log_service extends umi_log_category_base {
				public umi_log_service() {
					super();

					index = 4L;
				}
			}
		}

		public static class umi_log_unzip extends umi_log_category_base {
			public umi_log_unzip() {
				super();

				index = 5L;
			}
		}

		public static class umi_log_csbupdate extends umi_log_category_base {
			public umi_log_csbupdate() {
				super();

				index = 6L;
			}
		}
	}
}
