/*
 * Serves ViewPager pages as fragments, each tagged with the adapter's hash code and the page's
 * item id so it can be found again. instantiateItem and destroyItem queue attach, add or detach
 * operations on one transaction, opened lazily and shared until finishUpdate commits it, allowing
 * state loss, and runs it at once. setPrimaryItem moves menu visibility and the user-visible hint
 * to the current page. No pager state is saved or restored.
 */
package com.melnodex.child.story.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.log.AppLog;

public abstract class FragmentPagerAdapterEx extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";

    private final FragmentManager fragmentManager;
    /**
     * Open between the first instantiateItem or destroyItem call of an update and finishUpdate,
     * which commits it and resets it to null.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimary = null;

    public FragmentPagerAdapterEx(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentTag(itemId);
        // A fragment detached earlier is still in the manager under its tag, so it is reattached
        // instead of being created again through getItem.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            AppLog.d(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            AppLog.d(TAG, "Adding item #" + itemId + ": f=" + fragment);
            currentTransaction.add(container.getId(), fragment, makeFragmentTag(itemId));
        }
        // Pages other than the current primary start with their menu and user-visible hint off.
        if (fragment != currentPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        String tag = String.valueOf(object);
        Fragment fragment = (Fragment) object;
        AppLog.d(TAG, "Detaching item #" + itemId + ": f=" + tag + " v=" + fragment.getView());
        // Detach keeps the fragment in the manager, so a later instantiateItem finds it by tag.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimary) {
            if (currentPrimary != null) {
                currentPrimary.setMenuVisibility(false);
                currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // Allowing state loss keeps a commit after the host saved its state from throwing;
            // executePendingTransactions applies the queued operations at once.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when that view is the fragment's own root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // Returns null, so the pager gets no adapter state to restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable p, ClassLoader cl) {
    }

    /**
     * Return a unique identifier for the item at the given position.
     */
    public long getItemId(int position) {
        // The tag is built from this id, so pages whose identity differs from their position need
        // an override.
        return position;
    }

    private String makeFragmentTag(long itemId) {
        // Contains this adapter's hashCode, so a new adapter instance does not find fragments
        // tagged by an earlier one; hash 12345 and id 2 give "android:switcher:12345:2".
        return "android:switcher:" + hashCode() + ":" + itemId;
    }

}
