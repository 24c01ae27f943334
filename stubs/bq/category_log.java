/*
 * Stand-in for the BqLog Java wrapper's bq.category_log (not served by any registry): a log whose
 * categories are named by position, as the generated category loggers address them.
 */
package bq;

import java.util.List;

public class category_log extends log {
    protected category_log() {
        super();
    }

    protected category_log(log l) {
        super(l);
    }

    public long get_categories_count() {
        return categories.size();
    }

    public List<String> get_categories_name_array() {
        return categories;
    }
}
