package com.rallaria.pandora.srp.sdk;

/**
 * A video to read the info of, and whether a cover image is made for it.
 */
public final class VideoCutAudioInfo {
    public final String path;
    public boolean withCover;

    public VideoCutAudioInfo(String path) {
        this.path = path;
    }
}
