package unnamed;

import dalvik.system.DelegateLastClassLoader;

/**
 * Builds a DelegateLastClassLoader, which searches its dex path before the given parent loader.
 */
public final class ClassLoaders {

    public static DelegateLastClassLoader create(String dexPath, ClassLoader parent) {
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
