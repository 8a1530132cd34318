/*
 * Describes a popup guide whose numeric style decides whether a close button shows and how many
 * action buttons it has, and holds a list of actions that each turn into jump data. hasCloseBtn
 * and getBtnSize both decode the same style field, so a new style constant needs handling in both.
 * ActAction is an inner non-static class, so each instance needs an enclosing ActGuide. It
 * converts its link and type into SkipData, either through the inherited JSON path or by copying
 * the raw link into several jump fields.
 */
package com.melmevio.waka.entities.model.common;

import com.melmevio.waka.entities.model.SkipData;
import com.melmevio.waka.entities.model.SkipTargetData;

import java.util.ArrayList;

public class ActGuide extends BaseApiGuide {
    private int id;
    private int style;
    private ArrayList<ActAction> actActionVos;

    public static final int TYPE_NO_CLOSE_ONE_BTN = 0; // 无关闭按钮，一个按钮

    public static final int TYPE_NO_CLOSE_TOW_BTN = 1;// 无关闭按钮，二个按钮

    public static final int TYPE_HAS_CLOSE_ONE_BTN = 2;// 关闭按钮，一个按钮

    public static final int TYPE_HAS_CLOSE_TOW_BTN = 3;// 关闭按钮，二个按钮

    public static final int TYPE_NO_CLOSE_NO_BTN = 4;// 无关闭按钮，无操作按钮

    public static final int TYPE_HAS_CLOSE_NO_BTN = 5;// 关闭按钮，无操作按钮

    @Override
    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    public ArrayList<ActAction> getActActionVos() {
        return actActionVos;
    }

    /**
     * True only for styles 2, 3 and 5; any unknown style counts as having no close button.
     */
    public boolean hasCloseBtn() {
        return style == TYPE_HAS_CLOSE_NO_BTN || style == TYPE_HAS_CLOSE_ONE_BTN || style == TYPE_HAS_CLOSE_TOW_BTN;
    }

    public int getBtnSize() {
        int size = 0;
        // Styles 1 and 3 give 2 and styles 0 and 2 give 1; styles 4, 5 and any other value fall
        // through to 0.
        if (style == TYPE_HAS_CLOSE_TOW_BTN || style == TYPE_NO_CLOSE_TOW_BTN) {
            size = 2;
        } else if (style == TYPE_HAS_CLOSE_ONE_BTN || style == TYPE_NO_CLOSE_ONE_BTN) {
            size = 1;
        }
        return size;
    }

    public class ActAction extends SkipTargetData {
        public static final int STYLE_IMAGE = 0;

        public static final int STYLE_LEFT_OR_SINGLE = 1;

        public static final int STYLE_RIGHT = 2;

        private String imageUrl;
        private int style;
        private int type;
        private String link;

        public String getImageUrl() {
            return imageUrl;
        }

        public int getStyle() {
            return style;
        }

        @Override
        public SkipData genSkipDataInCompatibleMode() {
            SkipData skipData;
            // A JSON-looking link goes to the inherited parser with type as the target. Otherwise
            // the same raw link fills path, URL and shop id at once.
            if (maybeJson(link)) {
                skipData = genSkipParamData(type, link);
            } else {
                skipData = new SkipData()
                        .setJumpPath(link)
                        .setJumpUrl(link)
                        .setJumpShopId(string2Integer(link))
                        .setJumpHasShop(true)
                        .setJumpCheckLogin(type == 8 ? true : null)
                        .setJumpTarget(type);
            }
            return skipData;
        }
    }
}
