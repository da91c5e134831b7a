/*
 * Holds a download event for one playlist row, which carries the row's CommonBean.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class DownloadEvents2 {

    /** A playlist row's download state changed. */
    public static class DownloadUpdateEvent {
        private final CommonBean bean;

        public DownloadUpdateEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }
}
