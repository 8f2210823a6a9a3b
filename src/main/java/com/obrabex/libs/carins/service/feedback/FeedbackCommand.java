/*
 * A fragment command that, once shown in an activity, queues a StartFeedbackAction for it. When a
 * result for request code 1000 comes back it refreshes FeedbackManager with the application
 * context and hands targetFragment() to attachFragment, which does nothing unless a subclass
 * overrides it.
 */
package com.obrabex.libs.carins.service.feedback;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.obrabex.libs.carins.common.CommandFragment;

public abstract class FeedbackCommand extends CommandFragment {

    @Override
    public void showIn(Activity activity) {
        super.showIn(activity);
        setPendingAction(new StartFeedbackAction(this, activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes only reach the superclass.
        if (requestCode == 1000) {
            FeedbackManager.getInstance().refresh(getActivity().getApplicationContext());

            Fragment fragment = targetFragment();
            attachFragment(fragment);
        }
    }

    protected void attachFragment(Fragment fragment) {
    }

    public abstract void onFeedbackStart(Activity activity);

    public abstract void onFeedbackStop(Activity activity);
}
