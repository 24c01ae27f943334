/*
 * toJson writes each field under its own name. A null cover becomes "" so that key is always
 * present, while a null path drops its key, as JSONObject.put does with null.
 */
package psr.media.record.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A recorded video as reported to the game.
 */
public final class VideoInfo {
    public String path;
    public String cover;
    public int type;
    public long duration;
    public int width;
    public int height;
    public long size;

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("path", path);
        json.put("cover", cover == null ? "" : cover);
        json.put("duration", duration);
        json.put("width", width);
        json.put("height", height);
        json.put("size", size);
        return json;
    }
}
