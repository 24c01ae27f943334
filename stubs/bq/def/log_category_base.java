/* Stand-in for the BqLog Java wrapper's bq.def.log_category_base (not served by any registry). */
package bq.def;

public class log_category_base {
    public long index;
}
