// Stand-in for Google Play services auth: GoogleAuthUtil.getToken, an OAuth token for a
// signed-in account and scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.io.IOException;

public class GoogleAuthUtil {
    public static String getToken(Context context, Account account, String scope) throws IOException {
        if (account == null) {
            throw new IOException("no account");
        }
        return "standin-google-token-" + Integer.toHexString((account.name + scope).hashCode());
    }
}
