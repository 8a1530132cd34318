/*
 * Posts one PK vote, with the PK id and the chosen side in the JSON body. NetTaskCallbacks.wrap
 * turns the typed TaskCallback into the NetTaskCallback that NetTask takes.
 */
package com.melmevio.waka.netimpl.pk;

import com.melmevio.waka.common.AppConfig;
import com.melmevio.waka.common.net.AppRequest;
import com.melmevio.waka.entities.json.pk.PKOperatorResp;
import com.melmevio.waka.netimpl.NetTaskCallbacks;
import com.melmevio.waka.netimpl.common.NetTask;

/**
 * PK 投票：operatorPart 1 为左方（A 方），2 为右方（B 方）
 */
public class PKOperatorTask extends NetTask<PKOperatorResp> {

    private int pkId;
    private int operatorPart;

    public PKOperatorTask(NetTaskCallbacks.TaskCallback<PKOperatorTask, PKOperatorResp> callback, int pkId, int operatorPart) {
        // The explicit type arguments fix the wrapped callback to this task type and this response
        // type.
        super(NetTaskCallbacks.<PKOperatorTask, PKOperatorResp>wrap(callback), true, AppConfig.pkOperatorPath, AppRequest.HttpMethod.post);
        this.pkId = pkId;
        this.operatorPart = operatorPart;
    }

    @Override
    protected boolean fillParams() {
        request.putJsonParam("pkId", pkId);
        // The side is sent as given; values other than 1 and 2 are not checked here.
        request.putJsonParam("operatorPart", operatorPart);
        return true;
    }

    @Override
    protected Class<PKOperatorResp> getResultClass() {
        return PKOperatorResp.class;
    }
}
