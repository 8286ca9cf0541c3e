package com.welbelor.mocaa.client;

/**
 * Google Play Game Service 연결 타입. The value is what ClientConfig stores under
 * GET_PLAY_GAME_SERVICE; a value parse does not know gives Null.
 */
public enum GetPlayGameServiceType {
    Null(0),
    Using(1),
    NotUsing(2),
    UserCanceled(3);

    private final int mValue;

    GetPlayGameServiceType(int value) {
        mValue = value;
    }

    public int toValue() {
        return mValue;
    }

    public static GetPlayGameServiceType parse(int value) {
        for (GetPlayGameServiceType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return Null;
    }
}
