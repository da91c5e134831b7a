/*
 * Holds download event types. The add, remove, delete and list-change events carry no data.
 * CompleteEvent and DownUpdateEvent each carry the affected CommonBean, which is fixed when the
 * event is built.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class DownloadEvents {

    public static class DownAddEvent {
    }

    public static class DownRemovedEvent {
    }

    public static class DownDeleteEvent {
    }

    public static class ListChangedEvent {
    }

    /** A download finished; bean is the finished item. */
    public static class CompleteEvent {
        private final CommonBean bean;

        public CompleteEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }

    /** Progress of a running download; the bean carries the progress. */
    public static class DownUpdateEvent {
        private final CommonBean bean;

        public DownUpdateEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }

        /**
         * Returns the same bean as getBean.
         */
        public CommonBean getTask() {
            return bean;
        }
    }
}
