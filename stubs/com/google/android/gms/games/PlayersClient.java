// Stand-in for Google Play Games services: PlayersClient. The player id is derived from the
// signed-in Google account.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<String> getCurrentPlayerId() {
        if (account == null) {
            return Task.forException(new ApiException(4, "sign-in required"));
        }
        return Task.forResult("g" + account.getId());
    }
}
