/*
 * Callback with no arguments; the receiver gets no result object.
 */
package com.welbelor.ams.interfaces.listener;

public interface OnLoginListener {
    void onResult();
}
