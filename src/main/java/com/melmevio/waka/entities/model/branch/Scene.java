/*
 * Models one scene that groups several branches, each wrapped with its own tag and description.
 * Getters return fields as stored. The display name, first branch id and shop tag are all taken
 * from the first entry of sceneBranchVos, so the order of that list decides what the scene shows.
 */
package com.melmevio.waka.entities.model.branch;

import java.util.ArrayList;

/**
 * 代表一个场景
 * （场景中包含了多个门店）
 */
public class Scene {
    private long id;
    /**
     * 标题 如手机dota
     */
    private String title;
    /**
     * 副标题
     */
    private String subTitle;
    /**
     * 场景描述
     */
    private String description;
    /**
     * 头部大图地址
     */
    private String headUrl;
    /**
     * 列表中场景头部的背景
     */
    private String bodyUrl;
    /**
     * 首页横向场景中的图
     */
    private String homeUrl;
    /**
     * 列表中门店左侧图标 正方形
     */
    private String iconUrl;
    /**
     * 场景下的门店列表
     */
    private ArrayList<SceneBranchVo> sceneBranchVos;

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getBodyUrl() {
        return bodyUrl;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns null when the list is null or empty, or when the first entry has no branch. A null
     * first entry is not checked here.
     */
    public String getDisplayName() {
        if (sceneBranchVos != null && sceneBranchVos.size() > 0) {
            Branch branch = sceneBranchVos.get(0).getBranchResultVo();
            if (branch != null) {
               return branch.getDisplayName();
            }
        }
        return null;
    }

    /**
     * Returns -1 when there is no first entry, when that entry is null, or when it has no branch.
     * Callers should treat -1 as "no branch".
     */
    public int getFristBranchId() {
        if (sceneBranchVos != null && sceneBranchVos.size() > 0) {
            SceneBranchVo sceneBranchVo = sceneBranchVos.get(0);
            if (sceneBranchVo != null) {
                Branch branch = sceneBranchVo.getBranchResultVo();
                if (branch != null) {
                    return branch.getId();
                }
            }
        }
        return -1;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getId() {
        return id;
    }

    public ArrayList<SceneBranchVo> getSceneBranchVos() {
        return sceneBranchVos;
    }

    /**
     * Reads the tag from the first entry only, and returns null for a null or empty list.
     */
    public String getShopTag() {
        if (sceneBranchVos != null && sceneBranchVos.size() > 0) {
            return sceneBranchVos.get(0).getShopTag();
        }
        return null;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Pairs one branch with a tag and a description. This is a non-static inner class, so every
     * instance holds a reference to an enclosing Scene.
     */
    public class SceneBranchVo {
        /**
         * 门店信息
         */
        private Branch branchResultVo;
        /**
         * 标签
         */
        private String shopTag;
        /**
         * 门店描述信息
         */
        private String shopDesc;

        public Branch getBranchResultVo() {
            return branchResultVo;
        }

        public String getShopDesc() {
            return shopDesc;
        }

        public String getShopTag() {
            return shopTag;
        }
    }
}
