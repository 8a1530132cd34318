/*
 * Getter-only pair of an activity banner image and its link.
 */
package com.melmevio.waka.entities.model.card;

public class Activite {
    private String banner;
    private String link;

    public String getBanner() {
        return banner;
    }

    public String getLink() {
        return link;
    }
}
