package unnamed;

import android.view.inspector.InspectionCompanion;

/**
 * Creates, without throwing, InspectionCompanion's exception for reading properties before
 * mapProperties has run.
 */
public final class UninitializedPropertyMapExceptions {

    public static InspectionCompanion.UninitializedPropertyMapException create() {
        return new InspectionCompanion.UninitializedPropertyMapException();
    }
}
