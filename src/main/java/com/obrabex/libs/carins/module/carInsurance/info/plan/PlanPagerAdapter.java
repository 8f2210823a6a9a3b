/*
 * Gives a ViewPager the plan tabs' pages as android.app fragments. During one pager update,
 * instantiateItem and destroyItem queue add, attach and detach steps on a single shared
 * transaction, and finishUpdate commits and runs it. Running it at once means each fragment has a
 * view before isViewFromObject compares views. setPrimaryItem moves menu visibility to the page
 * being shown, and every other page keeps its menu hidden.
 */
package com.obrabex.libs.carins.module.carInsurance.info.plan;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The plan tabs' pages: android.app fragments kept in the FragmentManager under a tag per pager
 * and position (a page left is detached, not removed), so a recreated screen finds them again.
 */
public class PlanPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private final PlanFragment[] fragments;
    private final String[] titles;
    /**
     * Open only between the pager's first item call of an update and finishUpdate, which commits
     * it and sets it back to null.
     */
    private FragmentTransaction transaction;
    /**
     * The page whose menu is visible; null until the pager first sets a primary item.
     */
    private Fragment primary;

    public PlanPagerAdapter(FragmentManager fragmentManager, PlanFragment[] fragments, String[] titles) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // The container id keeps tags apart for pagers that share one FragmentManager, e.g.
        // container 7 and position 2 give "plan:7:2".
        String tag = "plan:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.attach(fragment);
        } else {
            // The array's fragment is used only when the manager holds none under this tag, which
            // is the case on first show.
            fragment = fragments[position];
            transaction.add(container.getId(), fragment, tag);
        }
        // A page that is not the shown one starts with its menu hidden, so only setPrimaryItem can
        // show it.
        if (fragment != primary) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach tears down the view but leaves the fragment in the manager, so instantiateItem
        // finds it by tag and attaches it again.
        transaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // This commit still goes through when the activity's state is already saved.
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Runs the queued steps now, so the views exist before the pager asks
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
