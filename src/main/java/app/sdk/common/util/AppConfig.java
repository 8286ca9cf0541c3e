package app.sdk.common.util;

import java.util.HashMap;

/**
 * Settings of the AMS: what Sdk.init was given, plus init_expires and the saved init reply.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public HashMap<String, Object> settings = new HashMap<>();

    /** The last successful v1/common/init reply. */
    public String initData;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getUuid() {
        return (String) settings.get("uuid");
    }

    public String getServiceCode() {
        return (String) settings.get("service_code");
    }

    public void saveInitData(String initData) {
        this.initData = initData;
    }
}
