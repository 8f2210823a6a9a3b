/*
 * Stand-in for the Xiaomi push SDK's MiPushCommandMessage (com.xiaomi.mipush.sdk), which is not
 * served as a build dependency. Written from this project's calls, not the vendor's code: the
 * result of a client command such as "register", where result code 0 means success.
 */
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {

    private String command;
    private long resultCode;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }
}
