/*
 * Asks the Mocaa API whether a game account exists for a partner user on this service and passes
 * the answer to an ApiListener. sendRequest posts the service code, partner code and user id,
 * uuid, os type and client IP. A 401 expires the access token and sets STATUS_NEED_ACCESSTOKEN;
 * any other response is kept in the fields and STATUS_CALLBACK is set, after which deliverResult
 * turns those fields into a result.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 해당 서비스의 게임 계정 유무를 요청한다.
 */
class CheckGameAccountRequest extends AbstractApiRequest {
	private Activity activity;
	private MocaaListener.ApiListener listener;
	private String partnerCode;
	private String partnerUserId;
    private String uuid;
    private String osType;
    private int responseCode;
    private String responseBody;
    private Exception responseError;

    /**
     * 게임 계정 체크 요청에 필요한 Activity, 스토어 정보, 게임 계정의 Partner User Id 를 설정한다.
     *
     * @param context Context context
     * @param partnerCode partner code
     * @param partnerUserId partner user id
     * @param uuid uuid
     * @param osType os type
     * @param listener the listener
     */
    public CheckGameAccountRequest(Activity context, String partnerCode, String partnerUserId, String uuid, String osType, MocaaListener.ApiListener listener) {
        super();
        this.activity = context;
        this.listener = listener;
        this.partnerCode = partnerCode;
        this.partnerUserId = partnerUserId;
        this.uuid = uuid;
        this.osType = osType;
    }

    /**
     * partnerCode, partnerUserId, uuid and osType are put as passed, without JsonValueEncoder.
     * org.json's put drops a key whose value is null, so a null argument leaves that key out of
     * the body.
     */
    private String buildRequestBody() throws JSONException {

        String serviceCode = MocaaSDK.getSdk().getConfig().getServiceCode();
		String clientIp = MocaaDevice.getClientIp(activity);

        JSONObject root = new JSONObject();
		root.put("service_code", JsonValueEncoder.toJsonValue(serviceCode));
        root.put("partner_code", partnerCode);
        root.put("partner_user_id", partnerUserId);
        root.put("uuid", uuid);
        root.put("os_type", osType);
        root.put("client_ip", JsonValueEncoder.toJsonValue(clientIp));
        return root.toString();
    }

    /**
     * Maps the raw HTTP outcome to a result for the listener and does nothing when no listener is
     * set.
     */
    @Override
    protected void onHttpResult(int responseCode, String responseBody, Exception returnException) {
        if (listener != null) {
            MocaaApiResult result = MocaaApiResult.resultFromHttpResult(responseCode, responseBody, returnException);
            listener.onResult(result);
        }
	}

	@Override
    protected void deliverResult() {

        MocaaApiResult result = MocaaApiResult.resultFromHttpResult(responseCode, responseBody, responseError);

    	// Success and failure both hand the same result to the listener, so the receiver reads the
    	// result and server return codes itself to tell them apart.
    	if (result.getResultCode() == 1 && result.getServerReturnCode() == 1 ) {
        	result.getResponse();

        	listener.onResult(result);
        } else {
        	listener.onResult(result);
        }
    }

	@Override
	protected void sendRequest() {
		try {
			// A JSONException from the body or a failure creating the connection is caught below
			// and reported as SDK_INTERNAL_EXCEPTION.
			String url = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.CHECK_EXIST_GAMEACCOUNT);
		    String requestBody = buildRequestBody();

            HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(url, getTokenManager().getAccessToken());
            HttpRequester requester = new HttpRequester();
            requester.request(connection, requestBody, new HttpRequester.ResponseCallback() {
                @Override
                public void onRequestResult(int responseCode, String responseBody, Exception e) {
                    // On 401 the response is discarded and no listener call happens for it; the
                    // request returns to STATUS_NEED_ACCESSTOKEN.
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == responseCode) {
                        getTokenManager().expiredAccessToken();
                        changeStatus(AbstractApiRequest.RequestStatus.STATUS_NEED_ACCESSTOKEN);
                    } else {
                        // These fields must be written before STATUS_CALLBACK, since
                        // deliverResult builds its result from them.
                        CheckGameAccountRequest.this.responseCode = responseCode;
                        CheckGameAccountRequest.this.responseBody = responseBody;
                        CheckGameAccountRequest.this.responseError = e;
                        changeStatus(AbstractApiRequest.RequestStatus.STATUS_CALLBACK);
                    }
                }
            });

		} catch (Exception e) {
			listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
		}
    }
}
