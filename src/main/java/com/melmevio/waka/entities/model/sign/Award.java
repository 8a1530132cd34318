/*
 * Serializable weekly sign-in award with an id, type, sequence, day count, and draw and valid
 * flags. The one-argument constructor sets only days, leaving the id null and both flags false.
 */
package com.melmevio.waka.entities.model.sign;

import java.io.Serializable;

/**
 * 签到，每周奖励
 */
public class Award implements Serializable{

    /**
     * Boxed, so an award without an id reads as null rather than 0.
     */
    private Integer awardId = null;
    private int type;
    private int seq;
    private int days;
    private boolean draw = false;
    private boolean valid = false;

    public Award() {
    }

    public Award(int days) {
        this.days = days;
    }

    public Integer getAwardId() {
        return awardId;
    }

    public int getType() {
        return type;
    }

    public int getSeq() {
        return seq;
    }

    public int getDays() {
        return days;
    }

    public boolean isDraw() {
        return draw;
    }

    public boolean isValid() {
        return valid;
    }
}
