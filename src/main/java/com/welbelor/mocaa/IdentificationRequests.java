/*
 * Wraps the IdentificationTask constructor, returning a new task on each call.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

public class IdentificationRequests {

    public static IdentificationTask makeIdentificationRequest(Activity activity, MocaaListener.ApiListener listener) {
        return new IdentificationTask(activity, listener);
    }
}
