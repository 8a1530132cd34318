/*
 * Abstract pager that keeps the category list and leaves getItem to a subclass. Page count, titles
 * and tab data all read that one list. setCategories swaps the list, holding it as given, and
 * tells the pager to refresh.
 */
package com.melmevio.waka.page.main;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.melmevio.waka.entities.model.home.HomeCategory;

import java.util.ArrayList;

/**
 * 首页分类导航的 pager：每个分类一页，页签标题是分类名，getTabData 给出该页的分类（导航栏的
 * “更多”按它打开对应的列表）。每页的 fragment 由首页给出（getItem）。
 */
public abstract class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<HomeCategory> categories = new ArrayList<>();

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setCategories(ArrayList<HomeCategory> categories) {
        this.categories = categories == null ? new ArrayList<HomeCategory>() : categories;
        notifyDataSetChanged();
    }

    /**
     * The page's category, or null while there is no page at position
     */
    public HomeCategory getTabData(int position) {
        // Bounds-checked; getPageTitle has no such check and expects a position below getCount.
        return position >= 0 && position < categories.size() ? categories.get(position) : null;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getCategoryName();
    }
}
