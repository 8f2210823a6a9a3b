/*
 * Routes MiPush receiver callbacks into the push pipeline and keeps this device's MiPush alias and
 * topics in step with the app. Pass-through bodies go to the PushMsgHandler singleton. Taps on
 * MiPush notifications are parsed into a PushMsg and replayed through the same service intent that
 * local notifications use. A successful registration triggers a resync: unset every alias other
 * than the device unique id, then request that id as alias. On MIUI, keep one VERSION_ topic and
 * one CHANNEL_ topic matching this build and subscribe TAG_MIUI_ALL; elsewhere, drop every topic.
 */
package com.elrara.libs.push;

import android.content.Context;
import android.content.Intent;

import com.elrara.libs.util.DevicePlatformInfo;
import com.elrara.libs.util.GmqUtil;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushReceiveLogic {

    private static final String TAG = MiPushReceiveLogic.class.getSimpleName();

    public static void handlerPassThroughMsg(Context context, String msgString){
        PushMsgHandler.getInstance(context).handleMessage(msgString);
    }

    public static void handlerMsgClick(Context context, String msgString){
        try {
            // If the body is malformed or lacks type, text, ticker, title or time, the PushMsg
            // constructor throws. The stack trace is printed and no service is started.
            JSONObject msgJson = new JSONObject(msgString);
            PushMsg pushMsg = new PushMsg(msgJson);
            actionClick(context,pushMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handlerReigsterCommandResult(Context context) {
        resetPushInfo(context);
    }

    private static void resetPushInfo(Context context) {
        resetPushAlias(context);
        resetPushTopic(context);
    }

    /**
     * Used on non-MIUI devices, where no topic subscription is kept.
     */
    private static void clearPushTopic(Context context){
        List<String> topicList = MiPushClient.getAllTopic(context);
        if (topicList != null && topicList.size() > 0){
            for (String topic : topicList) {
                MiPushClient.unsubscribe(context, topic, null);
            }
        }
    }
    private static void resetPushTopic(Context context){
        if(!DevicePlatformInfo.getInstance().isMIUI(context)){
            clearPushTopic(context);
            return ;
        }
        // The topic list is read once, before any change, and shared by both resets. Each reset
        // therefore sees the subscriptions as they stood at registration.
        List<String> topicList = MiPushClient.getAllTopic(context);
        resetVersionTopic(context,topicList);
        resetChannalTopic(context,topicList);
        final String tag = "TAG_MIUI_ALL";
        MiPushClient.subscribe(context, tag, null);
    }

    /**
     * Leaves "VERSION_" plus the current version name as the only VERSION_ topic. Example: with
     * VERSION_1.0 and CHANNEL_a subscribed and version 1.1 installed, VERSION_1.0 is unsubscribed
     * and VERSION_1.1 subscribed. CHANNEL_ topics are left to resetChannalTopic.
     */
    private static void resetVersionTopic(Context context,List<String> topicList){
        final String versonTopic = "VERSION_" + GmqUtil.getVersionName(context);
        if (topicList != null && topicList.size() > 0){
            boolean isTopicMatch = false;
            for (String topic : topicList) {
                if(topic.startsWith("VERSION_")){
                    SwitchLogger.d(TAG, "version topic :" + topic);
                    if(!versonTopic.equals(topic)){
                        MiPushClient.unsubscribe(context, topic, null);
                    } else {
                        isTopicMatch = true;
                    }
                }
            }
            if(!isTopicMatch){
                MiPushClient.subscribe(context, versonTopic, null);
            }
        } else {
            MiPushClient.subscribe(context, versonTopic, null);
        }
    }

    /**
     * Same rule as resetVersionTopic, applied to the CHANNEL_ prefix and the install channel. A
     * reinstall from another channel moves the subscription to the new one.
     */
    private static void resetChannalTopic(Context context,List<String> topicList){
        final String channalTopic = "CHANNEL_" + GmqUtil.getInstallChannel(context);
        if (topicList != null && topicList.size() > 0){
            boolean isTopicMatch = false;
            for (String topic : topicList) {
                if(topic.startsWith("CHANNEL_")){
                    SwitchLogger.d(TAG, "channal topic :" + topic);
                    if(!channalTopic.equals(topic)){
                        MiPushClient.unsubscribe(context, topic, null);
                    } else {
                        isTopicMatch = true;
                    }
                }
            }
            if(!isTopicMatch){
                MiPushClient.subscribe(context, channalTopic, null);
            }
        } else {
            MiPushClient.subscribe(context, channalTopic, null);
        }
    }

    /**
     * Every alias except the device unique id is unset, and setAlias is requested with that id
     * whether or not it was already present.
     */
    private static void resetPushAlias(Context context){
        List<String> aliasList = MiPushClient.getAllAlias(context);
        String id = IdUtil.getDeviceUniqueId(context);
        if (aliasList != null && aliasList.size() > 0){
            boolean isAliasMatch = false;
            for (String alias : aliasList) {
                if(id.equals(alias)){
                    isAliasMatch = true;
                    continue;
                }
                MiPushClient.unsetAlias(context, alias, null);
            }
            if(!isAliasMatch){
                MiPushClient.setAlias(context, IdUtil.getDeviceUniqueId(context), null);;
            }
            MiPushClient.setAlias(context, id, null);
        } else {
            MiPushClient.setAlias(context, id, null);
        }

    }

    /**
     * Uses the same extras PushUtil puts on its own notifications, so a MiPush tap and a local tap
     * end in the same activity launch.
     */
    private static void actionClick(Context context, PushMsg pushMsg){
        Intent intent = PushUtil.getPushClickIntent(context,pushMsg);
        context.startService(intent);
    }
}
