package unnamed;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Starts a ContentInfo.Builder from clip data and a source constant, such as clipboard or
 * drag-and-drop.
 */
public final class ContentInfoBuilders {

    public static ContentInfo.Builder newBuilder(ClipData clipData, int source) {
        return new ContentInfo.Builder(clipData, source);
    }
}
