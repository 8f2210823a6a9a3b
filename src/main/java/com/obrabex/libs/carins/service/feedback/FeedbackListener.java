/*
 * A hook that FeedbackManager's refresh calls for every registered listener.
 */
package com.obrabex.libs.carins.service.feedback;

/**
 * Told the number of customer-service replies the user has not read, after each refresh.
 */
public interface FeedbackListener {
    void onFeedbackChanged(int unreadCount);
}
