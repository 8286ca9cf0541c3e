package com.welbelor.mocaa;

import android.app.Activity;

import com.welbelor.mocaa.result.MocaaListener;

/**
 * API 요청 객체를 생성한다.
 */
public class ContentRequests {

    /**
     * Banner request banner request.
     *
     * @param context  the context
     * @param listener the listener
     * @return the banner request
     */
    public static BannerRequest makeBannerRequest(Activity context, MocaaListener.ApiListener listener) {
        // Each factory call builds a new request object; nothing is cached or started here.
        return new BannerRequest(context, listener);
    }

    /**
     * Maintenance request maintenance request task.
     *
     * @param context  the context
     * @param listener the listener
     * @return the maintenance request task
     */
    public static MaintenanceRequestTask makeMaintenanceRequest(Activity context, MocaaListener.ApiListener listener) {
        // The returned task is only constructed, and the caller decides when it runs.
        return new MaintenanceRequestTask(context, listener);
    }

    /**
     * Notice request notice request.
     *
     * @param context  the context
     * @param listener the listener
     * @return the notice request
     */
    public static NoticeRequest makeNoticeRequest(Activity context, MocaaListener.ApiListener listener) {
        return new NoticeRequest(context, listener);
    }
}
