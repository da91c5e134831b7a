/*
 * Shows a single management page inside BaseMgtActivity: one audio album's downloads, one video
 * album's downloads, the picture-book collection, or the list of running downloads. The static
 * starters put a type code and, optionally, a CommonBean bundle into the intent. initFragments and
 * getPageTitle read both back from the intent.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.down.AudioDownFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.frg.down.VideoDowningFrg;
import com.melnodex.newstory.ui.frg.mine.CollPicListFrg;
import com.melnodex.newstory.ui.frg.mine.VideoDownFrg;

import java.util.ArrayList;

/**
 * 单页的管理页面：一个专辑的下载、正在下载、绘本合集。
 */
public class MgtContainerActivity extends BaseMgtActivity {
    private static final String PARAM_TYPE = "PARAM_TYPE";
    private static final String PARAM_BEAN = "PARAM_BEAN";
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_DOWNING = 3;
    private static final int TYPE_PIC_LIST = 4;

    public static void startAudio(Activity activity, CommonBean bean) {
        start(activity, TYPE_AUDIO, bean);
    }

    public static void startVideo(Activity activity, CommonBean bean) {
        start(activity, TYPE_VIDEO, bean);
    }

    public static void startDowning(Activity activity) {
        start(activity, TYPE_DOWNING, null);
    }

    public static void startPicList(Activity activity) {
        start(activity, TYPE_PIC_LIST, null);
    }

    /**
     * The bean goes in as a bundle only when it is non-null; the downing and picture-list pages
     * start without one.
     */
    private static void start(Activity activity, int type, CommonBean bean) {
        Intent intent = new Intent(activity, MgtContainerActivity.class);
        intent.putExtra(PARAM_TYPE, type);
        if (bean != null) {
            intent.putExtra(PARAM_BEAN, bean.toBundle());
        }
        activity.startActivity(intent);
    }

    private int getType() {
        // A missing type extra becomes TYPE_DOWNING, and any unknown code also lands in the
        // default branches below, so the fallback page is always the downing list.
        return getIntent().getIntExtra(PARAM_TYPE, TYPE_DOWNING);
    }

    private CommonBean getBean() {
        CommonBean bean = CommonBean.getBeanFmBundle(getIntent().getBundleExtra(PARAM_BEAN));
        // Never returns null: with no bundle an empty CommonBean is used, and its mName may then
        // be null as a title.
        return bean != null ? bean : new CommonBean();
    }

    @Override
    protected void initViews() {
        // Only one fragment is ever added, so the tab indicator is hidden.
        setShowIndicator(false);
    }

    @Override
    protected void initFragments(ArrayList<BaseManageFrg> fragments) {
        BaseManageFrg frg;
        switch (getType()) {
            case TYPE_AUDIO:
                // The audio page takes the bean through its factory. The video page gets the same
                // bean bundle set as its arguments after it is created.
                frg = AudioDownFrg.newInstance(getBean());
                break;
            case TYPE_VIDEO:
                frg = VideoDownFrg.newInstance();
                frg.setArguments(getBean().toBundle());
                break;
            case TYPE_PIC_LIST:
                frg = CollPicListFrg.newInstance();
                break;
            default:
                frg = VideoDowningFrg.newInstance();
                break;
        }
        // Registers this activity as the page's EditListener, so selection counts and edit toggles
        // come back here.
        frg.setHostActivity(this);
        fragments.add(frg);
    }

    @Override
    protected String getPageTitle() {
        switch (getType()) {
            case TYPE_AUDIO:
            case TYPE_VIDEO:
                return getBean().mName;
            case TYPE_PIC_LIST:
                return "绘本合集";
            default:
                return "正在下载";
        }
    }
}
