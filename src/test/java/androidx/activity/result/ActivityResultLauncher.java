/*
 * Test-only stand-in for androidx.activity's ActivityResultLauncher (androidx.activity 1.2+, newer than
 * the pinned 1.1.0). Play's SplitInstallManager names it in one overload; the tests' fake manager is a
 * java.lang.reflect.Proxy, which resolves every method's types. Nothing calls it.
 */
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
}
