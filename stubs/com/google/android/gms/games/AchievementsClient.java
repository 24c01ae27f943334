// Stand-in for Play Games Services v2's AchievementsClient (com.google.android.gms.games; no registry serves play-services-games-v2).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    void unlock(String id);

    void increment(String id, int numSteps);

    Task<Intent> getAchievementsIntent();
}
