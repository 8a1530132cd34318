/*
 * Holds a keyword with its id and a status flag, readable only through getters.
 */
package com.melmevio.waka.entities.model.common;

public class HotKeyword {
    private int id;
    private String keyword;
    private boolean status;

    public int getId() {
        return id;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isStatus() {
        return status;
    }
}
