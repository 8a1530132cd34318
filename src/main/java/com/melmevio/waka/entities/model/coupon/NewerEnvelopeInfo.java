/*
 * Holds one prize entry: draw and prize ids, name, image, detail, amounts, total coin, end time
 * and a draw flag. Apart from the ids and the flag, every value is kept as a string.
 */
package com.melmevio.waka.entities.model.coupon;

public class NewerEnvelopeInfo {
    private int drawId;
    private int prizeId;
    private String prizeName;
    private String prizeImage;
    private String exchangeAmount;
    private String originAmount;
    private String prizeDetail;
    private String totalCoin;
    private String endTime;
    private boolean draw;

    public int getDrawId() {
        return drawId;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public String getPrizeName() {
        return prizeName;
    }

    public String getPrizeImage() {
        return prizeImage;
    }

    public String getExchangeAmount() {
        return exchangeAmount;
    }

    public String getOriginAmount() {
        return originAmount;
    }

    public String getPrizeDetail() {
        return prizeDetail;
    }

    public String getTotalCoin() {
        return totalCoin;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isDraw() {
        return draw;
    }

    /**
     * The draw flag is the only value in this class with a setter, so callers can mark it after
     * the object exists.
     */
    public void setDraw(boolean draw) {
        this.draw = draw;
    }
}
