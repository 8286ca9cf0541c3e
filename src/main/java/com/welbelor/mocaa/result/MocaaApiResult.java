package com.welbelor.mocaa.result;

import com.welbelor.mocaa.MocaaError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MocaaApi를 커스텀하여 실행 후 Api의 결과값을 반환하는 목적
 */
public class MocaaApiResult {

    private int mApiResultCode;
    private JSONObject mServerResponse;
    private Object mErrorObject;

    public MocaaApiResult(int resultCode, JSONObject jsonObject, Object errorObject) {
        mApiResultCode = resultCode;
        mServerResponse = jsonObject;
        mErrorObject = errorObject;
    }

    /**
     * 결과값
     *
     * @param resultCode
     *            결과 구분 코드
     * @param errorObject
     *            결과 값의 Object
     * @return Mocaa API Result
     */
    public static MocaaApiResult resultFromError(int resultCode, Object errorObject) {
        return new MocaaApiResult(resultCode, null, errorObject);
    }

    /**
     * 결과값
     *
     * @param resultCode
     *            결과 구분 코드
     * @return Mocaa API Result
     */
    public static MocaaApiResult resultFromErrorCode(int resultCode) {
        return MocaaApiResult.resultFromError(resultCode, null);
    }

    /**
     * 결과값
     *
     * @param statusCode
     *            HttpStatus 코드
     * @param responseString
     *            Http 응답 문자열
     * @return Mocaa API Result
     */
    public static MocaaApiResult resultFromHttpResult(int statusCode, String responseString, Exception e) {
        // Checks run in a fixed order. A transport exception wins over the status code, and only
        // an exact 200 reaches JSON parsing, so 201 or 204 count as failures. Codes are 100105 for
        // an exception, 100102 for a bad status, 100104 for an unparseable body, 100103 for any
        // other parse failure and 1 for success.
        MocaaApiResult apiResult = null;

        if (e != null) {
            apiResult = new MocaaApiResult(MocaaError.SDK_NETWORK_ERROR, null, e);
        } else if (200 != statusCode) {
            // The status is boxed as the error object, so getErrorDescription returns its digits,
            // for example "404".
            apiResult = new MocaaApiResult(MocaaError.SDK_INVALID_HTTPSTATUS, null, statusCode);
        } else {
            try {
                JSONObject jsonResult = new JSONObject(responseString);
                apiResult = new MocaaApiResult(1, jsonResult, null);
            } catch (JSONException e1) {
                // The raw body is kept as the error object so its text can still be inspected.
                apiResult = new MocaaApiResult(MocaaError.SDK_PARSE_ERROR, null, responseString);
            } catch (Exception e1) {
                apiResult = new MocaaApiResult(MocaaError.SDK_INTERNAL_EXCEPTION, null, e1);
            }
        }

        return apiResult;
    }

    /**
     * 결과값의 Description을 반환한다.
     *
     * @return Description String 값
     */
    public String getErrorDescription() {
        String errorDescription = "";
        if( null == mErrorObject ) {
            errorDescription = "";
        }
        else if (mErrorObject instanceof Exception) {
            // This may be null when the exception carries no message, unlike the empty string used
            // when there is no error object.
            errorDescription = ((Exception) mErrorObject).getLocalizedMessage();
        }
        else {
            errorDescription = mErrorObject.toString();
        }

        return errorDescription;
    }

    /**
     * 서버로 부터 온 응답값.
     *
     * @return JSONObject 값
     */
    public JSONObject getResponse() {
        return mServerResponse;
    }

    /**
     * 결과값
     *
     * @return 결과 값.
     */
    public int getResultCode() {
        return mApiResultCode;
    }

    /**
     * 서버 응답값
     *
     * @return 서버 응답값
     */
    public int getServerReturnCode() {
        // 0 stands for no response, a missing "return_code" or a non-numeric one, so it cannot
        // tell those cases apart.
        if(mServerResponse != null)
            return mServerResponse.optInt("return_code");
        else
            return 0;
    }

    /**
     * 성공여부
     *
     * @return 성공 여부
     */
    public boolean isSuccess() {
        return (1 == mApiResultCode);
    }

    /**
     * Response Object 설정하기
     *
     * @param response Response 값
     */
    public void setResponse(JSONObject response) {
        mServerResponse = response;
    }

    /**
     * Mocaa API Result 정보를 제이슨으로 변환
     *
     * @return JSONObject Mocaa API Result 정보
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("ResultCode", mApiResultCode);

            if (mServerResponse != null) {
                jsonObject.put("Response", mServerResponse);
            } else {
                // An empty string, not JSON null, keeps the "Response" key present.
                jsonObject.put("Response", "");
            }

            if (mErrorObject != null) {
                // This uses toString, so for an exception the text includes its class name, unlike
                // getErrorDescription.
                jsonObject.put("ErrorDescription", mErrorObject.toString());
            } else {
                jsonObject.put("ErrorDescription", "");
            }
        } catch (JSONException e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * Mocaa API Result 정보를 String으로 반환
     *
     * @return String API Result 정보
     */
    public String toResultDescription() {
        StringBuilder result = new StringBuilder();

        result.append(String.format("ResultCode:%d", mApiResultCode));
        result.append("\n");

        // The response is printed only for code 1, while the error object is printed whenever
        // present.
        if (1 == mApiResultCode) {
            // 성공인 경우
            if (null != mServerResponse) {
                result.append(String.format("<Response>\n"));
                try {
                    result.append(mServerResponse.toString(2));
                } catch (JSONException e) {
                    // nothing
                }
                result.append("\n");
            }
        }

        if (null != mErrorObject) {
            result.append(String.format("<Error>\n"));
            result.append(mErrorObject.toString());
        }

        return result.toString();
    }

    /**
     * Mocaa API Result 정보를 String으로 변환
     *
     * @return String Mocaa API Result 정보
     */
    @Override
    public String toString() {
        JSONObject jsonObject = toJSON();
        return (jsonObject != null) ? jsonObject.toString() : "{}";
    }
}
