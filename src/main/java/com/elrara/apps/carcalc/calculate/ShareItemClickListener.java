/*
 * Acts on a tap in MainActivity's drop-down more menu by its row position, reading the activity's
 * showExtraMenu flag and helper at the moment of the tap.
 */
package com.elrara.apps.carcalc.calculate;

import com.elrara.apps.carcalc.calculate.collect.CollectActivity;
import com.elrara.apps.carcalc.dialog.AbsDropDownDialog;

/**
 * MainActivity's more menu: 0 favourites, then the extra entry (other functions) when it is shown,
 * then share. Without the extra entry, share moves to position 1.
 */
class ShareItemClickListener implements AbsDropDownDialog.Callback {

    private final MainActivity activity;

    ShareItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int position) {
        switch (position) {
        case 0:
            CollectActivity.start(activity);
            break;
        case 1:
            // Row 1 is the extra entry or share depending on this flag, so the flag must still
            // match the menu that was shown. If it were turned on after a menu without the entry
            // was shown, tapping share would open the app wall.
            if (activity.showExtraMenu) {
                activity.helper.gotoAppWall();
            } else {
                activity.helper.shareApp();
            }
            break;
        // Reached only when the extra entry is shown.
        case 2:
            activity.helper.shareApp();
            break;
        default:
            break;
        }
    }
}
