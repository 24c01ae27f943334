/*
 * Static helpers over a Firebase ComponentContainer for fetching instances, deferred instances,
 * providers and sets. Where a Class is passed, it is turned into an unqualified Qualified key
 * first. getOrNull and getSet resolve through a provider, while the other helpers call the
 * matching container method directly.
 */
package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.Set;

public final class ComponentContainers {

  public static Object getOrNull(ComponentContainer componentContainerSdk, Qualified qualified) {
    Provider provider = componentContainerSdk.getProvider(qualified);
    // When the container returns no provider for the key, null is returned instead of
    // dereferencing it.
    if (provider == null) {
      return null;
    }
    return provider.get();
  }

  public static Object getInstance(ComponentContainer componentContainerSdk, Class klass) {
    // Qualified.unqualified keys the lookup by class alone, so bindings registered under a
    // qualifier annotation are not matched.
    return componentContainerSdk.get(Qualified.unqualified(klass));
  }

  public static Deferred getDeferredInstance(ComponentContainer componentContainerSdk, Class klass) {
    return componentContainerSdk.getDeferred(Qualified.unqualified(klass));
  }

  public static Provider getProviderOf(ComponentContainer componentContainerSdk, Class klass) {
    return componentContainerSdk.getProvider(Qualified.unqualified(klass));
  }

  public static Set getSet(ComponentContainer componentContainerSdk, Qualified qualified) {
    // The provider is resolved at once and its result cast to Set, so this is the set as it stands
    // at call time.
    return (Set) componentContainerSdk.setOfProvider(qualified).get();
  }

  public static Set getSetOf(ComponentContainer componentContainerSdk, Class klass) {
    return componentContainerSdk.setOf(Qualified.unqualified(klass));
  }

  public static Provider getSetProvider(ComponentContainer componentContainerSdk, Class klass) {
    return componentContainerSdk.setOfProvider(Qualified.unqualified(klass));
  }
}
