/*
 * Static constructors for the product-query and unconsumed-items requests. Creating one sends
 * nothing; the caller starts it with request(), as ThirdPartyBillingProvider does.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class RequestFactory {

public static ProductQueryRequest makeProductQueryRequest(Activity activity,
                                                          MocaaListener.ApiListener listener) {
        return new ProductQueryRequest(activity, listener);
        }

public static UnconsumedItemsRequest makeGetUnconsumedListRequest(Activity activity,
                                                                  MocaaListener.ApiListener listener) {
        return new UnconsumedItemsRequest(activity, listener);
        }

        }
