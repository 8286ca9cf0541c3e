package com.welbelor.mocaa;

/**
 * The Play Store provider BillingManager picks when the server names a Play billing version other
 * than "BL3". This build carries one Play Billing client only, so it bills as PlayStoreBilling.
 */
public class PlayStoreProvider extends PlayStoreBilling {
}
