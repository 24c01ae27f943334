/*
 * Reads a SnapshotMetadata parcelable from a Bundle under a fixed key, or yields null.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

public final class SnapshotMetadataExtractors {

    public static SnapshotMetadata fromBundle(Bundle bundle) {
        SnapshotMetadata s = null;
        // Short-circuit order matters: a null bundle never reaches containsKey, and a missing key
        // leaves null.
        if (bundle != null && bundle.containsKey("com.google.android.gms.games.SNAPSHOT_METADATA")) {
            s = (SnapshotMetadata) bundle.getParcelable("com.google.android.gms.games.SNAPSHOT_METADATA");
        }
        return s;
    }
}
