/*
 * Answers whether the device runs MIUI by reading one system property through the hidden
 * android.os.SystemProperties class, and keeps the answer in a lazily created singleton. Callers
 * reach isMIUI through getInstance. A failed reflective read counts the same as an unset property,
 * so it gives false.
 */
package com.elrara.libs.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * 设备系统平台信息（目前只用来判断是否 MIUI，MIUI 上由系统推送服务直接展示小米推送的通知）
 */
public class DevicePlatformInfo {

    /**
     * Set on every MIUI build and on no other ROM.
     */
    private static final String MIUI_VERSION_PROPERTY = "ro.miui.ui.version.name";

    private static DevicePlatformInfo _instance = null;

    /**
     * Synchronized so that two threads asking at the same moment both get the one instance.
     */
    public static synchronized DevicePlatformInfo getInstance() {
        if (_instance == null) {
            _instance = new DevicePlatformInfo();
        }
        return _instance;
    }

    /**
     * The ROM does not change while the app runs, so the first answer is kept.
     */
    private Boolean _isMIUI = null;

    private DevicePlatformInfo() {
    }

    /**
     * True when the system property ro.miui.ui.version.name is set (for example "V8").
     */
    public synchronized boolean isMIUI(Context context) {
        // The check runs inside a synchronized method, so the property is read at most once per
        // process.
        if (_isMIUI == null) {
            String miuiVersion = getSystemProperty(MIUI_VERSION_PROPERTY);
            // An unset property comes back as the "" default passed to get, the same as a failed
            // read, so both give false.
            _isMIUI = miuiVersion != null && miuiVersion.length() > 0;
        }
        return _isMIUI;
    }

    /**
     * android.os.SystemProperties is hidden from the SDK, so it is reached by reflection; "" when
     * that fails.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
