package com.welbelor.mocaa;

/**
 * Token expiry times are absolute wall-clock milliseconds.
 */
class TimeUtil {

    static boolean isExpired(long expireAt) {
        return System.currentTimeMillis() >= expireAt;
    }

    /**
     * expiresIn is the server's expires_in, in seconds from now.
     */
    static long calcExpireAtTime(long expiresIn) {
        return System.currentTimeMillis() + expiresIn * 1000L;
    }
}
