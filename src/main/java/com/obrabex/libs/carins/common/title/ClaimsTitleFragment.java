/*
 * Title bar fragment with a back button, a claims image button and a title text. On create it
 * makes sure one ClaimsTimerFragment exists in the host activity, reusing one found by tag. While
 * its view exists, it keeps a FeedbackCallback registered with FeedbackManager, adding it in
 * onCreateView and removing it in onDestroyView. Both buttons share one TitleClickListener.
 */
package com.obrabex.libs.carins.common.title;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.libs.carins.R;
import com.obrabex.libs.carins.service.feedback.FeedbackListener;
import com.obrabex.libs.carins.service.feedback.FeedbackManager;

public class ClaimsTitleFragment extends Fragment {
    /**
     * The tag is the timer's class name, so every title fragment in an activity finds the same
     * timer instance.
     */
    private static final String timerTag;

    static {
        timerTag = ClaimsTimerFragment.class.getName();
    }

    ClaimsTimerFragment timerFragment;
    TitleActionListener listener;
    ImageView claimsImage;
    private FeedbackListener feedbackListener;
    private TextView titleText;

    /**
     * Any earlier listener is removed from FeedbackManager before a new FeedbackCallback is added
     * in its place.
     */
    private void registerFeedback() {
        if (feedbackListener != null) {
            unregisterFeedback();
        }
        feedbackListener = new FeedbackCallback(this);
        FeedbackManager.addListener(feedbackListener);

    }

    private void attachTimerFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        // Looking up by tag first avoids adding a second timer when the activity is recreated and
        // the old timer is restored.
        timerFragment = (ClaimsTimerFragment) fm.findFragmentByTag(timerTag);
        if (timerFragment == null) {
            timerFragment = new ClaimsTimerFragment();
            fm.beginTransaction().add(timerFragment, timerTag).commit();
        }
    }

    private void unregisterFeedback() {
        if (feedbackListener != null) {
            FeedbackManager.removeListener(feedbackListener);
        }
    }

    public void setListener(TitleActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only valid after onCreateView, because titleText is null until the view is inflated.
     */
    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachTimerFragment(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title_claims, container, false);
        claimsImage = (ImageView) view.findViewById(R.id.title_bar_imb_claims);
        titleText = (TextView) view.findViewById(R.id.title_bar_txt_title);
        TitleClickListener listener = new TitleClickListener(this);
        view.findViewById(R.id.title_bar_txt_back).setOnClickListener(listener);
        view.findViewById(R.id.title_bar_imb_claims).setOnClickListener(listener);
        registerFeedback();
        return view;
    }

    public void onDestroyView() {
        unregisterFeedback();
        super.onDestroyView();
    }
}
