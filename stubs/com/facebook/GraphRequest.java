// Stand-in for the Facebook SDK: GraphRequest. The stand-in Graph knows the signed-in test
// user: "me" answers id, name and email (or the "fields" asked for), "me/ids_for_business" lists
// the user's id; a missing or expired token gives error 190, any other path error 2500.
// Callbacks run on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
    }

    public void executeAsync() {
        final GraphResponse response = answer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (path.equals("me")) {
                JSONObject user = new JSONObject();
                user.put("id", accessToken.getUserId());
                user.put("name", "Test User");
                user.put("email", "test.user@example.com");
                String fields = parameters.getString("fields");
                if (fields == null) {
                    return new GraphResponse(user, null);
                }
                JSONObject picked = new JSONObject();
                for (String field : fields.split(",")) {
                    picked.putOpt(field.trim(), user.opt(field.trim()));
                }
                return new GraphResponse(picked, null);
            }
            if (path.equals("me/ids_for_business")) {
                JSONObject id = new JSONObject().put("id", accessToken.getUserId());
                return new GraphResponse(new JSONObject().put("data", new JSONArray().put(id)), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(null, new FacebookRequestError(2500, "Unknown path components: /" + path));
    }
}
