/*
 * Headless fragment that keeps a TimeoutTask posted on the main thread with a 120000 ms delay
 * while the fragment is resumed. Each resume posts the task with the full delay and each pause
 * removes it, so time spent paused does not count. Once cancel is called, the cancelled flag stops
 * all later scheduling, and the flag survives recreation through the saved instance state.
 */
package com.obrabex.libs.carins.common.title;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;

public class ClaimsTimerFragment extends Fragment {
    boolean cancelled;
    private Handler handler;
    private Runnable timeoutTask;

    private void scheduleTimeout() {
        if (cancelled) {
            return;
        }
        if (handler == null) {
            // Created lazily on the activity's main looper; getActivity is non-null here because
            // this runs from onResume.
            handler = new Handler(getActivity().getMainLooper());
        }
        if (timeoutTask == null) {
            timeoutTask = new TimeoutTask(this);
        }
        // 两分钟后触发
        handler.postDelayed(timeoutTask, 120000L);
    }

    private void cancelTimeout() {
        if (handler == null || timeoutTask == null) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
    }

    public void cancel() {
        cancelTimeout();
        this.cancelled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            this.cancelled = savedInstanceState.getBoolean("cancel");
        }
    }

    public void onPause() {
        cancelTimeout();
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        scheduleTimeout();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("cancel", this.cancelled);
    }
}
