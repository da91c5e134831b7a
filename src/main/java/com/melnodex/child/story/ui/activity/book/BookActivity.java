/*
 * Full-screen picture-book reader that takes a book list and a start index, fetches the current
 * book's pages over HTTP and shows them in a ViewPager while each page's audio plays. Page
 * changes, audio completion and the play button all go through pageHandler messages, so clearing
 * that handler's queue cancels any pending page play or auto-advance. A page with an empty audio
 * URL, or whose audio has finished, moves to the next page after a delay. On the last page the
 * finish overlay opens instead, with replay and next-book actions. Choosing another book clears
 * the shared page list and inflates a fresh pager, which is swapped in once the new pages arrive.
 * A cover overlay holding the controls toggles on taps and hides itself after a delay.
 */
package com.melnodex.child.story.ui.activity.book;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.analysis.UserActionTracker;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.HttpRequests;
import com.melnodex.child.story.base.network.ListRequests;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.media.BookPlayer;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.adapter.book.BookDetailAdapter;
import com.melnodex.child.story.ui.adapter.book.BookSelectAdapter;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.FullScreenUtils;
import com.melnodex.child.story.ui.view.BookTransformer;
import com.melnodex.newstory.gson.bean.VideoCateBean;
import com.melnodex.newstory.gson.bean.type.ParameterizedTypeImpl;
import com.melnodex.newstory.gson.bean.wrap.DataBean;
import com.melnodex.ui.widget.DuoImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookActivity extends AppCompatActivity implements View.OnClickListener {
  public final String TAG = BookActivity.class.getSimpleName();

  private RecyclerView recyclerView; // 底部“本书更多书”选择列表
  /**
   * The same list instance is handed to detailAdapter, so clear() in selectBook also empties the
   * adapter's items; each successful load replaces it.
   */
  protected List<CommonBean> pageList; // 当前书的分页
  private ViewPager bookViewPager; // 当前书的分页控件
  /**
   * Non-null only between selectBook and the next page load; onBookListLoaded swaps it in for
   * bookViewPager and sets it back to null.
   */
  private ViewPager nextViewPager; // 下一本书的分页控件
  private ArrayList<CommonBean> bookList; // 所有书籍列表
  private BookSelectAdapter selectAdapter; // 书籍选择适配器
  private BookDetailAdapter detailAdapter; // 单书页面适配器
  private BookPlayer bookPlayer; // 播放控制

  private TextView tvTitle; // 顶部书名+页面名称

  private DuoImageView ivPlayPause, ivPlayPre, ivPlayNext; // 控制按钮：播放暂停 上下页
  private View coverView; // 遮盖控件，显示控制栏
  private FrameLayout bookVpContainer; // 书分页控件的容器,用于切换显示下一本书

  private Group groupTop, groupCtrl, groupFinish; // 原始布局的分组显示控件

  public static final String PARAM_BOOK_LIST = "PARAM_BOOK_LIST";// bookList
  public static final String PARAM_POS = "PARAM_POS";// position
  public final int PLAY_NEXT_DELAY = 3000; // 无音频时延迟3秒自动翻到下一页
  public final int PAGE_SWITCH_DELAY = 1000; // 切换页面延迟1秒
  public final int COVER_HIDE_DELAY = 3000; // 遮盖区控制栏自动隐藏的延迟
  public final int MSG_NEXT_PAGE = 101; // 跳转下一页
  public final int MSG_PREV_PAGE = 102; // 跳转上一页
  public final int MSG_PLAY_PAGE = 103; // 播放当前页
  /**
   * Written only by setPlayIcon: true with the play icon, false with the pause icon. togglePlay
   * flips it, and playCurrentPage and selectBook set it to true.
   */
  private boolean paused = true;
  /**
   * True once a non-empty URL is handed to bookPlayer; false after completion, on an empty URL or
   * when a book is selected. togglePlay uses it to choose between driving the player and
   * scheduling the delayed next-page message.
   */
  private boolean playing = false; // 播放状态
  private boolean exiting = false; // 退出状态
  /**
   * Set by showFinishPage; while true, taps on the cover are ignored so the finish overlay stays
   * up until replay or a book switch clears it.
   */
  private boolean finished = false;
  private LinearLayoutManager layoutManager;

  //  --------------------------------------------消息定义区--------------------------------------------

  private Handler pageHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Read when the message is handled, so each case works on the page shown now, not the page
      // shown when the message was sent.
      int currentIndex = bookViewPager.getCurrentItem();
      switch (msg.what) {
        // 跳转下一页
        case MSG_NEXT_PAGE:
          // With 5 pages, index 4 fails 4 < 4, so the last-page toast shows instead of moving.
          if (currentIndex < detailAdapter.getCount() - 1) {
            bookViewPager.setCurrentItem(currentIndex + 1, true);
          } else {
            ToastUtils.showShort("已经是最后一页了");
          }
          break;
        // 跳转上一页
        case MSG_PREV_PAGE:
          if (currentIndex > 0) {
            bookViewPager.setCurrentItem(currentIndex - 1, true);
          } else {
            ToastUtils.showShort("已经是第一页了");
          }
          break;
        // 播放当前页音频
        case MSG_PLAY_PAGE:
          // Goes through playUrl, so a page without audio schedules its own advance or the finish
          // overlay.
          playUrl(((CommonBean) detailAdapter.getItems().get(currentIndex)).getPlayUrl());
          break;
        default:
          break;
      }
    }
  };

  /**
   * Any message here just flips the cover; toggleCover sends the delayed one when showing, so the
   * overlay hides after COVER_HIDE_DELAY.
   */
  private Handler coverHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      toggleCover();
    }
  };

  /**
   * Used for headset plug and unplug. It only acts when paused is true, the state playCurrentPage
   * leaves while a page plays, so togglePlay then stops the audio or cancels the pending advance.
   */
  private void togglePlayIfPaused() {
    if (paused) {
      togglePlay();
    }
  }

  private void loadPageList() {
    // Asks for up to 100 pages from offset 0 for the current book; a null request sends nothing.
    RequestParams request = ListRequests.getRecommendRequest(getCurrentBook(), 0, 100);

    // While a request is in flight, further calls send nothing, so a second book selection made
    // before the reply starts no load of its own.
    if (!loading && request != null) {
      loading = true;

      HttpRequests.getJsonObjectRequest().asyncGet(request, new NetworkCallbacks.NoOpCallback<JSONObject>() {
        @Override
        public void onResult(JSONObject object) {
          // Both result callbacks reset the flag before parsing, so a null reply still lets the
          // next load start.
          loading = false;
          onBookListLoaded(object);
        }
      }, true, new NetworkCallbacks.Listener<JSONObject>() {
        @Override
        public void onResult(JSONObject object) {
          loading = false;
          onBookListLoaded(object);
        }

        @Override
        public void onFinish() {
        }
      }, new NetworkCallbacks.ResponseHandler() {
        @Override
        public void onResponse(HttpResult result) {
          // Resets the flag and empties the pager's items.
          loading = false;
          detailAdapter.setItems(null);

        }
      });
    }
  }

  /**
   * Falls back to PlayState2.mPictureStoryBean when position is outside bookList, e.g. position -1
   * when the intent carried no PARAM_POS.
   */
  private CommonBean getCurrentBook() {
    if (position >= 0 && bookList != null && bookList.size() > position) {
      return bookList.get(position);
    }
    return PlayState2.mPictureStoryBean;
  }

  private void initData() {
    loadPageList();
  }

  //  --------------------------------------------配置pageList--------------------------------------------

  // 设置viewpager
  private void setupViewPager() {
    // Runs again for each swapped-in pager, so the adapter, listener and transformer are attached
    // to whichever pager is current.
    bookViewPager.setAdapter(detailAdapter);

    // 页面切换监听
    bookViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int index) {
        // Guards against an index past pageList, e.g. right after selectBook has cleared the list.
        if (pageList != null && pageList.size() > index) {
          playCurrentPage(); // 切换后播放音频
          setTitleText(getCurrentBook().mName + "-" + pageList.get(index).mName);
        }
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {
      }

      @Override
      public void onPageScrollStateChanged(int arg0) {
      }
    });
    bookViewPager.setPageTransformer(true, new BookTransformer());
  }

  /**
   * Index into bookList of the book shown, and the selected row in selectAdapter; -1 until it is
   * read from the intent.
   */
  private int position = -1;

  public void setTitleText(String text) {
    tvTitle.setText(text);
  }

  private void onBookListLoaded(JSONObject object) {
    if (object == null) {
      return;
    }

    // Builds the generic type DataBean<VideoCateBean> at runtime, since a plain class literal
    // would lose the type argument Gson needs.
    Type pageType = new ParameterizedTypeImpl(DataBean.class, new Class[]{VideoCateBean.class});
    DataBean<VideoCateBean> dataBean = GsonHelper.getGson().fromJson(object.toString(), pageType);
    // When the reply has no list, pageList keeps its earlier value.
    if (dataBean.getList() != null) {
      pageList = dataBean.getList().getCommonBeanL(dataBean.getCdnhost());
    }
    if (pageList == null) {
      return;
    }
    detailAdapter.setItems(pageList);
    // A new pager exists only after selectBook; it replaces the old one in the container and gets
    // the same adapter and listener.
    if (nextViewPager != null) {
      bookVpContainer.removeView(bookViewPager);
      bookViewPager = nextViewPager;
      nextViewPager = null;
      setupViewPager();
      bookVpContainer.addView(bookViewPager);
    }

    if (pageList.size() < 1) {
      return;
    }

    CommonBean page1Bean = pageList.get(0);

    // Starts the first page's audio as soon as the pages arrive; later pages are started from
    // onPageSelected.
    playUrl(page1Bean.getPlayUrl());

    setTitleText(getCurrentBook().mName + "-" + page1Bean.mName);

    // Play logging happens only for a book opened from the list (position >= 0) and needs the
    // parent album set in PlayState2.
    if (position >= 0) {
      CommonBean albumBean = PlayState2.mPictureStoryParentBean;
      if (albumBean != null) {
        UserActionTracker.sendPlayLogDefaultSrc(PlayState2.mPictureStoryBean.mRid, albumBean.mRid, albumBean.mRootId,
            18, albumBean.mFrPath);
      }
    }
  }

  public BookDetailAdapter.OnCoverClickListener coverClickListener = new BookDetailAdapter.OnCoverClickListener() {
    @Override
    public void onItemClick() {
      toggleCover();
    }
  };
  private boolean loading = false;

  //  --------------------------------------------程序入口--------------------------------------------

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    //窗口模式为全屏并保持屏幕常亮
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
        WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    //背景设置为纯黑色
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
    //运行时无标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    FullScreenUtils.setDisplayCutout(this);
    // Comes after requestWindowFeature, which Android accepts only before content is set.
    setContentView(R.layout.activity_book);
    // Extras are read before initViews, which uses position and bookList for the title and the
    // select list.
    if (getIntent() != null) {
      position = getIntent().getIntExtra(PARAM_POS, -1);
      bookList = getIntent().getParcelableArrayListExtra(PARAM_BOOK_LIST);
    }
    initViews(); // 初始化
    // Runs after the views exist, because onBookListLoaded needs detailAdapter, bookPlayer and
    // tvTitle.
    initData(); // 设置图片数据
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops pending next-page and play messages so none run against the released player.
    pageHandler.removeCallbacksAndMessages(null);
    bookPlayer.release();
    bookPlayer.unregisterHeadsetReceiver();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    FullScreenUtils.setImmersive(this);
  }

  @Override
  public void onBackPressed() {
    exiting = true;
    super.onBackPressed();
  }

  /**
   * API 12 to 18 get the older visibility call; API 19 and later get sticky immersive mode with
   * the status and navigation bars hidden; API 11 and below are left unchanged.
   */
  protected void hideSystemUi() {
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB
        && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
      getWindow().getDecorView().setSystemUiVisibility(View.GONE);
    } else if (Build.VERSION.SDK_INT >= 19) {
      //for new api versions.
      View decorView = getWindow().getDecorView();
      int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
      decorView.setSystemUiVisibility(uiOptions);
    }
  }

  //  --------------------------------------------view初始化--------------------------------------------

  private void initViews() {
    recyclerView = findViewById(R.id.rv);
    tvTitle = findViewById(R.id.tv_title);
    ivPlayPause = findViewById(R.id.iv_play_pause);
    ivPlayPre = findViewById(R.id.iv_play_pre);
    ivPlayNext = findViewById(R.id.iv_play_next);
    bookVpContainer = findViewById(R.id.book_vp_container);
    coverView = findViewById(R.id.v_cover);

    groupTop = findViewById(R.id.v_group_top);
    groupCtrl = findViewById(R.id.v_group_ctrl);
    groupFinish = findViewById(R.id.v_group_finish);
    // 单击返回
    findViewById(R.id.iv_back).setOnClickListener(this);
    findViewById(R.id.iv_play_pre).setOnClickListener(this);
    findViewById(R.id.iv_play_next).setOnClickListener(this);
    // 单击遮盖
    findViewById(R.id.v_cover).setOnClickListener(this);
    // 再看一遍
    findViewById(R.id.tv_replay).setOnClickListener(this);
    // 下一本
    findViewById(R.id.tv_next_book).setOnClickListener(this);
    ivPlayPause.setOnClickListener(this);

    // The title starts as the book name alone; the page name is appended once pages load.
    setTitleText(getCurrentBook().mName);
    initDetailPager();
    setupSelectList();

    // The player is created before initData starts loadPageList, whose reply calls playUrl.
    initPlayer();

    checkMusicActive();
  }

  private void initDetailPager() {
    bookViewPager = findViewById(R.id.book_vp);
    detailAdapter = new BookDetailAdapter(this, coverClickListener);
    setupViewPager();
  }

  private void checkMusicActive() {
    // 检测是否有其他音频在播放
    AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    // When other audio is active, the app's main player is toggled through MainPlayCtrl.
    if (am != null && am.isMusicActive()) {
      AppLog.warn(TAG, "isMusicActive");
      MainPlayCtrl.getInstance().togglePlayPause();
    } else {
      AppLog.warn(TAG, "isMusicActive not");
    }
  }

  private void playCurrentPage() {
    // Clearing the queue first drops any earlier play or next-page message, so replay, which calls
    // this right after setCurrentItem, ends in a single playUrl.
    pageHandler.removeCallbacksAndMessages(null);
    bookPlayer.pause(); // 切换中暂停
    // Sets paused to true along with the play icon before the page's audio is loaded.
    setPlayIcon(true); // 设置按钮为播放状态
    pageHandler.sendMessage(createMessage(MSG_PLAY_PAGE));
  }

  private void showFinishPage() {
    coverView.setVisibility(View.VISIBLE);
    groupTop.setVisibility(View.VISIBLE);
    groupCtrl.setVisibility(View.GONE);
    groupFinish.setVisibility(View.VISIBLE);
    // Cancels the cover's auto-hide so the finish overlay stays on screen.
    coverHandler.removeCallbacksAndMessages(null);
    finished = true;
  }

  // 手动播放暂停
  private void togglePlay() {
    // Case trace: paused and playing pauses the player; paused without audio cancels the pending
    // auto-advance; not paused resumes the player, or on a silent page schedules the next page
    // after PLAY_NEXT_DELAY. In every case setPlayIcon(!paused) then flips paused.
    if (paused) {
      AppLog.warn(TAG, "isPlay");
      if (playing) {
        bookPlayer.pause();
      } else {
        AppLog.warn(TAG, "not mPlaying");
        pageHandler.removeCallbacksAndMessages(null);
      }
    } else {
      if (playing) {
        bookPlayer.start();
      } else {
        pageHandler.sendMessageDelayed(createMessage(MSG_NEXT_PAGE), PLAY_NEXT_DELAY);
      }
    }
    setPlayIcon(!paused);
  }

  // 点击中显示或遮盖显示控制栏
  private void toggleCover() {
    if (coverView.getVisibility() == View.VISIBLE) {
      // 可见时切换为不可见
      coverView.setVisibility(View.INVISIBLE);
      groupTop.setVisibility(View.GONE);
      groupCtrl.setVisibility(View.GONE);
      groupFinish.setVisibility(View.GONE);
      coverHandler.removeCallbacksAndMessages(null);
    } else {
      coverView.setVisibility(View.VISIBLE);
      groupTop.setVisibility(View.VISIBLE);
      groupCtrl.setVisibility(View.VISIBLE);
      groupFinish.setVisibility(View.GONE);
      // The delayed message makes coverHandler call this method again, hiding the cover after
      // COVER_HIDE_DELAY unless a tap hides it first and cancels the message.
      coverHandler.sendMessageDelayed(coverHandler.obtainMessage(), COVER_HIDE_DELAY);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // 返回列表
      case R.id.iv_back:
        exiting = true;
        finish();
        break;
      // 点击遮盖区
      case R.id.v_cover:
        if (finished) return; // 不允许隐藏遮盖区的控件
        toggleCover();
        break;
      // 暂停播放/播放
      case R.id.iv_play_pause:
        togglePlay();
        break;
      // 下一页
      case R.id.iv_play_next:
        pageHandler.sendMessage(createMessage(MSG_NEXT_PAGE));
        break;
      // 上一页
      case R.id.iv_play_pre:
        pageHandler.sendMessage(createMessage(MSG_PREV_PAGE));
        break;
      // 再看一遍
      case R.id.tv_replay:
        // If the pager was not on page 0, this jump also fires onPageSelected, and the call below
        // replaces that queued play message.
        bookViewPager.setCurrentItem(0, false); // 跳转到第一页
        playCurrentPage(); // 播放第一页
        setTitleText(getCurrentBook().mName + "-" + pageList.get(0).mName);
        finished = false;
        // The cover is visible on the finish page, so this hides it.
        toggleCover();
        break;
      // 下一本
      case R.id.tv_next_book:
        // With 4 books, position 3 fails 3 < 3 and the last-book toast shows; a null
        // selectAdapter, when bookList was empty, also shows it.
        if (selectAdapter != null && position < selectAdapter.getItemCount() - 1) {
          selectBook(position + 1);
        } else {
          ToastUtils.showShort("这已经是最后一本了");
        }
        break;
    }
  }

  //  --------------------------------------------单个电子书--------------------------------------------

  private void selectBook(int pos) {
    coverHandler.removeCallbacksAndMessages(null); // 清除消息队列
    // 设置原来选中的选中状态为false
    if (position >= 0 && position < selectAdapter.getItemCount()) {
      // 主动通知刷新
      selectAdapter.notifyItemChanged(position);
    }
    // 设置当前选中状态
    position = pos;
    selectAdapter.setSelectedBook(getCurrentBook());
    selectAdapter.notifyItemChanged(position); // the new selection is drawn too
    // Clearing the shared list empties detailAdapter, and notifyDataSetChanged makes the old pager
    // drop its pages until the reply arrives.
    pageList.clear();
    detailAdapter.notifyDataSetChanged(); // the old pager shows that list: its pages are gone
    // The fresh pager waits in nextViewPager until onBookListLoaded swaps it into bookVpContainer.
    nextViewPager = (ViewPager) LayoutInflater.from(getBaseContext()).inflate(R.layout.item_book_detail_vp, null);
    // Cancels the old book's pending page play and auto-advance.
    pageHandler.removeCallbacksAndMessages(null); // 清除消息队列
    // If an earlier load is still running, the loading flag keeps this call from sending a
    // request.
    loadPageList();
    bookPlayer.pause();
    setPlayIcon(true);
    playing = false;
    finished = false;
    // Flips the cover: coming from the finish page it hides it, otherwise it shows the controls
    // and starts the auto-hide.
    toggleCover();
  }

  // 设置暂停播放/播放图标
  private void setPlayIcon(boolean playIntent) {
    // true shows the play icon and sets paused; false shows the pause icon and clears it.
    if (playIntent) {
      paused = true;
      ivPlayPause.setImageResource(R.drawable.book_play);
    } else {
      paused = false;
      ivPlayPause.setImageResource(R.drawable.book_pause);
    }
  }

  //  --------------------------------------------电子书列表--------------------------------------------

  // 设置recyclerview布局、选中时的处理
  private void setupSelectList() {
    // With no books, selectAdapter stays null; the next-book check in onClick handles that.
    if (bookList == null || bookList.size() == 0) {
      return;
    }
    selectAdapter = new BookSelectAdapter(R.layout.book_rec_item, bookList);
    selectAdapter.setSelectedBook(getCurrentBook());
    recyclerView.setAdapter(selectAdapter);
    // With no animator, notifyItemChanged redraws the old and new selection without the default
    // change animation.
    recyclerView.setItemAnimator(null);
    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
    recyclerView.setLayoutManager(layoutManager);

    selectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
      @Override
      public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The position here is the adapter row, which selectBook stores as the activity's
        // position.
        view.setSelected(true);
        selectBook(position);
      }
    });
  }

  //  --------------------------------------------音频处理--------------------------------------------

  private void initPlayer() {
    bookPlayer = new BookPlayer(this);
    bookPlayer.setHeadsetListener(new BookPlayer.HeadsetListener() {
      @Override
      public void onHeadsetPlugged() {
        // Both headset events stop playback only when paused is true.
        togglePlayIfPaused();
      }

      @Override
      public void onHeadsetUnplugged() {
        togglePlayIfPaused();
        ToastUtils.showShort("检测到您拔出耳机，已暂停播放");
      }
    });

    // 音频播放完成后，延迟1秒播放下一页
    bookPlayer.getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        playing = false;
        // E.g. with 6 pages, audio ending on index 5 opens the finish overlay, while on index 2
        // the next page follows after PAGE_SWITCH_DELAY.
        if (bookViewPager.getCurrentItem() == detailAdapter.getItems().size() - 1) {
          AppLog.warn(TAG, "滑动到最后一张了");
          showFinishPage();
        } else {
          pageHandler.sendMessageDelayed(createMessage(MSG_NEXT_PAGE), PAGE_SWITCH_DELAY);
        }
      }
    });
  }

  private void playUrl(String url) {
    // A page with no audio advances after PLAY_NEXT_DELAY, or on the last page shows the finish
    // overlay.
    if (TextUtils.isEmpty(url)) {
      playing = false;
      if (bookViewPager.getCurrentItem() == detailAdapter.getItems().size() - 1) {
        showFinishPage();
      } else {
        pageHandler.sendMessageDelayed(createMessage(MSG_NEXT_PAGE), PLAY_NEXT_DELAY);
      }
    } else {
      bookPlayer.load(url);
      // Set right after load so togglePlay treats the page as having audio.
      playing = true;
    }
  }

  //  --------------------------------------------公共方法--------------------------------------------

  public static void launch(Activity context, ArrayList<CommonBean> beans, int pos) {
    Intent intent = new Intent(context, BookActivity.class);

    // The extras use the same keys onCreate reads back: the start index under PARAM_POS and the
    // list under PARAM_BOOK_LIST.
    intent.putExtra(BookActivity.PARAM_POS, pos);
    intent.putParcelableArrayListExtra(BookActivity.PARAM_BOOK_LIST, beans);

    context.startActivity(intent);
  }

  public Message createMessage(int what) {
    // The message comes from pageHandler's pool and targets pageHandler, so
    // removeCallbacksAndMessages(null) on that handler cancels it once it is sent.
    Message msg = pageHandler.obtainMessage();
    msg.what = what;
    return msg;
  }
}
