/*
 * Holds favorite events. AddEvent carries nothing, while DelEvent carries the removed CommonBean.
 */
package com.melnodex.child.story.messagemgr.events;

import com.melnodex.child.story.data.CommonBean;

public class FavoriteEvents {

    public static class AddEvent {
    }

    public static class DelEvent {
        private final CommonBean bean;

        public DelEvent(CommonBean bean) {
            this.bean = bean;
        }

        public CommonBean getBean() {
            return bean;
        }
    }
}
