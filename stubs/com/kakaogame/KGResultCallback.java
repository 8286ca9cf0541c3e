/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGResultCallback (asynchronous result listener).
 */
package com.kakaogame;

public interface KGResultCallback<T> {
    void onResult(KGResult<T> result);
}
