/*
 * Runs fragment navigation in MainActivity.Instance's support FragmentManager. replaceFragment
 * swaps a container's fragment, while showFragmentInActivity adds one to realtabcontent (sub) or
 * app_child_layout (main); both add to the back stack and push the same fragment onto the static
 * fragmentStack. popBackStackEntries pops one back-stack entry and one stack entry, and
 * clearBackStack empties both, so each push needs a matching pop to keep the stack in step.
 * switchTab clears everything, then moves MainActivity to another tab and posts a sticky
 * TabSwitchEvent.
 */
package com.melnodex.child.story.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.R;
import com.melnodex.child.story.messagemgr.events.TabEvent;
import com.melnodex.child.story.ui.activity.MainActivity;

import java.util.Stack;

import framework.core.common.utils.StringUtils;

/**
 * Tracks fragments shown through showFragment and replaceFragment alongside the FragmentManager
 * back stack, so the current tag and fragment can be read without querying the manager.
 */
public class NavigationUtils {
	public static final String MAIN_FRAGMENT = "TabFragment";
	final static String TAG = "FragmentControl";

	/**
	 * Pairs of (tag, fragment); the last element is the top, i.e. the current fragment.
	 */
	static Stack<Pair<String, Fragment>> fragmentStack = new Stack<>();

	public static final void replaceMainFragment(int fragmentId, Fragment fragment) {
		replaceFragment(MainActivity.Instance, fragmentId, fragment);
	}

	/**
	 * An ignoreTabIdx of 0 pops whenever the back stack has at least one entry.
	 */
	public static final boolean popFragment(FragmentActivity fragActivity) {
		return popBackStackEntries(fragActivity.getSupportFragmentManager(), 0);
	}

	public static final boolean popMainFragment() {
		return popFragment(MainActivity.Instance);
	}

	static void clearStack() {
		fragmentStack.clear();
	}

	public static final void replaceFragment(FragmentActivity fragActivity, int fragmentId, Fragment fragment) {
		FragmentManager manager = fragActivity.getSupportFragmentManager();
		replaceFragment(manager, fragmentId, fragment);
	}

	/**
	 * Any exception while showing is logged and reported as false.
	 */
	public static boolean showSubFragment(Fragment fragment, String popTag) {
		try {
			return showFragment(fragment, popTag, FragType.Type_Sub_Flag, 0);
		} catch (Exception e) {
			AppLog.warn(TAG, "show sub fragement error");
			return false;
		}
	}

	public static boolean showMainFragment(Fragment fragment, String popTag) {
		return showMainFragmentWithAnim(fragment, popTag, 0);
	}

	public static final void replaceFragment(FragmentManager fm, int fragmentId, Fragment fragment) {
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(fragmentId, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
		// Adding to the back stack lets popFragment undo this replace; fragmentStack follows it.
		transaction.addToBackStack(null);
		// Recorded under the fragment's simple class name, which is the tag findFragment and
		// getCurrentTag return for it.
		pushFragment(fragment, fragment.getClass().getSimpleName());
		// Commits even after the activity's state was saved; such a transaction can be lost if the
		// activity is restored.
		transaction.commitAllowingStateLoss();
	}

	public static String getCurrentTag() {
		if (fragmentStack.size() > 0) {
			return fragmentStack.get(fragmentStack.size() - 1).first;
		} else {
			// An empty stack means the main tab screen is showing.
			return MAIN_FRAGMENT;
		}
	}

    public static final boolean popBackStackEntries(FragmentManager fm, int ignoreTabIdx) {
        try {
            // Pops only when the back stack holds more than ignoreTabIdx entries; with
            // ignoreTabIdx 1 and a single entry it returns false and nothing changes.
            if (fm.getBackStackEntryCount() > ignoreTabIdx) {
                FragmentManager.BackStackEntry fragmentEntry = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1);
                // Inclusive pop of the top entry's id removes just that entry; the pop itself runs
                // asynchronously.
                fm.popBackStack(fragmentEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Keeps fragmentStack aligned with the back stack.
                popFragments(1);
                return true;
            }
        } catch (Throwable e) {
            AppLog.error("NavigationUtil", e);
        }
        return false;
    }

	public static boolean clearBackStack(FragmentActivity fragActivity) {
		FragmentManager fm = fragActivity.getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the stack is then cleared to
		// match, and the method always returns true.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		clearStack();
		return true;
	}

	public static void switchTab(FragmentActivity context, int tabId, String switchTag) {
		// Clears first so the new tab is not left under fragments shown from the old one.
		NavigationUtils.clearBackStack(context);
		if (MainActivity.Instance != null) {
			MainActivity.Instance.setTabIndex(tabId);
		}
		// Sticky: the main screen is stopped under the caller's screen and takes it when it comes back.
		org.greenrobot.eventbus.EventBus.getDefault().postSticky(new TabEvent.TabSwitchEvent(switchTag));
	}

	public static boolean showMainFragmentWithAnim(Fragment fragment, String popTag, int animRes) {
		try {
			return showFragment(fragment, popTag, FragType.Type_Main_Flag, animRes);
		} catch (Throwable e) {
			AppLog.warn(TAG, "show main fragement error");
			return false;
		}
	}

	/**
	 * Type_Sub_Flag goes to realtabcontent; every other type goes to app_child_layout.
	 */
	enum FragType {
		Type_Main_Flag, Type_Sub_Flag, Type_Content_Flag
	}

	private static boolean showFragment(Fragment fragment, String popTag, FragType type, int animRes) {
		FragmentActivity fragActivity = MainActivity.Instance;
		return showFragmentInActivity(fragActivity, fragment, popTag, type, animRes);
	}

	private static boolean showFragmentInActivity(FragmentActivity fragActivity, Fragment fragment, String popTag,
			FragType type, int animRes) {
		FragmentManager fm = fragActivity.getSupportFragmentManager();
		FragmentTransaction transation = fm.beginTransaction();
		// An animRes of 0 means no custom animation; otherwise only an enter animation is set.
		if (animRes != 0) {
			transation.setCustomAnimations(animRes, 0);
		}

		if (type == FragType.Type_Sub_Flag) {
			transation.add(R.id.realtabcontent, fragment, popTag);
		} else {
			transation.add(R.id.app_child_layout, fragment, popTag);
		}

		// Checked before the push, so with stack [A, B] this hides A; with fewer than two entries
		// nothing is hidden.
		if (fragmentStack.size() > 1) {
			transation.hide(fragmentStack.get(fragmentStack.size() - 2).second);
		}

		transation.setTransition(FragmentTransaction.TRANSIT_NONE);
		transation.addToBackStack(popTag);
		pushFragment(fragment, popTag);
		transation.commitAllowingStateLoss();
		// Always true here; failures arrive as exceptions, which the public callers catch and turn
		// into false.
		return true;
	}

	static void pushFragment(Fragment fragment, String tag) {
		Pair<String, Fragment> pair = new Pair<String, Fragment>(tag, fragment);
		fragmentStack.push(pair);
	}

	public static Fragment findFragment(String popTag) {
		// An empty tag finds nothing.
		if (StringUtils.isEmpty(popTag)) {
			return null;
		} else {
			// Searches from bottom to top, so with a repeated tag the oldest entry wins.
			for (int i = 0; i < fragmentStack.size(); i++) {
				Pair<String, Fragment> pair = fragmentStack.get(i);

				if (pair.first.equals(popTag)) {
					return pair.second;
				}
			}
		}

		return null;
	}

	static void popFragments(int num) {
		for (int i = 0; i < num; i++) {
			// Pops at most num entries; each pop asked of an empty stack only logs a warning.
			if (fragmentStack.size() > 0) {
				Pair<String, Fragment> pair = fragmentStack.pop();
				AppLog.info(TAG, "pop fragment:" + pair.first);
			} else {
				AppLog.warn(TAG, "pop fragment error");
			}
		}
	}

	public static Fragment getCurrentFragment() {
		if (fragmentStack.size() > 0) {
			return fragmentStack.get(fragmentStack.size() - 1).second;
		} else {
			// Empty stack: no tracked fragment, matching the MAIN_FRAGMENT fallback in
			// getCurrentTag.
			return null;
		}
	}
}
