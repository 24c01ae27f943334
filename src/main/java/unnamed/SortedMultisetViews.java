package unnamed;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public final class SortedMultisetViews {
  /**
   * Returns the entries, each a distinct element with its count.
   */
  public static Set entrySet(SortedMultiset multiset) {
    return multiset.entrySet();
  }

  public static SortedSet sortedElementSet(SortedMultiset multiset) {
    return multiset.elementSet();
  }
}
