// Stand-in for Play Games Services v2's PlayGames (com.google.android.gms.games; no registry serves play-services-games-v2). Google's
// sign-in service is not rebuilt: no player is ever signed in, signIn answers canceled, and the
// calls that need a player fail with SIGN_IN_REQUIRED. Before PlayGamesSdk.initialize every
// client throws IllegalStateException, as the SDK does.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayGames {
    private static void check() {
        if (!PlayGamesSdk.sInitialized) {
            throw new IllegalStateException("PlayGamesSdk.initialize() was not called");
        }
    }

    private static <T> Task<T> signInRequired() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        check();
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return Tasks.forResult(new AuthenticationResult(false));
            }

            @Override
            public Task<AuthenticationResult> signIn() {
                return Tasks.forCanceled();
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                return signInRequired();
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        check();
        return PlayGames::signInRequired;
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        check();
        return new AchievementsClient() {
            @Override
            public void unlock(String id) {
            }

            @Override
            public void increment(String id, int numSteps) {
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                return signInRequired();
            }
        };
    }
}
