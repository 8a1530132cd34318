/*
 * Holds five string fields for one wallet transaction and exposes each through a getter; nothing
 * in this class assigns them.
 */
package com.melmevio.waka.entities.model.wallet;

public class TransactionRecord {
    private String typeInfo;
    private String statusInfo;
    private String createTime;
    private String remark;
    /**
     * The amount is kept as text rather than a number, so any parsing or formatting is left to
     * whoever reads it.
     */
    private String moneyYuan;

    public String getTypeInfo() {
        return typeInfo;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getMoneyYuan() {
        return moneyYuan;
    }
}
