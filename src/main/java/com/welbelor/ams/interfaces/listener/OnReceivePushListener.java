/*
 * Callback that receives a push outcome as a ResultReceivePush.
 */
package com.welbelor.ams.interfaces.listener;

import com.welbelor.ams.interfaces.model.ResultReceivePush;

public interface OnReceivePushListener {
    void onResult(ResultReceivePush result);
}
