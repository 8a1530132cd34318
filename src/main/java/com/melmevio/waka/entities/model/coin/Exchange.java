/*
 * One exchange offer: id, required amount as text, prize name and image, and a claimed flag that
 * setDraw can change.
 */
package com.melmevio.waka.entities.model.coin;

public class Exchange {
	// 兑换项id
	private String id;

	// 兑换所需数量
	private String amount;

	private String prizeName;

	// 奖品图片
	private String prizeImage;

	// 是否已领取
	private boolean draw;


	public String getAmount() {
		return amount;
	}

    /**
     * Parses the amount as a double, e.g. "300" gives 300.0; null or non-numeric text is ignored
     * silently and gives 0.
     */
    public double getAmountNum() {
        double num = 0;
        try {
            num = Double.parseDouble(amount);
        } catch (Exception e) {}
        return num;
    }

	public String getId() {
		return id;
	}

	public String getPrizeImage() {
		return prizeImage;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public boolean isDraw() {
		return draw;
	}

    public void setDraw(boolean draw) {
        this.draw = draw;
    }
}
