package updatelog;

/**
 * The bq id under the name module_umi reads it by: the one ccs keeps.
 */
public class BqIdHelper {
	public static String get_bq_id() {
		return ccs.get_bq_id();
	}
}
