package umi.unzip.android;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;

/**
 * Adds a directory to the native library search path of an app class loader (a BaseDexClassLoader),
 * so that System.loadLibrary finds the libraries unpacked there. Throws when the loader has no such
 * path.
 */
public class LoadLibrary {
    public static void installNativeLibraryPath(ClassLoader loader, File dir) throws Exception {
        Field pathListField = findField(loader.getClass(), "pathList");
        pathListField.setAccessible(true);
        Object pathList = pathListField.get(loader);
        Method add = pathList.getClass().getDeclaredMethod("addNativePath", Collection.class);
        add.setAccessible(true);
        add.invoke(pathList, Collections.singletonList(dir.getAbsolutePath()));
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
