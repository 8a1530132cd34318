/*
 * Stand-in for the JPush SDK's result of an alias or tag operation (see JPushInterface).
 */
package cn.jpush.android.api;

import java.util.Set;

public class JPushMessage {
    private String alias;
    private Set<String> tags;
    private int errorCode;

    public JPushMessage(String alias, Set<String> tags, int errorCode) {
        this.alias = alias;
        this.tags = tags;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias=" + alias + ", tags=" + tags + ", errorCode=" + errorCode + "}";
    }
}
