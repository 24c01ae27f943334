/*
 * Returns the row-key set and row map views of a Guava RowSortedTable, typed as a plain Set and
 * Map.
 */
package unnamed;

import com.google.common.collect.RowSortedTable;

import java.util.Map;
import java.util.Set;

public final class SortedTableViews {
    public static Set rowKeySet(RowSortedTable receiver) {
        return receiver.rowKeySet();
    }

    public static Map rowMap(RowSortedTable receiver) {
        return receiver.rowMap();
    }
}
