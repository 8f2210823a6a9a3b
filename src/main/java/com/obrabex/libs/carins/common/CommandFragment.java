/*
 * A headless Fragment that runs one queued action when it attaches to an activity and removes
 * itself after its first activity result. Callers set the action with setPendingAction and then
 * call showIn, which adds the fragment with its class name as the tag.
 */
package com.obrabex.libs.carins.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * 仅用与引导命令的执行
 */
public class CommandFragment extends Fragment {

    private Runnable pendingAction;

    public final Fragment targetFragment() {
        return getTargetFragment();
    }

    public void showIn(Activity activity) {
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, but the add is lost if that state is later restored.
        activity.getFragmentManager().beginTransaction().add(this, this.getClass().getName()).commitAllowingStateLoss();
    }
    
    /**
     * Must be set before showIn. The action runs once in onAttach and is then cleared, so setting
     * it after attachment has no effect until the fragment attaches again.
     */
    protected void setPendingAction(Runnable action){
        pendingAction = action;
    }

    public final Activity hostActivity() {
        return getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // when done, remove it.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(pendingAction!=null){
            pendingAction.run();
            pendingAction= null;
        }
    }
}
