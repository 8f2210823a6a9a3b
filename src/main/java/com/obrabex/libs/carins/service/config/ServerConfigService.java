/*
 * Fetches the module's server config once and registers each known entry as its own type in
 * ServiceManager. getConfig then reads from there. A failed request lets the next init try again.
 */
package com.obrabex.libs.carins.service.config;

import com.obrabex.libs.carins.service.config.entity.LoginModeConfig;
import com.obrabex.libs.carins.service.config.entity.TipsImageConfig;
import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.carins.service.manager.ServiceManager;

import org.json.JSONObject;

/**
 * The module's config from its server. init asks once per process (again after a failure); each
 * entry that arrives is registered in the service lookup, where getConfig finds it. Until then
 * getConfig gives null and the screens keep their defaults.
 */
public class ServerConfigService {

    /**
     * Set before the request returns, so repeated init calls start only one request.
     */
    private static boolean requested;

    /**
     * synchronized so two threads cannot both see requested as false.
     */
    public static synchronized void init() {
        if (requested) {
            return;
        }
        requested = true;
        ApiRequest.create("/mobile/v1/config/get_server_config.sgi", new ApiRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data.optJSONObject("tips_image") != null) {
                    // Only the entries that are present are registered, so a missing entry leaves
                    // getConfig null for that type.
                    ServiceManager.register(TipsImageConfig.class, new TipsImageConfig(data.optJSONObject("tips_image")));
                }
                if (data.optJSONObject("login_mode") != null) {
                    ServiceManager.register(LoginModeConfig.class, new LoginModeConfig(data.optJSONObject("login_mode")));
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Clears the guard so a later init call asks again.
                requested = false;
            }
        }).send();
    }

    public static <T> T getConfig(Class<T> type) {
        return ServiceManager.getService(type);
    }
}
