/*
 * Holds tab and navigation events. ShowFrgEvent and its subtype Selected carry a fragment class.
 * TabSwitchEvent carries a title, and all three of its getters return that same string,
 * getTabIndex included. NavFrgEvent and its subtype ShowFragment carry a target class plus a
 * Bundle of arguments.
 */
package com.melnodex.child.story.messagemgr.events;

import android.os.Bundle;

public class TabEvent {

    /** A main tab was shown; target is the tab fragment's class. */
    public static class ShowFrgEvent {
        private final Class<?> target;

        public ShowFrgEvent(Class<?> target) {
            this.target = target;
        }

        public Class<?> getTarget() {
            return target;
        }
    }

    public static class Selected extends ShowFrgEvent {
        public Selected(Class<?> target) {
            super(target);
        }
    }

    /** Asks the current tab to select the sub tab with this title. */
    public static class TabSwitchEvent {
        private final String title;

        public TabSwitchEvent(String title) {
            this.title = title;
        }

        public String getTabTitle() {
            return title;
        }

        public String getTitle() {
            return title;
        }

        public String getTabIndex() {
            return title;
        }
    }

    /** Asks the main activity to show a fragment of this class with these arguments. */
    public static class ShowFragment extends NavFrgEvent {
        public ShowFragment(Class<?> target, Bundle args) {
            super(target, args);
        }
    }

    public static class NavFrgEvent {
        private final Class<?> target;
        private final Bundle args;

        public NavFrgEvent(Class<?> target, Bundle args) {
            this.target = target;
            this.args = args;
        }

        public Class<?> getTarget() {
            return target;
        }

        public Bundle getArgs() {
            return args;
        }
    }
}
