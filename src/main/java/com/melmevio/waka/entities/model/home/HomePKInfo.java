/*
 * Holds a home PK activity with an optional id and status. The boxed fields let the getters return
 * -1 when a value is absent. isValid checks only the id, and onOperatorSuccess passes a vote on to
 * the operator info when there is one.
 */
package com.melmevio.waka.entities.model.home;

/**
 * 首页pk
 */
public class HomePKInfo {
    private Integer id;
    private String activityName;
    private String imgHomeUrl;
    private Integer operatorStatus;
    private HomePKOperatorInfo operatorInfo;

    public int getId() {
        return id == null ? -1 : id;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getImgHomeUrl() {
        return imgHomeUrl;
    }

    public int getOperatorStatus() {
        return operatorStatus == null ? -1 : operatorStatus;
    }

    public HomePKOperatorInfo getOperatorInfo() {
        return operatorInfo;
    }

    public void onOperatorSuccess(int operatorPart) {
        HomePKOperatorInfo info = getOperatorInfo();
        if (info != null) {
            info.onOperator(operatorPart);
        }
    }

    public boolean isValid() {
        return id != null;
    }
}
