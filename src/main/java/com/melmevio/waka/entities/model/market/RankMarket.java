/*
 * A Market inside a ranking that also carries its ranked branches. The list getter returns the
 * field itself, which may be null.
 */
package com.melmevio.waka.entities.model.market;

import java.util.ArrayList;

/**
 * 榜单商场
 *
 */
public class RankMarket extends Market {

    private ArrayList<RankMarketBranch> marketRankBranchVos;

    public ArrayList<RankMarketBranch> getMarketRankBranchVos() {
        return marketRankBranchVos;
    }
}
