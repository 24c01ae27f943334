// Stand-in for Play Games Services v2's Player (com.google.android.gms.games; no registry serves play-services-games-v2).
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();

    String getDisplayName();
}
