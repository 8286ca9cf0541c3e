/*
 * Holds one banner's fields as an immutable record and converts it to and from a Bundle using the
 * same key names, so the Bundle constructor reads back exactly the keys toBundle writes. The two
 * dates travel as epoch milliseconds in longs.
 */
package com.welbelor.mocaa.result;

import android.os.Bundle;

import java.util.Date;

/**
 * One banner from /contents/banner. toBundle and the Bundle constructor carry every field, so a
 * banner survives the trip through HostActivity's intent extras unchanged.
 */
public class MocaaBannerInfo {

    /**
     * All fields are final and set once in the main constructor; there are no setters.
     */
    private final int mBannerId;
    private final String mBannerCode;
    private final String mBannerType;
    private final String mBannerName;
    private final String mContent;
    private final String mLink;
    private final Date mPostDatetime;
    private final Date mCloseDatetime;
    private final boolean mIsCloseCheckbox;
    private final int mPriority;

    public MocaaBannerInfo(int bannerId, String bannerCode, String bannerType, String bannerName, String content,
                           String link, Date postDatetime, Date closeDatetime, boolean isCloseCheckbox, int priority) {
        mBannerId = bannerId;
        mBannerCode = bannerCode;
        mBannerType = bannerType;
        mBannerName = bannerName;
        mContent = content;
        mLink = link;
        mPostDatetime = postDatetime;
        mCloseDatetime = closeDatetime;
        mIsCloseCheckbox = isCloseCheckbox;
        mPriority = priority;
    }

    /**
     * Keys missing from the Bundle read as 0, null or false; both dates always come back as Date
     * objects, a missing key giving new Date(0).
     */
    public MocaaBannerInfo(Bundle bundle) {
        this(bundle.getInt("banner_id"),
                bundle.getString("banner_code"),
                bundle.getString("banner_type"),
                bundle.getString("banner_name"),
                bundle.getString("content"),
                bundle.getString("link"),
                new Date(bundle.getLong("post_datetime")),
                new Date(bundle.getLong("close_datetime")),
                bundle.getBoolean("is_close_checkbox"),
                bundle.getInt("priority"));
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("banner_id", mBannerId);
        bundle.putString("banner_code", mBannerCode);
        bundle.putString("banner_type", mBannerType);
        bundle.putString("banner_name", mBannerName);
        bundle.putString("content", mContent);
        bundle.putString("link", mLink);
        // A null date is written as 0, which the Bundle constructor reads back as new Date(0)
        // rather than null; a set date round-trips to the same millisecond value.
        bundle.putLong("post_datetime", mPostDatetime != null ? mPostDatetime.getTime() : 0L);
        bundle.putLong("close_datetime", mCloseDatetime != null ? mCloseDatetime.getTime() : 0L);
        bundle.putBoolean("is_close_checkbox", mIsCloseCheckbox);
        bundle.putInt("priority", mPriority);
        return bundle;
    }

    /**
     * The link and the two dates have no getters here; they are carried only through toBundle.
     */
    public int getBannerId() {
        return mBannerId;
    }

    public String getBannerCode() {
        return mBannerCode;
    }

    public String getBannerType() {
        return mBannerType;
    }

    public String getBannerName() {
        return mBannerName;
    }

    public String getContent() {
        return mContent;
    }

    public boolean getIsCloseCheckbox() {
        return mIsCloseCheckbox;
    }

    public int getPriority() {
        return mPriority;
    }
}
