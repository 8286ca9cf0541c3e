/*
 * Holds the outcome of one purchase: product, transaction and payload identifiers, a result code
 * where 1 means success, any purchase JSON, an error object and a store-specific error code.
 * Callers can create it only through the static factories. Success factories set code 1 and store
 * error 0, error factories leave purchase data null, and resultFromStoreError* fix the code to
 * MocaaError.SDK_BILLING_STORE_ERROR while recording the store's own code. toJSON writes the
 * object under the kJSON_KEY_* names, and parseJsonForSuccessResult reads that layout back.
 */
package com.welbelor.mocaa.result;

import android.text.TextUtils;

import com.welbelor.mocaa.MocaaError;
import com.welbelor.mocaa.MocaaLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결재 후 나오는 결과값
 */
public class MocaaBillingResult {

    /**
     * The kJSON_KEY_* names are shared by toJSON and parseJsonForSuccessResult, so renaming one
     * changes both the written layout and what can be read back from earlier output.
     */
    public final static String kJSON_KEY_DEVELOPERPAYLOAD = "developer_payload";

    public final static String kJSON_KEY_ERROR_DESCRIPTION = "error_description";

    protected final static String kJSON_KEY_NAVER_INAPP_JSONTEXT = "jsontext";

    protected final static String kJSON_KEY_NAVER_INAPP_SIGNATURE = "signature";

    public final static String kJSON_KEY_PRODUCTID = "product_id";

    public final static String kJSON_KEY_PURCHASE_DATA = "purchase_data";

    public final static String kJSON_KEY_RESULT_CODE = "result_code";

    public final static String kJSON_KEY_STORE_DATA = "store_data";

    public final static String kJSON_KEY_STORE_ERROR_CODE = "store_error_code";

    public final static String kJSON_KEY_TRANSACTIONID = "transaction_id";

    /**
     * Identity fields, result code, purchase data and error are final and fixed at construction.
     * Price and store data are the only fields filled in later, through their setters.
     */
    private final Object mErrorObject;
    private final JSONObject mPurchaseData;

    private final String mProductId;
    private final String mTransactionId;
    private final int mStoreErrorCode;

    private final int mBillingResultCode;

    private String mDeveloperPayload;
    /**
     * Stays 0 until setPriceAmount is called, and neither toJSON nor toResultDescription writes
     * it, so it does not survive serialization.
     */
    private long mPriceAmount;
    private Object mStoreData;

    private MocaaBillingResult(String productId, String transactionId, String developerPayload, int resultCode, JSONObject purchaseData, Object errorObject, int storeErrorCode) {
        mProductId = productId;
        mTransactionId = transactionId;
        mDeveloperPayload = developerPayload;
        mBillingResultCode = resultCode;
        mPurchaseData = purchaseData;
        mErrorObject = errorObject;
        // A store error code of 0 means no store-side error; every factory except
        // resultFromStoreError passes 0.
        mStoreErrorCode = storeErrorCode;
    }

    public static MocaaBillingResult resultFromError(String productId, String transactionId, String developerPayload, int resultCode, Object errorObject) {
        // Generic failure: the result code is whatever SDK error the caller chose, with no
        // purchase data and no store error code.
        return new MocaaBillingResult(productId, transactionId, developerPayload, resultCode, null, errorObject, 0);
    }

    public static MocaaBillingResult resultFromErrorCode(String productId, String transactionId, String developerPayload, int resultCode) {
        return MocaaBillingResult.resultFromError(productId, transactionId, developerPayload, resultCode, null);
    }

    public static MocaaBillingResult resultFromStoreError(String productId, String transactionId, String developerPayload, int storeErrorCode, Object errorObject) {
        // The result code is forced to SDK_BILLING_STORE_ERROR so callers can branch on one value
        // and then read getStoreErrorCode for the store's reason.
        return new MocaaBillingResult(productId, transactionId, developerPayload, MocaaError.SDK_BILLING_STORE_ERROR, null, errorObject, storeErrorCode);
    }

    public static MocaaBillingResult resultFromStoreErrorCode(String productId, String transactionId, String developerPayload, int storeErrorCode) {
        return MocaaBillingResult.resultFromStoreError(productId, transactionId, developerPayload, storeErrorCode, null);
    }

    /**
     * 파라메터의 정보들로 성공된 결재 후 결과값 생성하기
     *
     * @param productId
     *            상품 아이디
     * @param transactionId
     *            트랜젝션 아이디
     * @param developerPayload
     *            개발자 페이로드
     * @param purchaseData
     *            구매 정보
     * @return 구매 후 결과값
     */
    public static MocaaBillingResult resultSuccessFromPruchaseData(String productId, String transactionId, String developerPayload, JSONObject purchaseData) {
        return new MocaaBillingResult(productId, transactionId, developerPayload, 1, purchaseData, null, 0);
    }

    /**
     * 파라메터의 정보들로 성공된 결재 후 결과값 생성하기
     *
     * @param productId
     *            상품 아이디
     * @param transactionId
     *            트랜젝션 아이디
     * @param developerPayload
     *            개발자 페이로드
     * @param purchaseDataText
     *            구매 정보
     * @return 구매 후 결과값
     */
    public static MocaaBillingResult resultSuccessFromPruchaseText(String productId, String transactionId, String developerPayload, String purchaseDataText) {
        MocaaBillingResult billingResult = null;
        JSONObject purchaseData = null;

        try {
            // A malformed purchase string does not throw; it yields an SDK_PARSE_ERROR result with
            // null purchase data and no error object, so the text itself is not kept.
            purchaseData = new JSONObject(purchaseDataText);
            billingResult = new MocaaBillingResult(productId, transactionId, developerPayload, 1, purchaseData, null, 0);
        } catch (JSONException e) {
            billingResult = new MocaaBillingResult(productId, transactionId, developerPayload, MocaaError.SDK_PARSE_ERROR, null, null, 0);
        }

        return billingResult;
    }

    public static MocaaBillingResult parseJsonForSuccessResult(String billingResultJSONText) {
        MocaaBillingResult billingResult = null;

        try {
            // Always builds a success result (code 1) from whatever identifiers are present,
            // without reading any result_code or error fields in the text. Absent strings become
            // "" through optString, and absent or non-object purchase_data and store_data become
            // null. Returns null only when the text is not valid JSON.
            JSONObject jsonResult = new JSONObject(billingResultJSONText);
            String productId = jsonResult.optString(kJSON_KEY_PRODUCTID);
            String transactionId = jsonResult.optString(kJSON_KEY_TRANSACTIONID);
            String developerPayload = jsonResult.optString(kJSON_KEY_DEVELOPERPAYLOAD);
            JSONObject purchaseData = jsonResult.optJSONObject(kJSON_KEY_PURCHASE_DATA);
            JSONObject storeData = jsonResult.optJSONObject(kJSON_KEY_STORE_DATA);

            billingResult = MocaaBillingResult.resultSuccessFromPruchaseData(productId, transactionId, developerPayload, purchaseData);
            billingResult.setStoreData(storeData);

        } catch (JSONException e) {
        }

        return billingResult;
    }

    private String toSafeString(String value) {
        // Keeps toJSON from writing a null value, since org.json drops a key whose value is null;
        // missing identifiers therefore appear as "".
        return (value == null) ? "" : value;
    }

    /**
     * 개발자 페이로드 반환하기
     *
     * @return 개발자 페이로드
     */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    /**
     * 구매 오류 세부내용 반환하기
     *
     * @return 오류 세부내용
     */
    public String getErrorDescription() {
        // An Exception contributes only its localized message, which can itself be null, whereas
        // toJSON and toResultDescription use toString and so include the exception class name.
        String errorDescription = "";
        if (null == mErrorObject) {
            errorDescription = "";
        } else if (mErrorObject instanceof Exception) {
            errorDescription = ((Exception) mErrorObject).getLocalizedMessage();
        } else {
            errorDescription = mErrorObject.toString();
        }

        return errorDescription;
    }

    /**
     * 상품 가격 반환하기.
     *
     * @return 상품 가격
     */
    public long getPriceAmount() {
        return mPriceAmount;
    }

    /**
     * 상품 아이디 반환하기
     *
     * @return 상품 아이디
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * 구매 정보 반환하기
     *
     * @return JSONObject 정보
     */
    public JSONObject getPurchaseData() {
        return mPurchaseData;
    }

    /**
     * 결과값 반환하기
     *
     * @return 결과값
     */
    public int getResultCode() {
        return mBillingResultCode;
    }

    /**
     * StoreData 반환값
     *
     * @return Object
     */
    public Object getStoreData() {
        return mStoreData;
    }

    /**
     * StoreError 코드 반환값
     *
     * @return 결과값
     */
    public int getStoreErrorCode() {
        return mStoreErrorCode;
    }

    /**
     * 트랜젝션 아이디 반환값
     *
     * @return 결과값
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * 성공 여부
     *
     * @return 결과값
     */
    public boolean isSuccess() {
        return (1 == mBillingResultCode);
    }

    /**
     * 가격 설정하기
     *
     * @param price 가격
     */
    public void setPriceAmount(long price) {
        mPriceAmount = price;
    }

    /**
     * StoreData 설정값
     *
     * @param storeData
     *            상점 정보
     */
    public void setStoreData(Object storeData) {
        mStoreData = storeData;

    }

    /**
     * 구매 후 결과값 JSONObject로 변환
     *
     * @return JSONObject 구매 후 결과값
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(kJSON_KEY_RESULT_CODE, mBillingResultCode);
            jsonObject.put(kJSON_KEY_STORE_ERROR_CODE, mStoreErrorCode);
            jsonObject.put(kJSON_KEY_PRODUCTID, toSafeString(mProductId));
            jsonObject.put(kJSON_KEY_TRANSACTIONID, toSafeString(mTransactionId));
            jsonObject.put(kJSON_KEY_DEVELOPERPAYLOAD, toSafeString(mDeveloperPayload));

            if (mPurchaseData != null) {
                jsonObject.put(kJSON_KEY_PURCHASE_DATA, mPurchaseData);
            } else {
                // JSONObject.NULL keeps the purchase_data key present with a JSON null value,
                // whereas a plain null would leave the key out.
                jsonObject.put(kJSON_KEY_PURCHASE_DATA, JSONObject.NULL);
            }

            if (mErrorObject != null) {
                jsonObject.put(kJSON_KEY_ERROR_DESCRIPTION, mErrorObject.toString());
            } else {
                jsonObject.put(kJSON_KEY_ERROR_DESCRIPTION, "");
            }

            // store_data is written as given; if it was never set, the value is null and the key
            // is left out, and parseJsonForSuccessResult then reads it back as null.
            jsonObject.put(kJSON_KEY_STORE_DATA, getStoreData());

        } catch (JSONException e) {
            // On failure the error is logged and null is returned; toString turns that null into
            // "{}".
            MocaaLog.logError(MocaaLog.Module.MocaaBilling.toString(), e.getLocalizedMessage());
            jsonObject = null;
        }

        return jsonObject;
    }

    /**
     * 결과값 반환하기
     *
     * @return 결과값
     */
    public String toResultDescription() {
        StringBuilder result = new StringBuilder();

        // Lines for empty fields are skipped. Example: resultFromStoreErrorCode("p1", null, null,
        // 7) gives the ResultCode line, "ProductId:p1" and "StoreErrorCode:7", with no
        // TransactionId, DeveloperPayload or Error lines.
        result.append(String.format("ResultCode:%d", mBillingResultCode));
        result.append("\n");

        if (!TextUtils.isEmpty(mProductId)) {
            result.append("ProductId:" + mProductId);
            result.append("\n");
        }

        if (!TextUtils.isEmpty(mTransactionId)) {
            result.append("TransactionId:" + mTransactionId);
            result.append("\n");
        }

        if (!TextUtils.isEmpty(mDeveloperPayload)) {
            result.append("DeveloperPayload:" + mDeveloperPayload);
            result.append("\n");
        }

        if (null != mErrorObject) {
            result.append(String.format("<Error>\n"));
            result.append(mErrorObject.toString());
            result.append("\n");
        }

        if (0 != mStoreErrorCode) {
            result.append(String.format("StoreErrorCode:%d", mStoreErrorCode));
            result.append("\n");
        }

        // Purchase data is printed indented by two spaces, and only for a success result.
        if (1 == mBillingResultCode) {
            // 성공인 경우
            if (null != mPurchaseData) {
                try {
                    result.append("<PurchaseData>\n");
                    result.append(mPurchaseData.toString(2));
                } catch (JSONException e) {
                    // nothing
                }
            }
        }

        return result.toString();
    }

    /**
     * 결과값 반환하기
     *
     * @return JSONObject의 결과값
     */
    @Override
    public String toString() {
        JSONObject jsonObject = toJSON();
        return (jsonObject != null) ? jsonObject.toString() : "{}";
    }

}
