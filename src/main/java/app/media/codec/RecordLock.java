package app.media.codec;

/**
 * Notified when a recording's file is finished.
 */
public final class RecordLock {
    public static final Object LOCK = new Object();
}
