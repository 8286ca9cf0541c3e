/*
 * Callback that receives the outcome of initialization as a ResultInit.
 */
package com.welbelor.ams.interfaces.listener;

import com.welbelor.ams.interfaces.model.ResultInit;

public interface OnInitListener {
    void onResult(ResultInit result);
}
