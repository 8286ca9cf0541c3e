/*
 * Joins each map entry as key=value with '&' between entries, URL-encoding both sides as UTF-8 (a
 * space becomes '+'); a null value encodes as "", so {a: "x y", b: null} gives "a=x+y&b=", in the
 * map's own iteration order.
 */
package com.welbelor.mocaa;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds "k1=v1&k2=v2" with keys and values URL-encoded. A null or empty map gives "".
 */
public class QueryStringBuilder {

    public static String getQueryParameter(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // The '&' goes before every entry except the first, so the result never starts or
                // ends with a separator.
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
