/*
 * Wraps a server response whose payload object carries a list of FeatureBank entries;
 * getFeatureBankList returns null when the payload itself is absent.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.common.FeatureBank;

import java.util.ArrayList;

public class FeatureBankListResp extends BaseResp {

    private Obj obj;

    private class Obj {
        public ArrayList<FeatureBank> featureList;
    }

    public ArrayList<FeatureBank> getFeatureBankList() {
        return obj == null ? null : obj.featureList;
    }
}
