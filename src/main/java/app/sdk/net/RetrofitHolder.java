/*
 * Static slot for the Retrofit client that AuthInterceptor builds for token requests.
 */
package app.sdk.net;

import retrofit2.Retrofit;

public class RetrofitHolder {
    public static Retrofit retrofit;
}
