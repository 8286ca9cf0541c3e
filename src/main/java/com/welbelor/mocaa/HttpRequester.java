package com.welbelor.mocaa;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * One instance carries the state of one request: callback, code, body and exception are instance
 * fields. Starting a second request on the same instance before the first finishes overwrites
 * them.
 */
public class HttpRequester {

    /**
     * http request 설정정보중에 Body의 encrypt 를 사용하지 않을지를 나타내는 변수
     */
    private boolean ignoreBodyCrypto = false;

    /**
     * http response 완료 callback
     */
    private ResponseCallback callback;

    /**
     * Written on the AsyncTask worker thread and read in onPostExecute on the main thread.
     */
    private int responseCode;

    private String responseBody;

    private Exception exception;

    private final static String TAG = MocaaLog.Module.MocaaAPI.toString();

    /**
     * request body 의 encrypt를 사용안할지 여부를 셋팅한다.
     *
     * @param ignoreBodyCrypto Body의 Encrypt 생략 여부
     */
    public void setIgnoreBodyCrypto(boolean ignoreBodyCrypto) {
        this.ignoreBodyCrypto = ignoreBodyCrypto;
    }

    /**
     * request body 의 encrypt 사용안할지 여부를 리턴한다.
     *
     * @return Body의 Encrypt 생략 여부
     */
    public boolean getIgnoreBodyCrypto() {
        return this.ignoreBodyCrypto;
    }


    /**
     * http REST request. callback 함수를 인자값으로 갖는다.
     * <p>
     * 주어진 리퀘스트를 이용하여 네트워크 요청 후에 결과를 콜백 함수에 전달한다.
     * 주어진 http connection 으로 async 방식으로 네트워크 요청을 실행한다.
     *
     * @param connection
     * @param body
     * @param callback
     */
    public void request(final HttpURLConnection connection, final String body, ResponseCallback callback) {
        // Stored before the task starts so that notifyResult can reach it from onPostExecute. An
        // exception left by an earlier request on this instance is cleared.
        this.callback = callback;
        this.exception = null;

        try {
            // 네트워크 request, response 를 async 방식으로 처리하고 완료 Callback 을 호출한다.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String responseBody = null;
                    try {
                        // Logs the plain body before encryption, together with every request
                        // header.
                        logRequest(connection, body);    // debug
                        // getOutputStream needs a connection that allows output. If it throws, the
                        // failure lands in exception like any other.
                        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                        byte[] bodyBytes = encryptBody(body);
                        out.write(bodyBytes);
                        out.flush();

                        // The code is read before getInputStream because getInputStream throws for
                        // codes of 400 and above. The catch reads the code again, so a 401 still
                        // reaches the callback, with a null body.
                        responseCode = connection.getResponseCode();
                        InputStream is = connection.getInputStream();
                        InputStreamReader isr = new InputStreamReader(is);
                        BufferedReader reader = new BufferedReader(isr);

                        StringBuilder result = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so "ab\ncd" becomes "abcd" before
                        // decryption.
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        responseBody = result.toString();
                        // If decryption throws, the local body already holds the raw joined text.
                        // That text is returned together with the exception.
                        responseBody = decryptBody(responseBody);

                        out.close();
                        is.close();
                        isr.close();
                        reader.close();
                    } catch (Exception e) {
                        // Any failure is kept in exception. The body stays null unless reading
                        // finished.
                        exception = e;
                        try {
                            responseCode = connection.getResponseCode();
                        } catch (Exception ignore) {
                        }
                        connection.disconnect();
                    }
                    // This value becomes the argument of onPostExecute on the main thread.
                    return responseBody;    // for onPostExecute(String result)
                }

                @Override
                protected void onPostExecute(String s) {
                    logResponse(s);        // debug
                    // Overwrites the field with the returned value, so the callback gets the same
                    // body that was logged.
                    responseBody = s;
                    notifyResult();
                }
            }.execute();
        } catch (Exception e) {
            // If execute itself throws, the exception is only stored and the callback is never
            // called.
            exception = e;
        }
    }

    /**
     * api response 를 콜백으로 전달 한다.
     */
    private void notifyResult() {
        // Runs on the main thread. responseCode stays 0 when neither getResponseCode call produced
        // a code.
        callback.onRequestResult(responseCode, responseBody, exception);
    }

    /**
     * request 의 필요정보를 로그에 기록한다.
     * <ul>
     * <li>ServerAddress : request url
     * <li>HttpMethod    : http method
     * <li>HttpProperty  : http requst 에 설정되어 있는 property(http header) 목록
     * <li>SendData      : request body
     * </ul>
     *
     * @param connection
     * @param body
     */
    private void logRequest(HttpURLConnection connection, String body) {
        final String reqUrl = connection.getURL().toString();
        final String reqMethod = connection.getRequestMethod();

        Map<String, String> logMap = new HashMap<String, String>() {{
            put("ServerAddress", reqUrl);
            put("HttpMethod", reqMethod);
        }};

        Map<String, List<String>> property = connection.getRequestProperties();
        for (String key : property.keySet()) {
            // Multiple values of one header are joined with commas, e.g. two values a and b log as
            // "a,b".
            logMap.put("HttpProperty[" + key + "]", TextUtils.join(",", property.get(key)));
        }

        logMap.put(">>>>>>>>>>>>>>>>>>>> SendData", body);
        MocaaLog.logDebug(TAG, logMap);
    }

    /**
     * request 수신 데이터을 로그에 기록한다.
     *
     * @param s response
     */
    private void logResponse(String s) {
        Map<String, String> logMap = new HashMap<>();
        if (s != null)
            logMap.put(">>>>>>>>>>>>>>>>>>>> ReceivedData", s);
        else
            logMap.put(">>>>>>>>>>>>>>>>>>>> ReceivedData", "null");

        MocaaLog.logDebug(TAG, logMap);
    }


    /**
     * request body 를 encrypt 한다.
     *
     * @param body
     * @return encrypted byte array
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    private byte[] encryptBody(String body) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        byte[] resultBytes;
        Map<String, String> logMap = new HashMap<>();

        // decryptBody checks the same flag, so the request and the response are either both
        // encrypted or both plain.
        if (getIgnoreBodyCrypto()) {
            MocaaLog.logDebug(TAG, "Ignored Body Encrypt");
            // UTF-8 is named explicitly so the bytes don't depend on the platform default charset.
            resultBytes = body.getBytes("utf-8");
        } else {
            MocaaLog.logDebug(TAG, "Encrypt HttpBody");
            String encryptBody = CryptoUtil.encryptPayload(body);
            resultBytes = encryptBody.getBytes("utf-8");
        }

        return resultBytes;
    }

    /**
     * response body 를 decrypt 한다.
     *
     * @param body
     * @return decrypted string
     * @throws KeyException
     * @throws InvalidAlgorithmParameterException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws GeneralSecurityException
     * @throws IOException
     */
    private String decryptBody(String body) throws KeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException, GeneralSecurityException, IOException {
        String resultBody = null;

        if (getIgnoreBodyCrypto()) {
            MocaaLog.logDebug(TAG, "Ignored Body Decrypt");
            resultBody = body;

        } else {
            MocaaLog.logDebug(TAG, "Decrypt HttpBody");
            resultBody = CryptoUtil.decryptPayload(body);
        }

        return resultBody;
    }

    /**
     * http REST response receive callback
     * REST 를 이용하여 서버에 요청한 후에 http response 를 수신하기 위한 callback interface
     */
    public interface ResponseCallback {
        /**
         * 요청한 http request의 커넥션 실행 완료 후 콜백 함수
         *
         * @param statusCode  response code
         * @param responseBody response body
         * @param exception   loading 중 발생한 예외
         */
        void onRequestResult(int statusCode, String responseBody, Exception exception);
    }
}
