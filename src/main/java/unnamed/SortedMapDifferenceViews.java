/*
 * Exposes the four views of a Guava SortedMapDifference as raw maps, each method forwarding to the
 * matching accessor and returning its result unchanged.
 */
package unnamed;

import com.google.common.collect.SortedMapDifference;

import java.util.Map;

public final class SortedMapDifferenceViews {
  public static Map entriesInCommon(SortedMapDifference smd) {
    return smd.entriesInCommon();
  }

  public static Map entriesOnlyOnLeft(SortedMapDifference smd) {
    return smd.entriesOnlyOnLeft();
  }

  public static Map entriesOnlyOnRight(SortedMapDifference smd) {
    return smd.entriesOnlyOnRight();
  }

  /**
   * Values in this map are ValueDifference pairs carrying the left and right value for keys
   * present in both maps with unequal values.
   */
  public static Map entriesDiffering(SortedMapDifference smd) {
    return smd.entriesDiffering();
  }
}
