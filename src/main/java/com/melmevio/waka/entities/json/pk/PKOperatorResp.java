/*
 * Reports a PK operation result. Success and message come from the nested operatorResutVo, and
 * getMessage overrides the BaseResp message. If obj or that result is missing, isSuccess is false
 * and getMessage is null.
 */
package com.melmevio.waka.entities.json.pk;

import com.melmevio.waka.common.net.BaseResp;
import com.melmevio.waka.entities.model.pk.OperatorResutVo;

public class PKOperatorResp extends BaseResp {
    private Obj obj;

    public boolean isSuccess() {
        return obj == null || obj.operatorResutVo == null ? false : obj.operatorResutVo.isSuccess();
    }

    @Override
    public String getMessage() {
        return obj == null || obj.operatorResutVo == null ? null : obj.operatorResutVo.getMessage();
    }

    private class Obj {
        private OperatorResutVo operatorResutVo;
    }
}
