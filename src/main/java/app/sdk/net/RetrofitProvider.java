/*
 * Builds a new Retrofit client on each call to create, with the host chosen from the server mode
 * and region in AppConfig settings. Each client runs AuthInterceptor. Outside live mode a body
 * logger is added after it, so the log shows the encoded request and the response before decoding.
 */
package app.sdk.net;

import app.sdk.common.util.AppConfig;

import com.welbelor.ams.common.constant.ServerMode;
import com.welbelor.ams.common.constant.ServerRegion;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class RetrofitProvider {
    public static Retrofit retrofit;

    public static Retrofit create() {
        AppConfig appConfig = AppConfig.getInstance();

        String http = "https";

        ServerMode mode = ServerMode.fromString((String) appConfig.settings.get("server_mode"));
        // Alpha adds a prefix, and any other mode, live included, adds none. Region KR adds kr-
        // and every other region adds global-, so alpha with KR gives a host starting alpha-kr-.
        String modePrefix = mode == ServerMode.ALPHA ? "alpha-" : "";
        ServerRegion serverRegion = ServerRegion.fromString((String) appConfig.settings.get("server_region"));
        String regionPrefix = serverRegion == ServerRegion.KR ? "kr-" : "global-";

        String baseUrl = http + "://" + modePrefix + regionPrefix + "api.vendor.example/";
        // The setting welbelor.server (e.g. http://127.0.0.1:8080) replaces scheme and host.
        if (System.getProperty("welbelor.server") != null) baseUrl = baseUrl.replaceFirst("^https://[^/]+", System.getProperty("welbelor.server"));

        OkHttpClient client;
        if (mode == ServerMode.LIVE) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new AuthInterceptor())
                    .build();
        } else {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            client = new OkHttpClient.Builder()
                    .addInterceptor(new AuthInterceptor())
                    .addInterceptor(logging)
                    .build();
        }

        // The static field is overwritten on each call; callers use the returned instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new StringConverterFactory())
                .client(client)
                .build();

        return retrofit;
    }
}
