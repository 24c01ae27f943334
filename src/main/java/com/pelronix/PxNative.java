package com.pelronix;

/**
 * The game's native message post: recorder results go to the game through pxPostMessage.
 */
public final class PxNative {
    /** The native side's state, read by the caller before posting. */
    public static int a;

    public static native void pxPostMessage(int eventID, int errorCode, String extraInfo);
}
