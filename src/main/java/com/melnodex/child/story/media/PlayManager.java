/*
 * Starts playback from the UI through one shared instance. For audio, it checks VIP access, writes
 * the chapter list, index and book fields into the static PlayState2, and sends the
 * "melnodex.child.listen.play" broadcast that PlayService handles. It then saves history and logs
 * the source. For picture books, it passes the VIP check and the "don't keep activities" check,
 * stores the book with PlayState2.setPictureStory, posts a PicPlayEvent and opens BookActivity.
 * The PlayState2 fields are written before the broadcast and the launch, so their receivers read
 * the new item.
 */
package com.melnodex.child.story.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.melnodex.base.utils.PackageUtils;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.GlobalState;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.util2.AppUtil;
import com.melnodex.child.story.messagemgr.events.PicPlayEvent;
import com.melnodex.child.story.umeng.UmengHelper;
import com.melnodex.child.story.ui.activity.book.BookActivity;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DialogManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PlayManager {
    private static PlayManager instance = new PlayManager();

    /**
     * The Activity argument is ignored; both overloads return the same eagerly created instance.
     */
    @Deprecated
    public static PlayManager getInstance(Activity activity) {
        return instance;
    }

    public static PlayManager getInstance() {
        return instance;
    }

    /**
     * 播放音频
     *
     * @param beans 分集列表
     * @param curBook 本书的bean
     * @param index 要播放目录的index
     */
    public void playChapters(final DuoList<CommonBean> beans, final CommonBean curBook, final int index) {
        // A null list stops here with a toast, before any shared state is changed.
        if(beans == null){
            ToastUtils.showLong("数据错误，无法播放");
            return;
        }
        // The VIP check runs only for an index inside [0, size). An index such as -1, or one equal
        // to size, skips the check, and setup still continues below.
        if (beans != null // 防止外部传入空
                && index >= 0 && index < beans.size()) {// 防止越界
            boolean canPlay = AppUtil.checkVipAccess(beans.get(index),
                    getContext(), "audo_click");// VIP 检测
            if (!canPlay)
                return;
        }
        // Shows the mobile-data toast at most once, because GlobalState.PLAY_MOBILE_TIP stays true
        // after the first time.
        showMobileDataTip();
        PlayState2.mChapterList = beans;
        PlayState2.mIndex = index;
        // Type 4 replaces any 18 left by setPictureStory, so isPictureRequest turns false once
        // audio starts.
        PlayState2.mRequestType = 4;
        // With a null curBook, the book fields keep their earlier values while the chapter list
        // and index are new.
        if (curBook != null) {
            PlayState2.mBookId = curBook.mRid;
            PlayState2.mCurBook = curBook;
            PlayState2.mTotalCount = curBook.mPlayCount;
            PlayState2.mBookTitle = curBook.mName;
            PlayState2.mType = curBook.mType;
            PlayState2.mDigest = curBook.mDigest;

        }

        // PlayService's actionReceiver picks this up, checks the list set above, requests audio
        // focus and calls play2.
        Intent serviceIntent = new Intent("melnodex.child.listen.play");
        getContext().sendBroadcast(serviceIntent);

        HistoryDataMgr.Ins.save(curBook, index,  beans);

        if(curBook != null){
            // The request type is logged as a string, for example "4".
            UmengHelper.logEventWithValue("PlaySrc", "" + curBook.mRequestType);
        }
    }

    /**
     * 设置数据后，启动BookActivity
     *
     * @param bean 要打开的图书
     */
    public void openPictureStory(final Activity activity, final CommonBean bean, final CommonBean parent) {
        openPictureStory(activity, bean, parent, null, -1);
    }

    /** As above, handing BookActivity the list the book is in and its position ("下一本", the bottom strip). */
    public void openPictureStory(final Activity activity, final CommonBean bean, final CommonBean parent,
                                 final ArrayList<CommonBean> books, final int pos) {
        // A null book returns silently, with no dialog or event.
        if (bean == null)
            return;
        boolean canPlay = AppUtil.checkVipAccess(bean, getContext(), "pic_click");// VIP检测
        if (!canPlay)
            return;

        // The developer-option check runs only after VIP access is granted, so a blocked user
        // never sees that dialog.
        if (!checkDeveloperOption(activity))
            return;

        PlayState2.setPictureStory(bean, parent);
        PicPlayEvent event = new PicPlayEvent();
        EventBus.getDefault().post(event);

        BookActivity.launch(activity, books, pos);

        // The play log is sent only when a parent is given, with 18 as the request type.
        if (parent != null) {
            UserActionTracker.sendPlayLogDefaultSrc(PlayState2.mPictureStoryBean.mRid, parent.mRid, parent.mRootId, 18,
                    parent.mFrPath);
        }
    }

    /**
     * Returns false while the system finishes activities on leave, and shows a dialog. "设置" opens
     * developer settings; "取消" has no listener and only closes it.
     */
    private boolean checkDeveloperOption(final Activity activity) {
        if (AppUtil.isAlwaysFinishActivities()) {
            DialogManager.create(activity, R.id.common_dialog).show("提示", "请关闭'开发者选项'中'不保留活动'功能，再尝试播放",
                    new DialogButton[]{new DialogButton("取消 ", null), new DialogButton("设置 ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PackageUtils.openDeveloperSettings();
                        }
                    })});
            return false;
        }
        return true;
    }

    private Context getContext() {
        return App.getContext();
    }

    private void showMobileDataTip() {
        if (!GlobalState.PLAY_MOBILE_TIP && NetworkStateUtil.isMobileConnected()) {
            ToastUtils.showShort(AppEnvironment.getResString(R.string.toast_traffic_tips));
            GlobalState.PLAY_MOBILE_TIP = true;
        }
    }
}
