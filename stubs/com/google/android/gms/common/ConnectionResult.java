// Stand-in for Google Play services base: ConnectionResult (only the SUCCESS status is used).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
