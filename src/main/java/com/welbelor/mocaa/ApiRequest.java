package com.welbelor.mocaa;

/**
 * A request built by one of the request factories. Nothing is sent until request() runs.
 */
interface ApiRequest {
    void request();
}
