package app.sdk.net;

import com.welbelor.ams.api.model.OAuthToken;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface TokenApi {
    /**
     * The first map is form-encoded into the body. The second is added to the query string.
     */
    @FormUrlEncoded
    @POST("v1/oauth/token")
    Call<OAuthToken> requestToken(@FieldMap HashMap<String, Object> params, @QueryMap HashMap<String, Object> query);
}
