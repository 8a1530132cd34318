/*
 * Holds one message of a robot conversation: its text, a type chosen from the TYPE_* constants, a
 * URL, and flags for whether it is forced and whether the user wrote it. Instances are built
 * through the constructors and read through getters, and equality compares all six fields.
 */
package com.melmevio.waka.entities.model.common;

import com.melmevio.waka.common.util.StringUtils;

/**
 * WakaRobot会话实体
 */
public class RobotTalk {

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_OPEN_URL = 1;
    public static final int TYPE_CALENDAR = 2;

    private String content;
    /**
     * The default keeps messages made with the no-arg or content-only constructor as TYPE_NORMAL.
     */
    private int type = TYPE_NORMAL;
    private String url;
    private boolean isForce;
    private boolean isUser;
    private int id;

    public RobotTalk() {
    }


    public RobotTalk(String content) {
        this.content = content;
    }

    public RobotTalk(int id, String content, int type, String url, boolean isForce, boolean isUser) {
        this.content = content;
        this.type = type;
        this.url = url;
        this.isForce = isForce;
        this.isUser = isUser;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RobotTalk) {
            RobotTalk _o = (RobotTalk) o;
            // Equal only when every field matches: ints and booleans with ==, the two strings
            // through StringUtils.isEqualIgnoreNull.
            return _o.getId() == getId() &&
                    StringUtils.isEqualIgnoreNull(_o.getContent(), getContent()) &&
                    _o.getType() == getType() &&
                    StringUtils.isEqualIgnoreNull(_o.getUrl(), getUrl()) &&
                    _o.isForce() == isForce() &&
                    _o.isUser() == isUser();
        }
        // Anything reaching here, null included, is not a RobotTalk, so Object's identity check
        // returns false.
        return super.equals(o);
    }

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return isForce;
    }

    public boolean isUser() {
        return isUser;
    }
}
