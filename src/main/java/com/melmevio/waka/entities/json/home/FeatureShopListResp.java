/*
 * Wraps a server response whose payload carries a list of Branch shops; getFeatureShopList returns
 * null when the payload itself is absent.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.branch.Branch;

import java.util.ArrayList;

public class FeatureShopListResp extends BaseResp {

    private Obj obj;

    private class Obj {
        public ArrayList<Branch> featureShopList;
    }

    public ArrayList<Branch> getFeatureShopList() {
        return obj == null ? null : obj.featureShopList;
    }
}
