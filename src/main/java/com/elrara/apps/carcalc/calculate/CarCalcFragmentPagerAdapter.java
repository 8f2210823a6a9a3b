/*
 * Backs a ViewPager with a caller-owned list of fragments: position n is the list's nth fragment,
 * and the page count is the list's size.
 */
package com.elrara.apps.carcalc.calculate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per fragment in the list, in list order.
 */
public class CarCalcFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> _fragmentList;

    public CarCalcFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The list is kept by reference, not copied, so later changes to it change the pages, and
        // the pager learns of them only through notifyDataSetChanged.
        _fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return _fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return _fragmentList.size();
    }
}
