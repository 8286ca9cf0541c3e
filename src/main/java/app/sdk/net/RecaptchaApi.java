/*
 * Retrofit endpoints relative to the base URL that RetrofitProvider builds; each posts a JSON
 * string body and returns the raw reply text.
 */
package app.sdk.net;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RecaptchaApi {
    @POST("v1/recaptcha/log") Call<String> logRecaptcha(@Body String jsonBody);
    @POST("v1/recaptcha/check-show") Call<String> checkShow(@Body String jsonBody);
    @POST("v1/recaptcha/verify") Call<String> verifyRecaptcha(@Body String jsonBody);
    @POST("v1/common/init") Call<String> initCommon(@Body String jsonBody);
}
