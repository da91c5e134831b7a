/*
 * Hosts one fragment, chosen by the PARAM_FRG intent extra. The static start methods pack the type
 * with its extras (a CommonBean bundle, a child id, a pid, or a title and URL), and onCreate
 * unpacks them into the matching fragment. That fragment is added into v_container; only the
 * download-more page shows the built-in header with a back button. The audio-book-list type also
 * makes the status and navigation bars transparent before the layout is set.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.controller.ContentActionHelper;
import com.melnodex.child.story.ui.frg.AudioHomeToVideoFrgN;
import com.melnodex.child.story.ui.frg.WebViewFrg;
import com.melnodex.child.story.ui.frg.down.DownMoreFrg;
import com.melnodex.newstory.ui.frg.coll.VideoBookListFrg;
import com.melnodex.newstory.ui.frg.video.CartoonlistFrgN;

/**
 * 容器
 */
public class ContainerActivity extends AppCompatActivity {
    /**
     * Intent extra keys shared by the start methods and onCreate.
     */
    public static final String PARAM_FRG = "PARAM_FRG";
    public static final String PARAM_BEAN = "PARAM_BEAN";
    public static final String PARAM_CHILD_ID = "PARAM_CHILD_ID";

    /**
     * Values for PARAM_FRG; each start method writes one and onCreate branches on it.
     */
    public static final int FRG_AUDIO_BOOK_LIST = 1;

    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_URL = "PARAM_URL";
    public static final int FRG_WEB_VIEW = 2;


    public static final int FRG_DOWN_MORE = 4;
    public static final String PARAM_PID = "PARAM_PID";

    public static final int FRG_VIDEO_LIST = 5; //视频列表
    public static final int FRG_BOOK_LIST = 6; //绘本专辑播放

    /**
     * The bean travels as a bundle; childId is read back in onCreate for the album page.
     */
    public static void startAudioBookList(Activity activity, CommonBean bean, int childId) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_AUDIO_BOOK_LIST);
        intent.putExtra(PARAM_BEAN, bean.toBundle());
        intent.putExtra(PARAM_CHILD_ID, childId);
        activity.startActivity(intent);
    }

    public static void startVideoList(Activity activity, CommonBean b) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_VIDEO_LIST);
        intent.putExtra(PARAM_BEAN, b.toBundle());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing PARAM_FRG extra falls back to the audio-book-list page.
        int frgType = getIntent().getIntExtra(PARAM_FRG, FRG_AUDIO_BOOK_LIST);
        if (frgType == FRG_AUDIO_BOOK_LIST) {
            // 显示前设置沉浸式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // These window flags are applied before setContentView so the first layout already
                // draws behind transparent bars.
                Window window = getWindow();
                //取消状态栏和导航栏透明
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                //添加Flag把状态栏设为可绘制模式
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(Color.TRANSPARENT);
                //设置底部导航栏颜色
                window.setNavigationBarColor(Color.TRANSPARENT);
            }
        }

        setContentView(R.layout.activity_container);
        // setSystemUiVisibility replaces the whole flag value, leaving only the light-status-bar
        // flag set on API 23 and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        Fragment fragment = null;
        if (frgType == FRG_AUDIO_BOOK_LIST) {
            Bundle args = getIntent().getBundleExtra(PARAM_BEAN);

            CommonBean bean = CommonBean.getBeanFmBundle(args);
            // The fragment class is chosen from the bean's path and root id. It then receives the
            // whole bean bundle as its arguments; an album page gets the child id as the chapter to
            // resume.
            fragment = ContentActionHelper.createFragment(bean, bean.mFrPath, bean.mRootId);
            if (fragment instanceof AudioHomeToVideoFrgN) {
                fragment = AudioHomeToVideoFrgN.newInstance(bean, getIntent().getIntExtra(PARAM_CHILD_ID, 0));
            }
            fragment.setArguments(args);
        } else if (frgType == FRG_VIDEO_LIST) {//视频
            Bundle args = getIntent().getBundleExtra(PARAM_BEAN);
            // The video list receives the raw bean bundle as its arguments, without rebuilding a
            // CommonBean.
            fragment = new CartoonlistFrgN();
            fragment.setArguments(args);
        } else if (frgType == FRG_BOOK_LIST) {
            Bundle args = getIntent().getBundleExtra(PARAM_BEAN);
            CommonBean b = CommonBean.getBeanFmBundle(args);
            // The picture book list is built from the decoded bean through newInstance rather than
            // from the raw bundle.
            fragment = VideoBookListFrg.newInstance(b);
        } else if (frgType == FRG_DOWN_MORE) {
            // pid falls back to 27 when the extra is absent.
            int pid = getIntent().getIntExtra(PARAM_PID, 27);
            fragment = DownMoreFrg.newInstance(pid);
            // This is the only branch that shows the header.
            initHeader("下载更多");
        } else if (frgType == FRG_WEB_VIEW) {
            // The web page gets a new bean carrying only a name and a URL; either is null if its
            // extra was not put.
            CommonBean b = new CommonBean();
            b.mName = getIntent().getStringExtra(PARAM_TITLE);
            b.mWebUrl = getIntent().getStringExtra(PARAM_URL);
            fragment = new WebViewFrg();
            fragment.setArguments(b.toBundle());
        }

        // Types with no branch here leave the fragment null, so only an empty container is shown.
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.v_container, fragment);
            ft.commit();
        }
    }

    /**
     * Shows the header, sets its title and makes its back button close the activity.
     */
    private void initHeader(String title) {
        findViewById(R.id.v_header).setVisibility(View.VISIBLE);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        findViewById(R.id.v_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Opens the URL in a WebViewFrg, whose header shows the title.
     */
    public static void startWebView(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_WEB_VIEW);
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_URL, url);
        activity.startActivity(intent);
    }

    /**
     * Opens the download-more page for the given pid.
     */
    public static void startDownMore(Activity activity, int pid) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_DOWN_MORE);
        intent.putExtra(PARAM_PID, pid);
        activity.startActivity(intent);
    }

    /**
     * Opens the picture book list for the bean, passed as a bundle.
     */
    public static void startBookList(Activity act, CommonBean b) {
        Intent intent = new Intent(act, ContainerActivity.class);
        intent.putExtra(PARAM_FRG, FRG_BOOK_LIST);
        intent.putExtra(PARAM_BEAN, b.toBundle());
        act.startActivity(intent);
    }
}
