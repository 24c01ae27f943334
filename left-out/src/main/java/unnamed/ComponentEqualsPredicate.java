package unnamed;

import android.content.ComponentName;

import androidx.core.util.Predicate;

/**
 * Predicate used in matching a component name against a fixed one.
 */
public final class ComponentEqualsPredicate implements Predicate {

  public final ComponentName mComponent;

  public ComponentEqualsPredicate(ComponentName component) {
    mComponent = component;
  }

  @Override
  public Predicate a(Predicate predicate) {
    return PredicateDefaults.combine(this, predicate);
  }

  @Override
  public final boolean test(Object value) {
    // A non-ComponentName value throws ClassCastException, and a null mComponent throws
    // NullPointerException.
    return mComponent.equals((ComponentName) value);
  }
}
