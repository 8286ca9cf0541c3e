/*
 * Builds the SDK's request and task objects from caller arguments, with one static method per
 * operation. Each method calls the matching constructor, passing the arguments through unchanged
 * and in the same order. No state is kept here. The listener type each method accepts is the one
 * its returned type expects, so a caller cannot pair an operation with the wrong listener.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * All members are static, so callers never need an instance and calls cannot interfere with each
 * other.
 */
public class ApiRequestFactory {

    public static AddPartnerTask makeAddPartnerRequest(Activity activity, AuthProvider prevProvider, AuthProvider provider, MocaaListener.ApiListener listener) {
        return new AddPartnerTask(activity, prevProvider, provider, listener);
    }

    /**
     * The method name says cancel-partner, but it returns a LogoutTask, built with a
     * CancelPartnerListener.
     */
    public static LogoutTask makeCancelPartnerRequest(Activity activity, AuthProvider provider, MocaaListener.CancelPartnerListener listener) {
        return new LogoutTask(activity, provider, listener);
    }

    public static ChangePartnerRequest makeChangePartnerRequest(Activity activity, AuthProvider prevProvider, AuthProvider provider, MocaaListener.LoginApiListener listener) {
        return new ChangePartnerRequest(activity, prevProvider, provider, listener);
    }

    /**
     * The codes and ids are not checked here, so null or empty values reach the
     * CheckGameAccountRequest constructor as given.
     */
    public static CheckGameAccountRequest makeCheckExistGameAccountRequest(Activity activity, String partnerCode, String partnerUserId, String uuid, String countryCode, MocaaListener.ApiListener listener) {
        return new CheckGameAccountRequest(activity, partnerCode, partnerUserId, uuid, countryCode, listener);
    }

    public static DisconnectRequest makeDisconnectRequest(Activity activity, int id, MocaaListener.ApiListener listener) {
        return new DisconnectRequest(activity, id, listener);
    }

    public static GetAddedPartnersRequest makeGetAddedPartnersRequest(Activity activity, MocaaListener.ApiListener listener) {
        return new GetAddedPartnersRequest(activity, listener);
    }

    /**
     * Both the previous and the new provider are passed along, together with the id.
     */
    public static PartnerLoginTask makeLoadPartnerRequest(Activity activity, int id, AuthProvider prevProvider, AuthProvider provider, MocaaListener.LoadPartnerListener listener) {
        return new PartnerLoginTask(activity, id, prevProvider, provider, listener);
    }

    public static LoginRequest makeLoginRequest(Activity activity, AuthProvider provider, MocaaListener.LoginApiListener listener) {
        return new LoginRequest(activity, provider, listener);
    }

    /**
     * This overload passes a provider through, while the one below omits it and uses
     * LogoutRequestTask's three-argument constructor.
     */
    public static LogoutRequestTask makeLogoutRequest(Activity activity, int id, AuthProvider provider, MocaaListener.ApiListener listener) {
        return new LogoutRequestTask(activity, id, provider, listener);
    }

    public static LogoutRequestTask makeLogoutRequest(Activity activity, int id, MocaaListener.ApiListener listener) {
        return new LogoutRequestTask(activity, id, listener);
    }

    public static MeRequest makeMeRequest(Activity activity, int id, MocaaListener.ApiListener listener) {
        return new MeRequest(activity, id, listener);
    }

    public static OverwritePartnerRequestTask makeOverwritePartnerRequest(Activity activity, AuthProvider prevProvider, AuthProvider provider, MocaaListener.ApiListener listener) {
        return new OverwritePartnerRequestTask(activity, prevProvider, provider, listener);
    }
}
