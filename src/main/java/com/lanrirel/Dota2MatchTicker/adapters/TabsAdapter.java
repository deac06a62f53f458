/*
 * Supplies a ViewPager with one framework fragment per tab registered through addTab, in the order
 * added. The pager's instantiateItem and destroyItem calls queue onto one shared
 * FragmentTransaction, opened by whichever runs first. finishUpdate commits that transaction and
 * runs it, and until it is called the queued attach, add and detach steps have not happened.
 */
package com.lanrirel.Dota2MatchTicker.adapters;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter over framework fragments: each tab's fragment is created once through the
 * activity's fragment manager and tagged "android:switcher:<pager id>:<position>", then attached
 * and detached as the pager needs it.
 */
public class TabsAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final FragmentManager mFragmentManager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    /**
     * Null between pager updates, which tells finishUpdate there is nothing to commit.
     */
    private FragmentTransaction mCurTransaction;

    private static final class TabInfo {
        private final String mTitle;
        private final Class<?> mClass;
        private final Bundle mArgs;

        TabInfo(String title, Class<?> fragmentClass, Bundle args) {
            mTitle = title;
            mClass = fragmentClass;
            mArgs = args;
        }
    }

    public TabsAdapter(Activity activity, ViewPager pager) {
        mActivity = activity;
        mFragmentManager = activity.getFragmentManager();
        // The adapter attaches itself here, so tabs added later reach the pager through the
        // notifyDataSetChanged in addTab.
        pager.setAdapter(this);
    }

    public void addTab(String title, Class<?> fragmentClass, Bundle args) {
        mTabs.add(new TabInfo(title, fragmentClass, args));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).mTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Example: pager id 7 at position 2 gives "android:switcher:7:2". A fragment the manager
        // already holds under that tag is attached again instead of being created twice.
        final String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            final TabInfo info = mTabs.get(position);
            fragment = Fragment.instantiate(mActivity, info.mClass.getName(), info.mArgs);
            mCurTransaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach, not remove, keeps the fragment in the manager under its tag for the next
        // instantiateItem.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // Runs the commit now, so it has taken effect before the pager next calls
            // isViewFromObject, which compares against each fragment's view.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
