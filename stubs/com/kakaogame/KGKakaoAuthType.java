/*
 * Stand-in for the Kakao game SDK's com.kakaogame.KGKakaoAuthType (how a Kakao login is done).
 */
package com.kakaogame;

public enum KGKakaoAuthType {
    KakaoTalk
}
