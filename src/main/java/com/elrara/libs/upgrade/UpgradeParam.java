/*
 * Decides the upgrade type once, in the constructor, from three version strings and the server's
 * force flag. After that it only carries the title, description, APK link, attached APK link and
 * tip. The TYPE constants are visible only within this package.
 */
package com.elrara.libs.upgrade;

/**
 * 升级参数
 * 升级类型：0 强制升级，1 可选升级，2 无升级
 */
public class UpgradeParam {

    static final int TYPE_FORCE = 0;
    static final int TYPE_OPTIONAL = 1;
    static final int TYPE_NONE = 2;

    private int _upgradeType;
    private String _upgradeTitle;
    private String _upgradeApkUrl;
    private String _upgradeDesc;
    private String _attachApkUrl;
    private String _attachTip;

    public UpgradeParam(String currentVersion, String lowVersion, String latestVersion, boolean isForce,
            String upgradeTitle, String upgradeApkUrl, String upgradeDesc, String attachApkUrl, String attachTip) {
        // The three versions are not kept; only the resulting type is.
        _upgradeType = getUpgradeType(currentVersion, lowVersion, latestVersion, isForce);
        _upgradeTitle = upgradeTitle;
        _upgradeApkUrl = upgradeApkUrl;
        _upgradeDesc = upgradeDesc;
        _attachApkUrl = attachApkUrl;
        _attachTip = attachTip;
    }

    /**
     * Already at (or past) the latest version: none. Otherwise forced when the server says so or
     * when the current version is below the lowest supported one, else optional. For example with
     * low 1.2 and latest 1.5: 1.5 gives none, 1.3 optional, 1.1 forced.
     */
    private static int getUpgradeType(String currentVersion, String lowVersion, String latestVersion,
            boolean isForce) {
        // Checked first, so isForce has no effect once the current version is the latest.
        if (compareVersion(currentVersion, latestVersion) >= 0) {
            return TYPE_NONE;
        }
        // A null or empty lowVersion compares as 0, so no version falls below it. With low empty
        // and latest 1.5, version 1.1 is optional unless the server forces it.
        if (isForce || compareVersion(currentVersion, lowVersion) < 0) {
            return TYPE_FORCE;
        }
        return TYPE_OPTIONAL;
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is above "1.9" and "1.0" equals
     * "1". Missing parts, and the non-digit rest of a part, count as 0; an empty version is 0.
     */
    private static int compareVersion(String v1, String v2) {
        // trim drops surrounding spaces, and splitting on the dot turns " 1.2 " into the parts 1
        // and 2.
        String[] parts1 = v1 == null ? new String[0] : v1.trim().split("\\.");
        String[] parts2 = v2 == null ? new String[0] : v2.trim().split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            long n1 = i < parts1.length ? leadingNumber(parts1[i]) : 0;
            long n2 = i < parts2.length ? leadingNumber(parts2[i]) : 0;
            if (n1 != n2) {
                // The first unequal part decides: 1.2.9 against 1.3 stops at 2 < 3 and returns -1.
                return n1 < n2 ? -1 : 1;
            }
        }
        return 0;
    }

    private static long leadingNumber(String part) {
        long number = 0;
        // Reads digits up to the first non-digit, so "3-beta" gives 3, while "v1" gives 0 because
        // its first character is not a digit.
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            number = number * 10 + (part.charAt(i) - '0');
        }
        return number;
    }

    public int getUpgradeType() {
        return _upgradeType;
    }

    public String getUpgradeTitle() {
        return _upgradeTitle;
    }

    public String getUpgradeDesc() {
        return _upgradeDesc;
    }

    public String getUpgradeApkUrl() {
        return _upgradeApkUrl;
    }

    public String getAttachApkUrl() {
        return _attachApkUrl;
    }

    public String getAttachTip() {
        return _attachTip;
    }
}
