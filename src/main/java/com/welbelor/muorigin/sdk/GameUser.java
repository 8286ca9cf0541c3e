/*
 * Keeps one process-wide record of the signed-in game user: account number, logon flag, user id
 * and email. currentUser creates the record on its first call and returns that same object
 * afterwards.
 */
package com.welbelor.muorigin.sdk;

public class GameUser {
    private static GameUser sInstance = null;
    private int mGameAccountNo;
    private boolean mIsLogon = false;
    private String mUserId;
    private String mEmail;

    private GameUser() {
    }

    public int getGameAccountNo() {
        return this.mGameAccountNo;
    }

    public void setGameAccountNo(int gameAccountNo) {
        this.mGameAccountNo = gameAccountNo;
    }

    public boolean getIsLogon() {
        return this.mIsLogon;
    }

    public void setIsLogon(boolean islogon) {
        this.mIsLogon = islogon;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public static GameUser currentUser() {
        if(sInstance == null) {
            sInstance = new GameUser();
        }
        return sInstance;
    }

    /**
     * The next currentUser call then builds a fresh record with account 0, logon false and null id
     * and email; references taken earlier still point at the old object.
     */
    public static void releaseUser() {
        sInstance = null;
    }


}
