package psr.media.record.core.config;

/**
 * Keeps the float dialog's red dot state for the session.
 */
public final class RedDotStore {
    public static final RedDotStore instance = new RedDotStore();
    public volatile boolean floatDialogRedDot;

    public void setFloatDialogRedDot(boolean visible) {
        floatDialogRedDot = visible;
    }
}
