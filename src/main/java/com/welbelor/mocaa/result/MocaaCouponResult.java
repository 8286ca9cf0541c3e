/*
 * Wraps the outcome of a coupon request: a result code and error object passed to the MocaaResult
 * superclass, plus the server's coupon JSON. The factories set code 1 for a JSON response,
 * SDK_INTERNAL_ERROR for an exception, or a caller-given code with nothing else.
 */
package com.welbelor.mocaa.result;

import com.welbelor.mocaa.MocaaError;

import org.json.JSONException;
import org.json.JSONObject;

public class MocaaCouponResult extends MocaaResult {

    private final JSONObject mCouponResultJson;

    protected MocaaCouponResult(int resultCode, Object errorObject, JSONObject couponResultJson) {
        super(resultCode, errorObject);

        mCouponResultJson = couponResultJson;
    }

    /**
     * 쿠폰에 대한 결과값 반환하기
     *
     * @param resultCode
     *            결과 코드
     * @return Mocaa Coupon Result
     */
    public static MocaaCouponResult resultFromErrorCode(int resultCode) {
        return new MocaaCouponResult(resultCode, null, null);
    }

    /**
     * 쿠폰에 대한 결과값 반환하기
     *
     * @param exception
     *            Exception 값
     * @return Mocaa Coupon Result
     */
    public static MocaaCouponResult resultFromException(Exception exception) {
        // The exception is kept as the error object, and toResultDescription shows it through its
        // toString.
        return new MocaaCouponResult(MocaaError.SDK_INTERNAL_ERROR, exception, null);
    }

    /**
     * 쿠폰에 대한 결과값 반환하기
     *
     * @param couponResultJson
     *            쿠폰 결과 JSONObject
     * @return Mocaa Coupon Result
     */
    public static MocaaCouponResult resultFromJSONObject(JSONObject couponResultJson) {
        return new MocaaCouponResult(1, null, couponResultJson);
    }

    /**
     * 응답 정보 반환하기
     *
     * @return JSONObject 쿠폰 결과 정보
     */
    public JSONObject getResponse() {
        return mCouponResultJson;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("ResultCode", getResultCode());
            jsonObject.put("ErrorDescription", getErrorDescription());
            // When there is no coupon JSON, org.json drops the null value, so Response is missing
            // from the output rather than present as null.
            jsonObject.put("Response", mCouponResultJson);
        } catch (JSONException e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    public String toResultDescription() {
        StringBuilder result = new StringBuilder();

        result.append(String.format("ResultCode:%d", mResultCode));
        result.append("\n");

        if (null != mErrorObject) {
            result.append(String.format("<Error>\n"));
            result.append(mErrorObject.toString());
        }
        // This newline is appended even without an error, so the Response section always starts on
        // its own line. The response is printed without indentation, unlike the billing summary.
        result.append("\n");

        if (null != mCouponResultJson) {
            result.append(String.format("<Response>\n"));
            result.append(mCouponResultJson.toString());
        }

        return result.toString();

    }

    @Override
    public String toString() {
        // toJSON returns null only if building the JSON fails, and "{}" is printed in that case.
        JSONObject jsonObject = toJSON();
        return (jsonObject != null) ? jsonObject.toString() : "{}";
    }
}
