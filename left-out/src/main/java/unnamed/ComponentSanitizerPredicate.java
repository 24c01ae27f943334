/*
 * Predicate holding a package name; test casts the value to ComponentName and passes both to
 * IntentSanitizer.Builder.c for the verdict.
 */
package unnamed;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentSanitizerPredicate implements Predicate {
    public final String mPackageName;

    public ComponentSanitizerPredicate(String packageName) {
        mPackageName = packageName;
    }

    @Override
    public Predicate a(Predicate predicate) {
        return PredicateDefaults.combine(this, predicate);
    }

    @Override
    public final boolean test(Object value) {
        // A value that is not a ComponentName fails the cast before the call is made.
        return IntentSanitizer.Builder.c(mPackageName, (ComponentName) value);
    }
}
