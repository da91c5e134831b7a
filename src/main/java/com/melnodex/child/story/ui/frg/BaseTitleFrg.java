/*
 * Base for fragments that share one frame: an optional title header, an optional play-control
 * panel, a content panel the subclass fills through createContentView, shadows, and a status-bar
 * strip sized from the host activity. onCreateView builds these in a fixed order, so state set by
 * earlier steps, such as headerLayout, is visible to later steps and to the subclass's content.
 * Fragment arguments can supply a CommonBean and turn the status strip off. When needsPlayCtrl is
 * true, the fragment attaches a play observer in onCreate, detaches it in onDestroy, and registers
 * its panel controller with the shared MainPlayCtrl.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.i.PlayerStateAdapter;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.activity.ActivityHost;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.controller.FrgPlayCtrl;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.ui.widget.DuoImageView;

import framework.core.common.utils.StringUtils;

public abstract class BaseTitleFrg extends BaseFragment {
    public static final String KEY_BUNDLE_SHOW_STATUS = "showstatus";
    protected TextView titleView;
    protected DuoImageView leftButton;
    protected DuoImageView rightButton;
    protected View headerLayout;
    protected View rootView;
    /**
     * Set from the showstatus argument; when false, setStatusBarColor leaves the strip untouched.
     */
    protected boolean showStatusBar = true;
    /**
     * Built from the arguments only when they contain a "Rid" key; otherwise it stays null.
     */
    protected CommonBean commonBean;
    private View statusLayout;
    // 标题栏
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left_btn:
                    onLeftButtonClick();
                    break;
                case R.id.iv_right_btn:
                    onRightButtonClick();
                    break;
            }
        }
    };

    /**
     * When a non-ad state is reported, the panel controller refreshes its play mode; this observer
     * is attached only when needsPlayCtrl is true.
     */
    private PlayerStateAdapter playObserver = new PlayerStateAdapter() {
        @Override
        public void setAdShown(boolean isAD) {
            if (playCtrl != null && isAD == false) {
                playCtrl.updatePlayMode();
            }
        }
    };

    private FrgPlayCtrl playCtrl = null;
    private LayoutInflater inflater = null;
    private RelativeLayout contentPanel = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("Rid"))
                commonBean = CommonBean.getBeanFmBundle(bundle);
            if (bundle.containsKey(KEY_BUNDLE_SHOW_STATUS)) {
                showStatusBar = bundle.getBoolean(KEY_BUNDLE_SHOW_STATUS);
            }
        }

        // needsPlayCtrl must give the same answer here and in onDestroy, or the observer is
        // attached without being detached.
        if (needsPlayCtrl())
            MessageManager.getInstance().attachObserver(MessageID.OBSERVER_PLAY, playObserver);
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // The steps below run in order: the header comes before the shadows because both shadow
        // checks read headerLayout. contentPanel and statusLayout are looked up before the methods
        // that use them. The subclass content is built after the header, so it can use titleView
        // and the buttons.
        rootView = inflater.inflate(R.layout.base_title_fragment, container, false);
        contentPanel = (RelativeLayout) rootView.findViewById(R.id.content_panel);
        statusLayout = rootView.findViewById(R.id.status_layout);
        initHeader(rootView);
        setupPlayCtrl(rootView);
        addContentView();
        addShadows();
        applyStatusBarHeight();
        return rootView;
    }

    private void addShadows() {
        // By default both checks are true exactly when a header was inflated; each shadow is 20 px
        // high, the upward one on the panel's bottom edge and the downward one on its top.
        if (hasTopShadow()) {
            View shadowView = new View(getHostActivity());
            shadowView.setBackgroundResource(R.drawable.shadow_upward);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            // Added after the content view, so the shadow is drawn over it.
            contentPanel.addView(shadowView, lp);
        }

        if (hasBottomShadow()) {
            View shadowView = new View(getHostActivity());
            shadowView.setBackgroundResource(R.drawable.shadow_downward);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            contentPanel.addView(shadowView, lp);
        }
    }

    private void addContentView() {
        View contentView = createContentView(contentPanel);
        // Index 0 places the content beneath every other child of the panel, filling the panel in
        // both directions.
        contentPanel.addView(contentView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void setupPlayCtrl(View rootView) {
        if (!needsPlayCtrl())
            return;

        ViewStub vs = (ViewStub) rootView.findViewById(R.id.play_ctr_panel);
        vs.inflate();

        // Once the real panel is inflated, the placeholder is made invisible but still keeps its
        // space in the layout.
        rootView.findViewById(R.id.play_ctr_panel_fake).setVisibility(View.INVISIBLE);

        // If onCreateView runs again, the old controller is removed from the shared MainPlayCtrl
        // before the new one is added, so the fragment keeps one listener there.
        if (playCtrl != null)
            MainPlayCtrl.getInstance(getHostActivity()).removeListener(playCtrl);
        playCtrl = new FrgPlayCtrl(getHostActivity());
        playCtrl.bindViews(rootView);
        MainPlayCtrl.getInstance(getHostActivity()).addListener(playCtrl);
    }

    protected boolean needsPlayCtrl() {
        return false;
    }

    protected abstract View createContentView(ViewGroup parent);

    protected LayoutInflater getInflater() {
        // Created once from the host activity and reused on later calls.
        if (inflater == null)
            inflater = LayoutInflater.from(getHostActivity());

        return inflater;
    }

    /**
     * 子类可以复写此方法以自定义顶部标题
     */
    protected String getTitle() {
        return null;
    }

    /**
     * 子类可以复写此方法以自定义左侧按钮
     */
    protected void onLeftButtonInit() {
    }

    protected void onLeftButtonClick() {
        // A ContainerActivity is closed as a whole; any other host pops this fragment from its
        // stack.
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            NavigationUtils.popFragment(getHostActivity());
        }
    }

    /**
     * 清除所有背景颜色
     */
    protected void clearBackgrounds() {
        if (contentPanel != null) {
            contentPanel.setBackgroundColor(Color.TRANSPARENT);
        }
        if (rootView != null) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    protected boolean hasBottomShadow() {
        return headerLayout != null;
    }

    /**
     * 让子类可以自定义状态颜色的行为
     */
    protected void applyStatusBarHeight() {
        FragmentActivity activity = getHostActivity();
        // Only a host that implements ActivityHost supplies a height; any other host leaves the
        // strip as laid out.
        if (activity == null || !(activity instanceof ActivityHost)) {
            return;
        }
        ActivityHost host = (ActivityHost) activity;
        int mStatusBarHeight = host.getContentLayout();
        setStatusBarHeight(mStatusBarHeight);
    }

    protected boolean hasTopShadow() {
        return headerLayout != null;
    }

    protected void setStatusBarHeight(int statusbarHeight) {
        // Zero or negative heights are ignored.
        if (statusbarHeight > 0) {
            setStatusBarColor(Color.TRANSPARENT, statusbarHeight);
        }
    }

    protected void initHeader(View rootView) {
        String fragmentTitle = getTitle();
        // No title means no header: the stub is not inflated, and headerLayout, titleView and both
        // buttons stay null.
        if (StringUtils.isEmpty(fragmentTitle)) {
            return;
        }
        ViewStub vs = (ViewStub) rootView.findViewById(R.id.header_layout_panel);
        vs.inflate();

        rootView.findViewById(R.id.header_layout_panel_fake).setVisibility(View.VISIBLE);

        headerLayout = rootView.findViewById(R.id.header_layout);
        titleView = (TextView) rootView.findViewById(R.id.tv_fragment_title);
        titleView.setText(fragmentTitle);
        leftButton = (DuoImageView) rootView.findViewById(R.id.iv_left_btn);
        if (leftButton != null) {
            leftButton.setOnClickListener(clickListener);
            // Each init hook runs only when its button exists in the inflated header, after its
            // click listener is set.
            onLeftButtonInit();
        }

        rightButton = (DuoImageView) rootView.findViewById(R.id.iv_right_btn);
        if (rightButton != null) {
            rightButton.setOnClickListener(clickListener);
            onRightButtonInit();
        }
    }

    protected boolean isStatusBarDark() {
        // Value passed to the host's setFullScreen; subclasses such as BaseSwipeTabFragment
        // override it.
        return true;
    }

    protected void setStatusBarColor(int color, int statusbarHeight) {
        // Returns early when the argument turned the strip off, when the height is zero, or when
        // no status view was found.
        if (!showStatusBar) {
            return;
        }

        if (statusbarHeight == 0) {
            return;
        }
        if (statusLayout == null) {
            // 没有添加内容，这个有可能为null
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
        // The strip takes the host's height in pixels; after it is colored, the host is told
        // through setFullScreen whether the status bar is dark.
        lp.height = statusbarHeight;
        statusLayout.setLayoutParams(lp);

        statusLayout.setBackgroundColor(color);
        if (getHostCallback() != null) {
            getHostCallback().setFullScreen(isStatusBarDark());
        }
    }

    /**
     * 子类可以自定义右侧按钮
     */
    protected void onRightButtonInit() {

    }

    protected void onRightButtonClick() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needsPlayCtrl())
            MessageManager.getInstance().detachObserver(MessageID.OBSERVER_PLAY, playObserver);
        // Removes the controller that setupPlayCtrl registered with the shared MainPlayCtrl.
        MainPlayCtrl.getInstance(getHostActivity()).removeListener(playCtrl);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playCtrl != null) {
            // Lyrics are hidden whenever the fragment pauses.
            playCtrl.showLyric(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
