/*
 * Groups a merchant's branches, newsletters, credit card and point-mall wrapper. The list setters
 * copy incoming items into a list this object owns, reuse that list across calls, and store null
 * for null or empty input. setPointMalls does the same by building a fresh SupplyMall. isEmpty
 * treats null, empty lists, a missing card and an empty mall alike, and clear sets all four parts
 * back to null.
 */
package com.melmevio.waka.entities.model.supply;

import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.entities.model.branch.Branch;
import com.melmevio.waka.entities.model.card.CreditCard;
import com.melmevio.waka.entities.model.newsletter.Newsletter;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 商家数据
 *
 */
public class SupplyData implements Serializable {

    private ArrayList<Branch> branches;             // 品牌
    private ArrayList<Newsletter> newsletters;      // 资讯
    private CreditCard creditCard;                  // 商户信用卡
    private SupplyMall supplyMall;                  // 商户商城


    public ArrayList<Branch> getBranches() {
        return branches;
    }


    public void setBranches(ArrayList<Branch> branches) {
        // After this runs with null or empty input, getBranches returns null rather than an empty
        // list.
        if (branches == null || branches.size() == 0) {
            this.branches = null;
            return;
        }
        // Copying keeps later changes to the caller's list out of this object. A list returned by
        // an earlier getBranches call is the same object, so it sees the clear and the new items.
        if (this.branches == null) {
            this.branches = new ArrayList<>();
        } else {
            this.branches.clear();
        }
        this.branches.addAll(branches);
    }

    public ArrayList<Newsletter> getNewsletters() {
        return newsletters;
    }

    public void setNewsletters(ArrayList<Newsletter> newsletters) {
        // Same rule as setBranches: null or empty input stores null, and other input is copied
        // into the owned list.
        if (newsletters == null || newsletters.size() == 0) {
            this.newsletters = null;
            return;
        }
        if (this.newsletters == null) {
            this.newsletters = new ArrayList<>();
        } else {
            this.newsletters.clear();
        }
        this.newsletters.addAll(newsletters);
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }

    public SupplyMall getSupplyMall() {
        return supplyMall;
    }


    /**
     * Replaces rather than merges. A new SupplyMall is built on each call, so any reference to the
     * old one keeps the old malls.
     */
    public void setPointMalls(ArrayList<PointMall> pointMalls) {
        if (pointMalls == null || pointMalls.size() == 0) {
            supplyMall = null;
        } else {
            supplyMall = new SupplyMall(pointMalls);
        }
    }

    public void clear() {
        branches = null;
        creditCard = null;
        newsletters = null;
        supplyMall = null;
    }

    public boolean isEmpty() {
        // A card alone makes the data non-empty. A mall whose point-mall list is empty does not.
        return (branches == null || branches.size() == 0) && (newsletters == null || newsletters.size() == 0) && creditCard == null && (supplyMall == null || supplyMall.isEmpty());
    }
}
