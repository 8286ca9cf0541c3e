/*
 * Posts a maintenance query built from the service code, store type and client IP, and passes the
 * server's reply to the listener as a MocaaApiResult. sendRequest builds the body, opens a
 * connection with the current access token and sends it. Its callback either expires the token on
 * 401 or stores the reply in three fields, which deliverResult later turns into the result. No
 * local SDK state is changed, whatever the reply.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaApiResult;
import com.welbelor.mocaa.result.MocaaListener;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class MaintenanceRequestTask extends AbstractApiRequest {
  private Activity activity;
  /**
   * Must be non-null: deliverResult and the catch in sendRequest call it without checking; only
   * onHttpResult checks.
   */
  private MocaaListener.ApiListener listener;

  public MaintenanceRequestTask(Activity activity, MocaaListener.ApiListener listener) {
    this.activity = activity;
    this.listener = listener;
  }

  private String buildMaintenanceRequest() throws JSONException {
    ClientConfig config = MocaaSDK.getSdk().getConfig();
    String serviceCode = config.getServiceCode();
    String clientIp = MocaaDevice.getClientIp(activity);
    String storeTypeName = config.getStoreTypeName();

    JSONObject jsonParam = new JSONObject();
    jsonParam.put("service_code", JsonValueEncoder.encode(serviceCode));
    jsonParam.put("store_type", JsonValueEncoder.encode(storeTypeName));
    // params is an empty string, and unlike the logout body, no game account number is sent.
    jsonParam.put("params", "");
    jsonParam.put("client_ip", JsonValueEncoder.encode(clientIp));
    return jsonParam.toString();
  }

  @Override
  protected void onHttpResult(int responseCode, String body, Exception e) {
    if (listener != null) {
      listener.onResult(MocaaApiResult.resultFromHttpResult(responseCode, body, e));
    }
  }
  /**
   * Written by the request callback before the callback status is set, and read only by
   * deliverResult.
   */
  private int httpCode;
  private String responseBody;
  private Exception httpException;

  @Override
  protected void deliverResult() {
    // Every stored reply, error or not, is passed on just as resultFromHttpResult builds it, with
    // no checks on result or server codes.
    MocaaApiResult result = MocaaApiResult.resultFromHttpResult(httpCode, responseBody, httpException);
    listener.onResult(result);
  }
  @Override
  protected void sendRequest() {
    // Failures while building the URL, body or connection reach the listener as
    // SDK_INTERNAL_EXCEPTION instead of being thrown.
    try {
      String urlString = ApiEndpoints.getFullRestApiAddress(ApiEndpoints.ApiEndpoint.MAINTENANCE);
      String postParams = buildMaintenanceRequest();
      HttpURLConnection connection = ConnectionFactory.createConnectionForMAPIApi(urlString, getTokenManager().getAccessToken());
      HttpRequester requester = new HttpRequester();
      requester.request(connection, postParams, new HttpRequester.ResponseCallback() {
        @Override
        public void onRequestResult(int responseCode, String response, Exception e) {
          // A 401 expires the token and returns to the access-token step; anything else is stored
          // for deliverResult.
          if (401 == responseCode) {
            getTokenManager().expiredAccessToken();
            changeStatus(RequestStatus.STATUS_NEED_ACCESSTOKEN);
          } else {
            httpCode = responseCode;
            responseBody = response;
            httpException = e;
            changeStatus(RequestStatus.STATUS_CALLBACK);
          }
        }
      });
    } catch (Exception e) {
      listener.onResult(MocaaApiResult.resultFromError(MocaaError.SDK_INTERNAL_EXCEPTION, e));
    }
  }

}
