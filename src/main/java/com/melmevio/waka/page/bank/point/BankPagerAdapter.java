package com.melmevio.waka.page.bank.point;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.scrollablelayout.ScrollableHelper;
import com.melmevio.waka.entities.model.bank.point.PointMall;
import com.melmevio.waka.entities.model.bank.point.filter.NavBank;

import java.util.ArrayList;

/**
 * One PointHomeMallFragment per bank tab. The recommend tab gets the recommended malls, the
 * other tabs load their bank's malls themselves.
 */
public class BankPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<NavBank> banks = new ArrayList<>();
    private ArrayList<PointHomeMallFragment> fragments = new ArrayList<>();

    public BankPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * New data replaces every page.
     */
    public void setData(ArrayList<NavBank> banks, ArrayList<PointMall> recommendMalls) {
        this.banks = banks;
        fragments = new ArrayList<>();
        for (NavBank bank : banks) {
            fragments.add(PointHomeMallFragment.newInstance(bank,
                    bank.getBankId() == NavBank.BANK_ID_RECOMMEND ? recommendMalls : null));
        }
        notifyDataSetChanged();
    }

    /**
     * The page's container, or null while there is no page at position (e.g. before any data).
     */
    public ScrollableHelper.ScrollableContainer getScrollableContainer(int position) {
        return position >= 0 && position < fragments.size() ? fragments.get(position) : null;
    }

    public NavBank getTabData(int position) {
        return position >= 0 && position < banks.size() ? banks.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Old pages are not kept after setData.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return banks.get(position).getBankShortName();
    }
}
