package psr.media.record.core;

import java.util.ArrayList;

/**
 * Recordings made in this session.
 */
public final class RecordCache {
    public static final ArrayList<VideoInfo> items = new ArrayList<>();
}
