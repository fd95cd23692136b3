/*
 * Pager adapter that keeps its fragments in the fragment manager for good and shows or hides them
 * instead of adding and removing them. The pager's instantiateItem and destroyItem calls are
 * gathered into one transaction that finishUpdate commits and executes at once. In single mode
 * only the first fragment is a page; switching modes calls notifyDataSetChanged, and
 * getItemPosition returns POSITION_NONE for pages that are not part of the current mode.
 */
package com.zenrimex.rcs.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

public class MainAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private final ArrayList<Fragment> fragments;
    private FragmentTransaction transaction = null;
    /**
     * When true the pager has one page, the list's first fragment.
     */
    private boolean singleMode;

    public MainAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        fragmentManager = fm;
        this.fragments = fragments;
    }

    @Override
    public void startUpdate(View container) {
        // Ignore
    }

    public boolean isSingleMode() {
        return singleMode;
    }

    /**
     * notifyDataSetChanged fires only on a real change, so repeated calls with the same value do
     * not reload the pager.
     */
    public void setSingleMode(boolean singleMode) {
        if (singleMode != this.singleMode) {
            this.singleMode = singleMode;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return singleMode ? 1 : fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // In single mode, fragments 1 and 2 give POSITION_NONE, so the pager calls destroyItem for
        // them, which hides them.
        if (singleMode) {
            if (object == fragments.get(0)) {
                return 0;
            }
        } else {
            if (object == fragments.get(1)) {
                return 1;
            } else if (object == fragments.get(0)) {
                return 0;
            } else if (object == fragments.get(2)) {
                return 2;
            }

        }

        return POSITION_NONE;
    }

    private Fragment getFragmentAt(int position) {
        if (singleMode) {
            if (position == 0) {
                return fragments.get(0);
            }
        } else {
            if (position == 1) {
                return fragments.get(1);
            } else if (position == 0) {
                return fragments.get(0);
            } else if (position == 2) {
                return fragments.get(2);
            }
        }

        // Reached for any position beyond the current mode's count, for example position 1 in
        // single mode.
        throw new IllegalArgumentException("position: " + position);
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Opened on first use and shared by every call until finishUpdate commits it.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getFragmentAt(position);

        // The fragment was already added by its owner; the pager only makes it visible.
        transaction.show(fragment);

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        // Hiding keeps the fragment and its view alive so it can be shown again.
        transaction.hide((Fragment) object);
    }

    @Override
    public void finishUpdate(View container) {
        // Commits and executes at once so show and hide take effect before the pager lays out its
        // pages.
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved; the activity restores the tab from its static currentTab.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }
}
