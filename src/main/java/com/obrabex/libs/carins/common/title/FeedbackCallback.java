/*
 * Turns FeedbackListener updates into the selected state of the fragment's claimsImage: selected
 * above zero unread, cleared at zero.
 */
package com.obrabex.libs.carins.common.title;

import com.obrabex.libs.carins.service.feedback.FeedbackListener;

/**
 * Marks the claims button (its selected state) while customer service has unread replies.
 */
class FeedbackCallback implements FeedbackListener {

    private final ClaimsTitleFragment fragment;

    FeedbackCallback(ClaimsTitleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFeedbackChanged(int unreadCount) {
        // While claimsImage is null, an update is dropped.
        if (fragment.claimsImage != null) {
            fragment.claimsImage.setSelected(unreadCount > 0);
        }
    }
}
