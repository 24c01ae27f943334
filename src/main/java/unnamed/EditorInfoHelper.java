/*
 * Assigns the given array straight to the editor info's contentMimeTypes field, replacing any
 * earlier value.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoHelper {
  public static void setContentMimeTypes(EditorInfo target, String[] value) {
    target.contentMimeTypes = value;
  }
}
