package psr.media.record.core;

/**
 * The recorder's state as the game sees it: idle, stopping, recording or stopped.
 */
public final class RecordState {
    public static final int IDLE = 100;
    public static final int STOPPING = 101;
    public static final int RECORDING = 102;
    public static final int STOPPED = 103;
    public static volatile int state = IDLE;

    /** A new recording may start unless one is running or stopping. */
    public static boolean canStartRecord() {
        return state != RECORDING && state != STOPPING;
    }

    /** A running recording is marked stopping until its stop result arrives. */
    public static void prepareStop() {
        if (state == RECORDING) {
            state = STOPPING;
        }
    }
}
