package com.welbelor.mocaa;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Opens the POST connections HttpRequester writes its body to. MAPI calls carry the service token,
 * the device UUID (the server derives the body key from both) and the body crypto mode.
 */
class ConnectionFactory {

    private static HttpURLConnection createConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        return connection;
    }

    static HttpURLConnection createConnectionForMAPIApi(String url, String accessToken) throws IOException {
        HttpURLConnection connection = createConnection(url);
        connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        connection.setRequestProperty("UUID", MocaaDevice.getCachedUUID());
        connection.setRequestProperty("Enc-Mode", "AESGCM");
        return connection;
    }

    static HttpURLConnection createConnectionNonAuthApi(String url) throws IOException {
        return createConnection(url);
    }

    /**
     * For a third-party API called with that party's own OAuth token.
     */
    static HttpURLConnection createConnectionForOAuthApi(String url, String token) throws IOException {
        HttpURLConnection connection = createConnection(url);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        return connection;
    }

    /**
     * For the service token request, whose body is form data.
     */
    static HttpURLConnection createConnectionForOAuth(String url) throws IOException {
        HttpURLConnection connection = createConnection(url);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return connection;
    }

    static String createUrlEncodeFormData(HashMap<String, String> parameters) {
        return QueryStringBuilder.getQueryParameter(parameters);
    }
}
