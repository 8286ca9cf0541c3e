// Stand-in for the LINE SDK: LineApiResponse, the answer of a LINE API call.
package com.linecorp.linesdk;

public class LineApiResponse<R> {
    private final R responseData;
    private final boolean success;

    private LineApiResponse(R responseData, boolean success) {
        this.responseData = responseData;
        this.success = success;
    }

    public static <R> LineApiResponse<R> createAsSuccess(R responseData) {
        return new LineApiResponse<R>(responseData, true);
    }

    /**
     * Takes no response code or error here, while the LINE SDK's createAsError takes both.
     */
    public static <R> LineApiResponse<R> createAsError() {
        return new LineApiResponse<R>(null, false);
    }

    public boolean isSuccess() {
        return success;
    }

    public R getResponseData() {
        return responseData;
    }
}
