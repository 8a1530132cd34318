/*
 * Holds up to three share payloads: a default item plus the wxSceneSession and wxSceneTimeline
 * items. Each getter tries its own item first and then falls back to the others in a fixed order,
 * so a single non-null item answers all three getters. checkData reports whether any item is
 * present. ShareItem carries a payload's fields and checks the URL its share type needs.
 */
package com.melmevio.waka.entities.model.share;

import android.text.TextUtils;

public class ShareData {

    private ShareItem defaultItem;
    private ShareItem wxSceneSession;
    private ShareItem wxSceneTimeline;

    /**
     * Checks presence only; it does not call ShareItem.checkData on the items.
     */
    public boolean checkData() {
        return defaultItem != null || wxSceneSession != null || wxSceneTimeline != null;
    }

    /**
     * Order is default, wxSceneSession, wxSceneTimeline; with only the timeline item set, that
     * item is returned here. Null only when all three are null.
     */
    public ShareItem getDefaultItem() {
        if (defaultItem != null) {
            return defaultItem;
        }
        if (wxSceneSession != null) {
            return wxSceneSession;
        }
        if (wxSceneTimeline != null) {
            return wxSceneTimeline;
        }
        return null;
    }

    /**
     * Falls back to the default item before the timeline item.
     */
    public ShareItem getWxSceneSession() {
        if (wxSceneSession != null) {
            return wxSceneSession;
        }
        if (defaultItem != null) {
            return defaultItem;
        }
        if (wxSceneTimeline != null) {
            return wxSceneTimeline;
        }
        return null;
    }

    /**
     * Falls back to the default item before the session item.
     */
    public ShareItem getWxSceneTimeline() {
        if (wxSceneTimeline != null) {
            return wxSceneTimeline;
        }
        if (defaultItem != null) {
            return defaultItem;
        }
        if (wxSceneSession != null) {
            return wxSceneSession;
        }
        return null;
    }

    public ShareData setDefaultItem(ShareItem item) {
        defaultItem = item;
        return this;
    }

    public ShareData setWxSceneSession(ShareItem item) {
        wxSceneSession = item;
        return this;
    }

    public ShareData setWxSceneTimeline(ShareItem item) {
        wxSceneTimeline = item;
        return this;
    }

    public static class ShareItem {

        public static final int WAKA_SHARE_TYPE_WEB_PAGE = 0;
        public static final int WAKA_SHARE_TYPE_IMAGE = 1;

        private String title;
        private String description;
        private String imageUrl;
        private String thumbUrl;
        private String webPageUrl;
        // 小程序页面路径
        private String path;
        /**
         * The default type means items made with the no-arg constructor need webPageUrl to pass
         * checkData.
         */
        private int wakaShareType = WAKA_SHARE_TYPE_WEB_PAGE;

        public ShareItem() {
        }

        public ShareItem(int wakaShareType) {
            this.wakaShareType = wakaShareType;
        }

        /**
         * Image items need a non-empty imageUrl and web page items a non-empty webPageUrl; any
         * other type value yields false. Title, description and thumbnail are not checked.
         */
        public boolean checkData() {
            boolean flag = false;
            if (wakaShareType == WAKA_SHARE_TYPE_IMAGE) {
                flag = !TextUtils.isEmpty(imageUrl);
            } else if (wakaShareType == WAKA_SHARE_TYPE_WEB_PAGE) {
                flag = !TextUtils.isEmpty(webPageUrl);
            }
            return flag;
        }

        public String getDescription() {
            return description;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getThumbUrl() {
            return thumbUrl;
        }

        public String getTitle() {
            return title;
        }

        public int getWakaShareType() {
            return wakaShareType;
        }

        public String getWebPageUrl() {
            return webPageUrl;
        }

        public ShareItem setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareItem setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ShareItem setPath(String path) {
            this.path = path;
            return this;
        }

        public ShareItem setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
            return this;
        }

        public ShareItem setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setWakaShareType(int wakaShareType) {
            this.wakaShareType = wakaShareType;
        }

        public ShareItem setWebPageUrl(String webPageUrl) {
            this.webPageUrl = webPageUrl;
            return this;
        }
    }
}
