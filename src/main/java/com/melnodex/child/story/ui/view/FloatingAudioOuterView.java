/*
 * Shows a round floating player button: a cover image that spins while audio plays, three white
 * bars that bounce over it, and a progress value passed to the background view. Playback updates
 * come through a listener added to MainPlayCtrl once the layout is inflated. Picture-play events
 * come through EventBus, registered in the constructor. Both are removed when the view leaves the
 * window. The listener keeps the last known position in currentPosition and drives setProgress,
 * setPlaying and loadCover. onLayout sizes the children from the square side and computes the bar
 * geometry that startWaveAnimators needs, and dispatchDraw paints the bars over the children while
 * drawingBars is set.
 */
package com.melnodex.child.story.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melnodex.base.utils.ToastUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.EmptyMediaStatusListener;
import com.melnodex.child.story.media.MediaPlayerContracts;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.messagemgr.events.PicPlayEvent;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.CircleImageView;

import app.home.url.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FloatingAudioOuterView extends FrameLayout implements View.OnClickListener {

    private final static String TAG = FloatingAudioOuterView.class.getSimpleName();

    /**
     * Per-bar cycle lengths in milliseconds; BAR_DURATION_EXTRA is used only to compute the start
     * delays of the middle and right bars.
     */
    private final static int BAR_DURATION_LEFT = 800;
    private final static int BAR_DURATION_MID = 800;
    private final static int BAR_DURATION_RIGHT = 800;
    private final static int BAR_DURATION_EXTRA = 800;


    ValueAnimator rotateAnimator;

    ValueAnimator barLeftAnimator;
    ValueAnimator barMidAnimator;
    ValueAnimator barRightAnimator;

    private FloatingAudioBgView bgView;
    private CircleImageView maskImage;
    private CircleImageView circleImage;
    private ImageView playButton;

    private Paint paint;

    /**
     * Bar rectangles in this view's coordinates; layoutBars sets their x range and a zero height,
     * and the animators move only their top edge.
     */
    private RectF barLeft;
    private RectF barMid;
    private RectF barRight;

    /**
     * Top-edge limits for each bar, set by layoutBars; a bar's top runs from its MinY up to its
     * PeakY (smaller y, taller bar) and back, and 0 means layout has not run yet.
     */
    private float barLeftMinY;
    private float barLeftPeakY;
    private float barMidMinY;
    private float barMidPeakY;
    private float barRightMinY;
    private float barRightPeakY;

    private int progWidth;
    private boolean compact;
    /**
     * Side of the square area in pixels, the smaller of the measured width and height, used by
     * onLayout for every child.
     */
    private int size;
    private MediaPlayerContracts.MediaStatusListener playbackListener = new PlaybackListenerImpl();

    /**
     * Last position reported by playback info or a seek, reused when only the duration changes.
     */
    private long currentPosition;
    /**
     * True while the bar animators run; dispatchDraw paints the bars only then.
     */
    private boolean drawingBars;

    public FloatingAudioOuterView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingAudioOuterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingAudioOuterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Index 1 of the styleable array gives the progress width in pixels, 1dp by default, and
        // index 0 the compact flag, false by default; the array is recycled straight after
        // reading.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingAudioOuterView);
        progWidth = a.getDimensionPixelSize(1, DensityUtil.dpToPx(1.0F));
        compact = a.getBoolean(0, false);
        a.recycle();

        initPaint();

        EventBus.getDefault().register(this);
    }

    /**
     * Null items are ignored. The mask is shown again because onPicPlay hides it. An empty or null
     * url sets a fixed default image instead of loading, otherwise the loader gets
     * ic_audio_rec_default as its placeholder option.
     */
    private void loadCover(CommonBean book) {
        if (book == null) {
            return;
        }

        maskImage.setVisibility(VISIBLE);

        String imgUrl = FloatingAudioOuterView.getCoverUrl(book);

        if (!TextUtils.isEmpty(imgUrl)) {
            ImageLoaderManager.getInstance().display(
                    getCircleImage(),
                    imgUrl,
                    ImageLoaderManager.roundedOptions(R.drawable.ic_audio_rec_default, 0));
        } else {
            getCircleImage().setImageResource(R.drawable.ic_audio_play_default);
        }
    }

    private CircleImageView getCircleImage() {
        return circleImage;
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        barLeft = new RectF();
        barRight = new RectF();
        barMid = new RectF();
    }

    /**
     * Playing starts the spin at once and posts the bar start to the UI thread queue; stopping
     * cancels both and shows the play button again.
     */
    private void setPlaying(boolean playing) {
        if (playing) {
            startRotation();
            post(new Runnable() {
                @Override
                public void run() {
                    startWaveAnimators();
                }
            });

        } else {
            resetRotation();
            stopWaveAnimators();
        }
    }

    /**
     * A request type of 18 counts as live here: clicks then only show a prompt, and the item and
     * playback-info callbacks skip their updates.
     */
    private boolean isLiveRequest() {
        return PlayState2.mRequestType == 18;
    }

    /**
     * Hides the play button on every call, but builds a new animator only when none runs, so
     * repeated playing updates do not restart the spin; one turn takes 10 s at constant speed,
     * repeated without end.
     */
    private void startRotation() {
        playButton.setVisibility(INVISIBLE);
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            return;
        }
        rotateAnimator = ValueAnimator.ofFloat(0, 360);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float curr = (float) animation.getAnimatedValue();
                circleImage.setRotation(curr);
            }
        });
        rotateAnimator.setDuration(10000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    /**
     * Cancelling leaves circleImage at the angle it last reached; the next startRotation begins
     * again from 0.
     */
    private void resetRotation() {
        playButton.setVisibility(VISIBLE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Progress and duration go to bgView unchanged; onPicPlay passes 100 and 0.
     */
    private void setProgress(final long progress, long duration) {
        bgView.setProg(progress, duration);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout is inflated into this view here, so the child fields stay null until then and
        // every method that touches them needs inflation to have happened.
        View v = inflate(getContext(), R.layout.v_flaoting_audio, this);
        bgView = (FloatingAudioBgView) v.findViewById(R.id.v_audio_bg);
        bgView.setProgWidth(progWidth);
        bgView.setHideIcon(compact);

        circleImage = (CircleImageView) v.findViewById(R.id.iv_circle_image);
        maskImage = (CircleImageView) v.findViewById(R.id.iv_mask);

        playButton = (ImageView) v.findViewById(R.id.iv_play);

        this.setOnClickListener(this);
        // Paired with removeListener in onDetachedFromWindow.
        MainPlayCtrl.getInstance().addListener(playbackListener);//播放状态监听
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to the measured width, keeping the view square, while size takes
        // the smaller of the two measured sides; for 300 by 200 the view becomes 300 by 300 and
        // the children are laid out in a 200 square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        size = Math.min(w, h);

        setMeasuredDimension(w, w);
    }

    @Override
    public void onClick(View v) {
        // A current rid of -1 or a live request only shows a prompt. Otherwise togglePlayPause is
        // called only when the service is not playing, so a click never pauses running audio, and
        // the play screen opens in both cases.
        if (PlayState2.getCurrentRid() == -1 || isLiveRequest()) {
            //没有播放记录
            ToastUtils.showShort("请您先选择要播放的音频");
        } else {
            if (!MainPlayCtrl.getInstance().isServicePlaying()) {
                MainPlayCtrl.getInstance(getContext()).togglePlayPause();
            }
            PlayActivity.launchWithSource(getContext(), true, "播放按钮(FloatingView)");
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Bars are drawn after the children so they sit on top of the cover image.
        super.dispatchDraw(canvas);
        if (drawingBars) {
            canvas.drawRect(barLeft, paint);
            canvas.drawRect(barMid, paint);
            canvas.drawRect(barRight, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example with size 320: non-compact padding is 50, giving a 220 cover square, and
        // padding2 is 120, giving an 80 play button; compact gives padding 30 and padding2 112,
        // with the int divisions rounding down.
        bgView.layout(0, 0, size, size);

        int padding = compact ? (size * 3 / 32) : (size * 5 / 32);
        circleImage.layout(padding, padding, size - padding, size - padding);
        maskImage.layout(padding, padding, size - padding, size - padding);
        int padding2 = compact ? (size * 7 / 20) : (size * 15 / 40);
        playButton.layout(padding2, padding2, size - padding2, size - padding2);
        layoutBars(padding);
    }

    private void layoutBars(int padding) {

        // Worked for size 320 and padding 50: contentSize 220, unit about 10.48, top 201.25; peaks
        // 132.5 left, 105 middle, 132.5 right; lows 181.25, 191.25 and 187.5. The bars start at x
        // about 120.7, 154.8 and 188.8, each one unit wide, so the middle bar is centred at 160,
        // the cover's centre.
        float contentSize = size - padding * 2;

        float unit = contentSize / 21;

        float top = padding + contentSize * 11 / 16;

        barLeftPeakY = padding + contentSize * 3 / 8;
        // The left and middle lows are fixed pixel offsets above the base line, 20 and 10, not
        // scaled with size, while the right low is scaled.
        barLeftMinY = top - 20;

        barMidPeakY = padding + contentSize * 1 / 4;
        barMidMinY = top - 10;

        barRightPeakY = barLeftPeakY;
        barRightMinY = padding + contentSize * 5 / 8;

        float midX1 = contentSize / 2 - unit / 4 * 15 + padding;
        float midX2 = contentSize / 2 - unit / 2 + padding;
        float midX3 = contentSize / 2 + unit / 4 * 11 + padding;

        // Top equals bottom, so each bar has zero height until its animator moves the top edge.
        barLeft.set(midX1, top, midX1 + unit, top);
        barMid.set(midX2, top, midX2 + unit, top);
        barRight.set(midX3, top, midX3 + unit, top);
    }


    /**
     * Delivered on the main thread; shows a default picture without the mask, passes progress 100
     * with duration 0 and stops both animations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicPlay(PicPlayEvent playEvent) {
        maskImage.setVisibility(GONE);
        getCircleImage().setImageResource(R.drawable.ic_floating_default);
        setProgress(100, 0);
        setPlaying(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels every animator and drops the references, then detaches both listeners, so a
        // detached view gets no more playback or picture-play callbacks.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (barLeftAnimator != null) {
            barLeftAnimator.cancel();
            barLeftAnimator = null;
        }
        if (barMidAnimator != null) {
            barMidAnimator.cancel();
            barMidAnimator = null;
        }
        if (barRightAnimator != null) {
            barRightAnimator.cancel();
            barRightAnimator = null;
        }

        MainPlayCtrl.getInstance(getContext()).removeListener(playbackListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Needs layoutBars to have run; before the first layout the limits are 0 and nothing starts.
     * Calling it while the bars already animate does nothing.
     */
    public void startWaveAnimators() {
        // barLeftAnimator doubles as the running flag for all three bars, since they are created
        // and cleared together.
        if (barLeftAnimator != null) {
            return;
        }
        if (barLeftMinY != 0 && barLeftPeakY != 0) {
            drawingBars = true;
            // Each value list goes low, peak, low, so one 800 ms cycle is one full bounce and a
            // plain restart repeat joins up without a jump.
            barLeftAnimator = ValueAnimator.ofFloat(barLeftMinY, barLeftPeakY, barLeftMinY);
            barLeftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barLeft.top = (float) animation.getAnimatedValue();
                    // postInvalidate schedules a redraw of this view so dispatchDraw paints the
                    // moved bar.
                    postInvalidate();
                }
            });
            barLeftAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            barLeftAnimator.setDuration(BAR_DURATION_LEFT);
            barLeftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            barLeftAnimator.start();

            barMidAnimator = ValueAnimator.ofFloat(barMidMinY, barMidPeakY, barMidMinY);
            barMidAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barMid.top = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            barMidAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            barMidAnimator.setDuration(BAR_DURATION_MID);
            barMidAnimator.setRepeatCount(ValueAnimator.INFINITE);
            // The middle bar starts 400 ms late and the right bar 600 ms late, so the three bounce
            // out of step.
            barMidAnimator.setStartDelay(BAR_DURATION_EXTRA / 2);
            barMidAnimator.start();

            barRightAnimator = ValueAnimator.ofFloat(barRightMinY, barRightPeakY, barRightMinY);
            barRightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    barRight.top = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            barRightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            barRightAnimator.setDuration(BAR_DURATION_RIGHT);
            barRightAnimator.setRepeatCount(ValueAnimator.INFINITE);
            barRightAnimator.setStartDelay(BAR_DURATION_EXTRA * 3 / 4);
            barRightAnimator.start();
        }
    }

    public void stopWaveAnimators() {
        // Cleared first so any later draw skips the bars even though their rects keep the last top
        // values; nulling the animators lets startWaveAnimators build them again.
        drawingBars = false;
        if (barLeftAnimator != null) {
            barLeftAnimator.cancel();
            barLeftAnimator = null;
        }
        if (barMidAnimator != null) {
            barMidAnimator.cancel();
            barMidAnimator = null;

        }
        if (barRightAnimator != null) {
            barRightAnimator.cancel();
            barRightAnimator = null;
        }
    }

    /**
     * Uses the item's own image url; only when that is empty does it fall back to the global
     * current book's url joined to its cdnhost. A null item gives null, and the result can still
     * be empty, which loadCover handles.
     */
    public static String getCoverUrl(CommonBean mCurBook) {
        if (mCurBook == null) {
            return null;
        }
        String imgUrl = mCurBook.mImgUrl;
        if (TextUtils.isEmpty(imgUrl) && PlayState2.mCurBook != null && !TextUtils.isEmpty(PlayState2.mCurBook.mImgUrl))
            imgUrl = UrlUtils.joinUrl(PlayState2.mCurBook.cdnhost, PlayState2.mCurBook.mImgUrl);
        return imgUrl;
    }

    /**
     * Needs onFinishInflate to have run, since bgView is set there.
     */
    public void setProgWidth(int progWidth) {
        bgView.setProgWidth(progWidth);
    }

    /**
     * Playback callbacks from MainPlayCtrl; item and playback-info updates are ignored during a
     * live request, while duration, seek and state changes are not.
     */
    class PlaybackListenerImpl extends EmptyMediaStatusListener {
        @Override
        public void onItemChanged(boolean playing, CommonBean item) {
            if (isLiveRequest()) {
                return;
            }
            loadCover(item);
        }

        @Override
        public void onDurationChanged(boolean playing, long duration) {
            // Uses currentPosition from the last info or seek, since this callback carries only
            // the duration.
            setProgress(currentPosition, duration);
        }

        @Override
        public void onSeek(boolean playing, long seekTo) {
            // Only stored; the shown progress changes on the next duration or playback-info
            // callback.
            currentPosition = seekTo;
        }

        /**
         * The flag passed in says paused, so true stops the animations and false starts them.
         */
        @Override
        public void onStateChanged(boolean paused) {
            setPlaying(!paused);
        }

        @Override
        public void onPlaybackInfo(CommonBean item, long currentPos, long duration,
                                   long bufferedLength, long bufferedPosition, boolean playing, boolean loading) {
            if (isLiveRequest()) {
                return;
            }
            // Each info update sets position, progress, spin state and cover together;
            // startRotation and startWaveAnimators return early when already running, so repeated
            // updates do not restart them.
            currentPosition = currentPos;
            setProgress(currentPos, duration);
            setPlaying(playing);
            loadCover(item);
        }
    }
}
