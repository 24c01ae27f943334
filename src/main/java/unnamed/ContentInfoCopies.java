package unnamed;

import android.view.ContentInfo;

/**
 * Returns a ContentInfo.Builder seeded from the given ContentInfo's fields.
 */
public final class ContentInfoCopies {

    public static ContentInfo.Builder copyOf(ContentInfo contentInfo) {
        return new ContentInfo.Builder(contentInfo);
    }
}
