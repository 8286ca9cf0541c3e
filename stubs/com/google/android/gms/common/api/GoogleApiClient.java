// Stand-in for Google Play services base: GoogleApiClient, used only as a type.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
