// Stand-in for the Facebook SDK: AppEventsLogger. Each logged event is recorded in `logged` as
// "logEvent(name, {param=value, ...})" or "logPurchase(amount, currency, {param=value, ...})" and printed, so that a
// run or a test can see what reached Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppEventsLogger {
    /** Every event logged, in order. */
    public static final List<String> logged = Collections.synchronizedList(new ArrayList<String>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    private static void record(String event) {
        logged.add(event);
        System.out.println("Facebook " + event);
    }

    public void logEvent(String eventName) {
        record("logEvent(" + eventName + ")");
    }

    public void logEvent(String eventName, Bundle parameters) {
        record("logEvent(" + eventName + ", " + params(parameters) + ")");
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        record("logPurchase(" + purchaseAmount + ", " + currency + ", " + params(parameters) + ")");
    }

    private static Map<String, Object> params(Bundle parameters) {
        Map<String, Object> params = new TreeMap<String, Object>();
        for (String key : parameters.keySet()) {
            params.put(key, parameters.get(key));
        }
        return params;
    }
}
