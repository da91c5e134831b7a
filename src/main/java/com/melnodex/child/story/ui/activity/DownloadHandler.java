/*
 * Turns download messages into item updates, database writes, EventBus events and listener
 * callbacks. Each message names its item by index in arg2, looked up in FavDataMgr, and carries a
 * size or progress value in arg1. The first branch stores progress and completion, and the switch
 * after it notifies the item's listener. fileSize is kept between messages, so the size message
 * must come before progress for the stored size and the finished check to be right. Any exception
 * ends handling of that message silently.
 */
package com.melnodex.child.story.ui.activity;

import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.StoryItem;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.storage.db.DataManager;
import com.melnodex.child.story.messagemgr.events.DownloadEvents;
import com.melnodex.child.story.ui.util.ClickThrottle;

import org.greenrobot.eventbus.EventBus;

public class DownloadHandler extends Handler {
    private final String tag = "DownloadHandler";

    /**
     * Set only by the total size message and stays 0 until then; copied into mFileSize on type 16
     * progress.
     */
    private int fileSize = 0;
    private int progress = 0;

    @Override
    public void handleMessage(Message msg) {
        try {
            int index = msg.arg2;
            CommonBean net = null;

                net = FavDataMgr.getInstance().getItem(index);
            // download progress
            if (msg.what == 134217730) {
                progress = msg.arg1;
                // Progress is only saved and posted for items with request type 16; the listener
                // callbacks below get it for every type.
                if (net.mRequestType == 16) try {
                    net.mFileSize = fileSize;
                    net.updateProgress(progress);
                    // The database write and DownUpdateEvent happen only when ClickThrottle allows
                    // key DownUpdate with 3000L, not on every progress message.
                    if (ClickThrottle.isAllowed("DownUpdate", 3000L)) {
                        StoryItem.setGlobalTag(net.mName);
                        DataManager.getInstance().getDownloadDbHelper().insertDownload(net);
                        EventBus.getDefault()
                                .post(new DownloadEvents.DownUpdateEvent(net));
                    }
                } catch (Exception e) {
                    AppLog.error(tag, "进度更新异常 " + e);
                }
            // file saved
            } else if (msg.what == 134217737) {
                // Completion marks mDownload 1, clears the global tag that progress set from the
                // item name, and stores the item before posting CompleteEvent.
                net.mDownload = 1;
                StoryItem.setGlobalTag(null);
                DataManager.getInstance().getDownloadDbHelper().insertDownload(net);
                DataManager.getInstance().getDownCollDao().onChildRemoved(net);
                EventBus.getDefault().post(new DownloadEvents.CompleteEvent(net));
            }

            // the total size message is handled even without a listener
            if (net == null || net.listener == null) {
                if (msg.what == 134217729) {
                } else {
                    return;
                }
            }
            switch (msg.what) {
            case 134217729:
                fileSize = msg.arg1;
                break;
            case 134217730:
                progress = msg.arg1;

                // After a size message with arg1 5000, progress 5000 calls notifyItemFinished, and
                // 4999 calls notifyPlayChanged(4999, 5000, net).
                if (fileSize == progress) {
                    net.listener.notifyItemFinished(net);
                } else {
                    net.listener.notifyPlayChanged(progress, fileSize, net);
                }
                break;
            case 134217737:
                net.listener.notifyItemFinished(net);
                break;
            case 134217731:
                net.listener.notifyItemStarted(net);
                break;
            default:
                break;
            }
        } catch (Exception e) {

        }
    }

}
