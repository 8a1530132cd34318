/*
 * The reply that nests a user guide one level down inside obj. getUserGuide unwraps it and returns
 * null when obj is missing.
 */
package com.melmevio.waka.entities.json.common;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.common.UserGuide;

public class UserGuideResp extends BaseResp {

    private Obj obj;

    private class Obj {
        private UserGuide userGuide;
    }

    public UserGuide getUserGuide() {
        return obj != null ? obj.userGuide : null;
    }
}
