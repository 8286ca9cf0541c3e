/*
 * Base for login providers. Subclasses supply the token, partner code, login, logout, status
 * update and disconnect. This class stores the signed-in user's identity, auth type, status and
 * load settings behind protected setters, so only the provider itself changes them. The lifecycle
 * hooks, setupParams and initialize do nothing here, and every can* check returns true, so a
 * subclass overrides only what it needs. release wipes the identity fields through clearUserInfo.
 * checkInstallApps reports whether any package handed in through setAppList is installed on the
 * device.
 */
package com.welbelor.mocaa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welbelor.mocaa.client.LoginProviderType;
import com.welbelor.mocaa.result.MocaaListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AuthProvider {

    public static String TAG = MocaaLog.Module.MocaaAuth.toString();
    private LoginProviderType mAuthType = LoginProviderType.NULL;
    private AuthStatus mStatus = AuthStatus.None;
    private String mUserId = null;
    private String mEmail = null;
    private String mDisplayName = null;
    private String mServiceUserId = null;
    private boolean mPersistLogin = false;
    private int mLoadAccountNo = 0;
    private String mLoadPinId = "";


    public abstract String getToken(final Context context);

    public abstract String getPartnerCode();

    public abstract void login(final Activity activity, final MocaaListener.LoginResultListener listener);

    public abstract void logout(final Activity activity, final MocaaListener.LogoutResultListener listener);

    public abstract void updateStatus(final Activity activity);

    public abstract void disconnect(final Activity activity, final MocaaListener.DisconnectResultListener listener);

    /**
     * These capability checks default to true; a subclass returns false to mark an operation it
     * does not support.
     */
    public boolean canDisconnect() {
        return true;
    }

    public boolean canRefresh() {
        return true;
    }

    public boolean canLogin() {
        return true;
    }

    public boolean canLogout() {
        return true;
    }

    /**
     * Package names to look for on the device. The list is empty by default, which makes
     * checkInstallApps report None.
     */
    private List<String> mInstallApps = new ArrayList<String>();
    public enum InstallStatus
    {
        None,
        Install,
        Non_Install;
    }
    /**
     * Returns None when no packages were registered, Install as soon as one registered package
     * appears in the installed list, and Non_Install otherwise. For example, with ["a", "b"]
     * registered and only "b" installed, the loop checks "a", misses, then finds "b" and returns
     * Install.
     */
    public InstallStatus checkInstallApps(Activity activity)
    {
        if(mInstallApps.size() >= 1)
        {
            List<String> installPackages = MocaaUtils.getInstalledPackages(activity);

            for(String item : mInstallApps)
            {
                if(installPackages.contains(item)){
                    return InstallStatus.Install;
                }
            }
            return InstallStatus.Non_Install;
        }
        return  InstallStatus.None;
    }

    public void setupParams(JSONObject appParams) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int responseCode, Intent intent) {
    }

    public void initialize(Activity activity) {
    }

    /**
     * Only the four identity fields are reset; status, auth type, persist-login and the load
     * account and pin values keep their current values.
     */
    public void release() {
        clearUserInfo();
    }

    public String getUserId() {
        return mUserId;
    }

    protected void setUserId(String val) {
        mUserId = val;
    }

    /**
     * Unlike the other identity getters, a missing email comes back as an empty string rather than
     * null.
     */
    public String getEmail() {
        if (mEmail == null) {
            return "";
        }
        return mEmail;
    }

    protected void setEmail(String val) {
        mEmail = val;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    protected void setDisplayName(String val) {
        mDisplayName = val;
    }

    public String getServiceUserId() {
        return mServiceUserId;
    }

    protected void setServiceUserId(String val) {
        mServiceUserId = val;
    }

    public LoginProviderType getAuthType() {
        return mAuthType;
    }

    protected void setAuthType(LoginProviderType val) {
        mAuthType = val;
    }

    public AuthProvider.AuthStatus getStatus() {
        return mStatus;
    }

    protected void setStatus(AuthStatus val) {
        mStatus = val;
    }

    public boolean getPersistLogin() {
        return mPersistLogin;
    }

    protected void setPersistLogin(boolean val) {
        mPersistLogin = val;
    }

    public int getLoadAccountNo() {
        return mLoadAccountNo;
    }

    protected void setLoadAccountNo(int val) {
        mLoadAccountNo = val;
    }

    public String getLoadPinId() {
        return mLoadPinId;
    }

    protected void setLoadPinId(String val){
        mLoadPinId = val;
    }

    /**
     * Also called by release, after which getUserId, getDisplayName and getServiceUserId return
     * null and getEmail returns an empty string.
     */
    protected void clearUserInfo() {
        mUserId = null;
        mEmail = null;
        mDisplayName = null;
        mServiceUserId = null;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list affect
     * checkInstallApps.
     */
    protected void setAppList(List<String> apps)
    {
        mInstallApps = apps;
    }

    /**
     * A provider moves between these states through setStatus; the base class starts at None and
     * never changes the status itself.
     */
    public enum AuthStatus {
        None,
        Initialized,
        Authenticated,
        Expired
    }
}
