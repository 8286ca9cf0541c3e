package app.sdk;

import app.sdk.common.util.AppConfig;
import app.sdk.common.util.PreferencesHolder;

import com.welbelor.ams.interfaces.listener.OnExecuteCaptchaListener;
import com.welbelor.ams.interfaces.listener.OnInitListener;

import java.util.HashMap;
import java.util.Set;

/**
 * SDK 코어
 */
public class AmsManager {
    /**
     * 설정 저장소
     */
    public final PreferencesHolder preferences = PreferencesHolder.getInstance();
    /**
     * 설정 저장소
     */
    public final AppConfig config = AppConfig.getInstance();
    /**
     * 보안문자 수행 콜백 정보
     */
    public OnExecuteCaptchaListener captchaListener;
    /**
     * 서비스 초기화 요청 콜백 정보
     */
    public OnInitListener initListener;
    /**
     * 만료 시간 맵
     * <pre>
     * KEY 만료 밀리세컨드 타임 + "_" + ...
     * </pre>
     */
    public HashMap<String, String> params = new HashMap<>();

    /**
     * Holder idiom: the instance is created on the first call to instance(), and class
     * initialization makes sure it is created only once.
     */
    public static class InstanceHolder { public static final AmsManager INSTANCE = new AmsManager(); }

    public static AmsManager instance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 현재 시간보다 만료시간이 지난 파라미터를 제거한다.
     */
    public void purgeExpired() {
        Set<String> keys = params.keySet();

        HashMap<String, String> unexpired = new HashMap<>();
        for (String key : keys) {
            // Each key must begin with an epoch-millisecond expiry before the first underscore,
            // such as "5000_a". Otherwise parseLong throws.
            String[] parts = key.split("_");
            long expirationTime = Long.parseLong(parts[0]);
            if (System.currentTimeMillis() < expirationTime) unexpired.put(key, params.get(key));
        }

        // Entries that are still valid are collected first and the map is refilled afterwards.
        // Removing entries while iterating keySet would throw.
        params.clear();
        params.putAll(unexpired);
    }
}
