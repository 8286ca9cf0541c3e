/*
 * Wraps each call of the API client. It makes sure a bearer token exists, replaces the request
 * body with its PayloadCodec encoding, adds Authorization, UUID and Enc-Mode headers, and decodes
 * the response body before returning it. A token cached in SharedPreferences is reused while it
 * has not expired. Otherwise a client-credentials token is fetched synchronously, cached with its
 * absolute expiry, and used. If no token comes back, the token endpoint's response is returned
 * instead of the real one.
 */
package app.sdk.net;

import app.sdk.common.util.AppConfig;
import app.sdk.common.util.Logger;
import app.sdk.common.util.PayloadCodec;
import app.sdk.common.util.PreferencesHolder;

import android.text.TextUtils;

import com.welbelor.ams.api.model.OAuthToken;
import com.welbelor.ams.common.constant.ServerMode;
import com.welbelor.ams.common.constant.ServerRegion;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AuthInterceptor implements Interceptor {

    /**
     * Token request fields, kept on the instance, so the three entries are overwritten on each
     * fetch rather than rebuilt.
     */
    public HashMap<String, Object> params = new HashMap<>();

    public final PreferencesHolder preferences = PreferencesHolder.getInstance();
    public final AppConfig config = AppConfig.getInstance();

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        RequestBody originalBody = originalRequest.body();

        Buffer buffer = new Buffer();
        // The original body is read whole into memory as UTF-8 text so it can be encoded.
        originalBody.writeTo(buffer);
        String payload = buffer.readUtf8();

        // Without stored preferences the token stays empty and the expiry stays 0, which forces a
        // token fetch.
        String accessToken = "";
        if (preferences.sharedPreferences != null)
            accessToken = preferences.sharedPreferences.getString("access_token", "");

        long expiresIn = 0;

        if (preferences.sharedPreferences != null)
            expiresIn = preferences.sharedPreferences.getLong("expires_in", 0);

        // expires_in is saved as an absolute epoch second (see the save below), so it is compared
        // with the current second.
        long currentTimeStamp = System.currentTimeMillis() / 1000L;

        // A token stays in use until more than 5 seconds past its stored expiry: with expires_in
        // 1000, second 1005 still uses it and second 1006 fetches a new one.
        boolean expired = currentTimeStamp - 5L - expiresIn > 0;

        if (!TextUtils.isEmpty(accessToken) && !expired) {

            // 요청 바디
            String encodePayload = PayloadCodec.encode(payload);
            // The encoded text becomes a text/plain body whatever the original content type was.
            RequestBody requestBody = RequestBody.create(
                    MediaType.parse("text/plain; charset=utf-8"),
                    encodePayload
            );

            // 요청 메세지
            Request.Builder builder = originalRequest.newBuilder();
            builder.addHeader("Authorization", "Bearer " + accessToken);
            builder.addHeader("UUID", config.getUuid());
            builder.addHeader("Enc-Mode", "AESGCM");

            // post forces POST, whatever method the original request used.
            Request newRequest = builder.post(requestBody).build();

            // 응답
            Response response = chain.proceed(newRequest);

            // 응답 바디
            String responseBody = decodeBody(response);

            // 암호화 된 내용 변환 적용
            ResponseBody newResponseBody = ResponseBody.create(
                    MediaType.parse("text/plain; charset=utf-8"),
                    responseBody
            );

            // Status and headers come from the server; only the body is swapped for its decoded
            // form.
            return response.newBuilder().body(newResponseBody).build();
        }


        // grant_type
        params.put("grant_type", "client_credentials");
        // client_id
        params.put("client_id", config.settings.get("client_id"));
        // client_secret
        params.put("client_secret", config.settings.get("client_secret"));

        // Server mode and region from settings pick the token host the same way RetrofitProvider
        // picks the API host, and the same system property can replace the scheme and host.
        AppConfig appConfig = AppConfig.getInstance();
        ServerMode serverMode = ServerMode.fromString((String) appConfig.settings.get("server_mode"));
        ServerRegion serverRegion = ServerRegion.fromString((String) appConfig.settings.get("server_region"));

        String authUrl = "https://" + (serverMode == ServerMode.ALPHA ? "alpha-" : "") + (serverRegion == ServerRegion.KR ? "kr-" : "global-") + "api.vendor.example/";
        if (System.getProperty("welbelor.server") != null) authUrl = authUrl.replaceFirst("^https://[^/]+", System.getProperty("welbelor.server"));

        OkHttpClient authClient;
        // Outside live mode, the token call logs full request and response bodies.
        if (serverMode == ServerMode.LIVE) {
            authClient = new OkHttpClient.Builder().build();
        } else {
            final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            authClient = new OkHttpClient.Builder().addInterceptor(logging).build();
        }

        // The token client overwrites RetrofitHolder.retrofit and parses OAuthToken with Gson.
        RetrofitHolder.retrofit = new Retrofit.Builder()
                .baseUrl(authUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(authClient)
                .build();

        TokenApi tokenApi = RetrofitHolder.retrofit.create(TokenApi.class);
        // The same map is passed twice, so its fields go into both the form body and the query
        // string.
        Call<OAuthToken> call = tokenApi.requestToken(params, params);

        // execute blocks the interceptor's thread until the token call finishes.
        retrofit2.Response<OAuthToken> tokenResponse = call.execute();

        String token = "";

        if (tokenResponse.isSuccessful()) {
            OAuthToken oAuthToken = tokenResponse.body();
            // Only a 200 reply yields a token; other 2xx codes are logged and fall through to the
            // empty-token return.
            if (tokenResponse.code() == 200) {
                // SharedPreferences 에 저장
                if (preferences.sharedPreferences != null)
                    preferences.sharedPreferences.edit().putString("access_token", oAuthToken.accessToken).commit();

                // The server's expiresIn is treated as a duration in seconds and stored as an
                // absolute epoch second: 3600 at second 1000000 stores 1003600.
                if (preferences.sharedPreferences != null)
                    preferences.sharedPreferences.edit().putLong("expires_in", oAuthToken.expiresIn + System.currentTimeMillis() / 1000L).commit();

                token = oAuthToken.accessToken;
            } else {
                Logger.log("b", "[" + AuthInterceptor.class.toString() + "] " + tokenResponse.code());
            }
        } else {
            Logger.log("b", "[" + AuthInterceptor.class.toString() + "] " + tokenResponse.code());
        }

        // If no token was obtained, the token endpoint's response (its error body, or an empty one) is
        // returned and the original request is never sent.
        if (TextUtils.isEmpty(token)) return tokenResponse.raw().newBuilder()
                .body(tokenResponse.isSuccessful() ? ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), "") : tokenResponse.errorBody()).build();

        // 요청 바디
        String encodePayload = PayloadCodec.encode(payload);
        // Same encoding and headers as the cached-token path, using the freshly fetched token.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("text/plain; charset=utf-8"),
                encodePayload
        );

        // 요청 메세지
        Request.Builder builder = originalRequest.newBuilder();
        builder.addHeader("Authorization", "Bearer " + token);
        builder.addHeader("UUID", config.getUuid());
        builder.addHeader("Enc-Mode", "AESGCM");

        Request newRequest = builder.post(requestBody).build();

        // 응답
        Response response = chain.proceed(newRequest);

        // 응답 바디
        String responseBody = decodeBody(response);

        // 암호화 된 내용 변환 적용
        ResponseBody newResponseBody = ResponseBody.create(
                MediaType.parse("text/plain; charset=utf-8"),
                responseBody
        );


        return response.newBuilder().body(newResponseBody).build();
    }

    /**
     * Reads the whole response body as UTF-8 and returns its PayloadCodec decoding; if reading
     * fails, the message is logged and an empty string is decoded.
     */
    public final String decodeBody(Response response) {
        String responseBody = "";
        try {
            BufferedSource responseBufferedSource = response.body().source();
            // Requesting Long.MAX_VALUE bytes buffers until the source is exhausted, so readUtf8
            // sees the full body.
            responseBufferedSource.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer responseBuffer = responseBufferedSource.buffer();
            responseBody = responseBuffer.readUtf8();
        } catch (Exception e) {
            Logger.log("b", e.getMessage());
        }

        return PayloadCodec.decode(responseBody);
    }
}
