package com.welbelor.muorigin.global.google;

public final class Manifest
{
    public static final class permission
    {
        /**
         * Permission name formed from the app package plus the C2D_MESSAGE suffix.
         */
        public static final String C2D_MESSAGE = "com.welbelor.muorigin.global.google.permission.C2D_MESSAGE";
    }
}
