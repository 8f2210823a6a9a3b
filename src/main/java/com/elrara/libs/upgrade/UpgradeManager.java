/*
 * Reads the upgrade type once, at construction. check does nothing for TYPE_NONE and opens
 * UpgradeDialog for every other type, forced or optional.
 */
package com.elrara.libs.upgrade;

import android.app.Activity;

/**
 * 升级模块
 *
 */
public class UpgradeManager {

    private Activity _activity;
    private UpgradeParam _param;
    private int _upgradeType;

    public UpgradeManager(Activity activity, UpgradeParam param) {
        _activity = activity;
        _param = param;
        // The param must be non-null here, and later changes to its type are not seen.
        _upgradeType = _param.getUpgradeType();
    }

    public void check() {
        switch (_upgradeType) {
            case UpgradeParam.TYPE_NONE:
                // 无升级
                break;
            default:
                // 升级
                upgrade();
                break;
        }
    }

    private void upgrade() {
        UpgradeDialog.create(_activity, _param);
    }

}
