package unnamed;

import com.google.common.collect.SortedMultiset;

import java.util.Set;
import java.util.SortedSet;

public final class SortedMultisetViews {
  /**
   * Returns elementSet, so each distinct element appears once, whatever its count.
   */
  public static Set entrySet(SortedMultiset multiset) {
    return multiset.elementSet();
  }

  public static SortedSet sortedElementSet(SortedMultiset multiset) {
    return multiset.elementSet();
  }
}
