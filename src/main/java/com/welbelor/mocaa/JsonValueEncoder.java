package com.welbelor.mocaa;

import org.json.JSONObject;

/**
 * Turns a value into one JSONObject.put keeps: null becomes JSONObject.NULL, so the key is sent
 * as null instead of being dropped.
 */
class JsonValueEncoder {

    static Object encode(String value) {
        return value == null ? JSONObject.NULL : value;
    }

    static Object toJsonValue(String value) {
        return encode(value);
    }
}
