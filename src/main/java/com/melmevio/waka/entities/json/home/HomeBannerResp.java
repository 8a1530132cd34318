/*
 * Wraps a response whose payload holds a list of Banner entries; getBanners yields null if the
 * payload is missing.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.common.Banner;

import java.util.ArrayList;

public class HomeBannerResp extends BaseResp {

    private Obj obj;


    private class Obj {

        public ArrayList<Banner> banners;

    }


    public ArrayList<Banner> getBanners() {
        return obj == null ? null : obj.banners;
    }

}
