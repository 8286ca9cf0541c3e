/*
 * Static factories for push and device requests. Each one only constructs a request from the
 * caller's arguments and listener, so no network work happens until the caller starts it.
 */
package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * Creates push device API requests. Each is returned unsent; the caller starts it with request().
 */
public class DeviceRequests {

    public static RegisterDeviceRequest makeRegistDeviceRequest(Activity activity, MocaaListener.ApiListener listener) {
        return new RegisterDeviceRequest(activity, listener);
    }

    /**
     * gameAccountNo and pinId go into the task as given, and neither value is checked here.
     */
    public static UpdateDeviceTask makeUpdateDeviceRequest(Activity activity, int gameAccountNo, String pinId, MocaaListener.ApiListener listener) {
        return new UpdateDeviceTask(activity, gameAccountNo, pinId, listener);
    }

    /**
     * Returns a PushRegisterRequestTask built around pushNo.
     */
    public static PushRegisterRequestTask makeOpenLogRequest(Activity activity, int pushNo, MocaaListener.ApiListener listener) {
        return new PushRegisterRequestTask(activity, pushNo, listener);
    }

    /**
     * The four flags go to PushSettingTask in the order pushAllow, gamePushAllow, nightPushAllow,
     * customPushAllow. All of them are booleans, so swapped arguments at a call site still compile
     * and change the wrong setting.
     */
    public static PushSettingTask makeSetPushNotificationRequest(Activity activity, boolean pushAllow, boolean gamePushAllow,
                                                          boolean nightPushAllow, boolean customPushAllow, MocaaListener.ApiListener listener) {
        return new PushSettingTask(activity, pushAllow, gamePushAllow, nightPushAllow, customPushAllow, listener);
    }

    /**
     * Get and update share PushNotificationTask and the same pushKey; only the endpoint handed to
     * the task differs.
     */
    public static PushNotificationTask makeGetPushNotificationRequest(Activity activity, String pushKey, MocaaListener.ApiListener listener) {
        return new PushNotificationTask(activity, ApiEndpoints.ApiEndpoint.GET_PUSH_NOTIFICATION, pushKey, listener);
    }

    public static PushNotificationTask makeUpdatePushNotificationRequest(Activity activity, String pushKey, MocaaListener.ApiListener listener) {
        return new PushNotificationTask(activity, ApiEndpoints.ApiEndpoint.UPDATE_PUSH_NOTIFICATION, pushKey, listener);
    }

    public static DeleteDeviceTask makeDeleteDeviceRequest(Activity activity, MocaaListener.ApiListener listener) {
        return new DeleteDeviceTask(activity, listener);
    }

    /**
     * Registering and deleting a tag use different task classes, but both receive the tag string
     * unchanged.
     */
    public static PushTagRegisterRequest makeRegistTagRequest(Activity activity, String tag, MocaaListener.ApiListener listener) {
        return new PushTagRegisterRequest(activity, tag, listener);
    }

    public static DeleteDeviceByTagTask makeDeleteTagRequest(Activity activity, String tag, MocaaListener.ApiListener listener) {
        return new DeleteDeviceByTagTask(activity, tag, listener);
    }
}
