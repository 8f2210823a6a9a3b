/*
 * Opens the feedback page through a FeedbackCommand and asks the server for the unread reply
 * count. The count goes to every listener in a shared static list. Listeners added here stay until
 * removed.
 */
package com.obrabex.libs.carins.service.feedback;

import android.app.Activity;
import android.content.Context;

import com.obrabex.libs.carins.service.http.request.ApiRequest;
import com.obrabex.libs.common.util.IdUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Online consult: the feedback page (AppConfig.BASE_URL + PAGE in the host's H5 screen) and the
 * count of unread replies, asked of the server after the page closes and told to the listeners.
 */
public class FeedbackManager {

    public static final String PAGE = "/help/feedback.html";

    private static final FeedbackManager instance = new FeedbackManager();
    /**
     * Static and unsynchronised, so it is shared by all callers and outlives any screen that does
     * not remove itself.
     */
    private static final List<FeedbackListener> listeners = new ArrayList<FeedbackListener>();

    public static FeedbackManager getInstance() {
        return instance;
    }

    /**
     * The command opens the page itself, through StartFeedbackAction.
     */
    public static void startFeedback(Activity activity, FeedbackCommand command) {
        command.showIn(activity);
    }

    public static void addListener(FeedbackListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(FeedbackListener listener) {
        listeners.remove(listener);
    }

    public void refresh(Context context) {
        ApiRequest.create("/mobile/v1/feedback/get_unread.sgi", new ApiRequest.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                // A missing "unread" counts as 0.
                int unread = data.optInt("unread");
                // The loop runs over a copy, so a listener may remove itself during the callback.
                for (FeedbackListener listener : new ArrayList<FeedbackListener>(listeners)) {
                    listener.onFeedbackChanged(unread);
                }
            }

            @Override
            public void onFail(int code, String msg) {
            }
        }).addParam("deviceId", IdUtil.getDeviceUniqueId(context)).send();
    }
}
