/*
 * Pairs each performance field with a text label and a game key, and maps a numeric key back to
 * its label by scanning the constants in declaration order.
 */
package com.belmeno.mgpa.vendor.keymap;

import com.belmeno.mgpa.vendor.GameKey;

public enum PerfField {
    SCENEID("sceneId", GameKey.SCENE),
    FPS("fps", GameKey.FPS),
    THREADTID("tid", GameKey.THREAD_TID);

    private final String label;
    private final GameKey gameKey;

    public GameKey getGameKey() {
        return gameKey;
    }

    // Label of the field whose game key matches the value, else the value itself as text
    public static String labelOf(int value) {
        for (PerfField perfField : PerfField.values()) {
            GameKey perfGameKey = perfField.getGameKey();
            // Constants without a game key are skipped.
            if (perfGameKey != null) {
                // The first match wins, so a key shared by two constants resolves to the earlier
                // one.
                if (perfGameKey.getKey() == value) {
                    return perfField.getLabel();
                }
            }
        }
        // An unmatched value such as 42 yields "42".
        return String.valueOf(value);
    }

    PerfField(String label, GameKey gameKey) {
        this.label = label;
        this.gameKey = gameKey;
    }

    public String getLabel() {
        return label;
    }
}
