/*
 * Unwraps the activityVo field of the nested obj as a HomePKInfo, returning null when obj is
 * missing.
 */
package com.melmevio.waka.entities.json.home;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.home.HomePKInfo;

public class HomePKInfoResp extends BaseResp {
    private Obj obj;

    public HomePKInfo getHomePKInfo() {
        return obj == null ? null : obj.activityVo;
    }

    private class Obj {
        private HomePKInfo activityVo;
    }
}
