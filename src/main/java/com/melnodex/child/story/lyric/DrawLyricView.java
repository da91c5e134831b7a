/*
 * Draws the playing chapter's lyrics as a centred column of rows. The current row is highlighted,
 * and a colour split sweeps across it as the row plays. A KwTimer calls onTick, which adjusts the
 * fade alpha and lets refreshLyric decide whether to invalidate. onDraw reads the status and
 * lyrics from the shared LyricsManagerImpl and asks the LyricsSource for the row and percent at
 * the player's position. It lays rows out around baseY and slides them up by one row when the row
 * changes. setLyricVisible, pause and resume gate this work through started and the timer.
 */
package com.melnodex.child.story.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.R;
import com.melnodex.child.story.lyric.LyricsDefine.LyricsProgress;
import com.melnodex.child.story.lyric.LyricsDefine.LyricsSearchStatus;
import com.melnodex.child.story.media.PlayState2;
import com.melnodex.child.story.ui.controller.MainPlayCtrl;
import com.melnodex.child.story.util.DensityUtil;

import java.util.List;

/**
 * 绘制逐行歌词控件
 * 
 */
public class DrawLyricView extends View implements KwTimer.TimerCallback {
	final static String TAG = "DrawLyricView";
	private static String CLASS_NAME = DrawLyricView.class.getSimpleName();

	/** 歌词画笔 */
	private Paint normalPaint;
	/** Listener 的消息传递到上级 */
	private DrawListener listener;
	/** 是否在显示歌词或搜索提示 */
	private boolean lyricShown;
	/** 高亮的歌词行位置，用于与当前滚动的行做比较，决定是否需要刷新 */
	private int lastPlayLine;

	/** 纵向坐标中，当前行的基准坐标(用于和滚动偏移量、上下偏移量、行号等计算) */
	int baseY;

	/**
	 * Created in initAttributes and set to null by releaseTimer; each tick lands in onTick.
	 */
	KwTimer timer;
	/** 歌词滚动的偏移量 */
	private int scrollOffset;

	/** 歌词行行间距 */
	private int lineHeight;

	/** 白色小字画笔 */
	private Paint hintPaint;
	/** 歌词字体常规颜色 */
	private int normalColor = Color.parseColor("#717882");
	/** 高亮字体颜色 */
	private int highlightColor = Color.parseColor("#00d3de");

	/** 歌词字体的最小大小（离中心最远的行） */
	private int minTextSize = DensityUtil.spToPx(15);
	/** 歌词字体的最大大小（中心行） */
	private int maxTextSize = DensityUtil.spToPx(15);

	/** 没有歌词时显示的标语 */
	private String slogan = AppEnvironment.getResString(R.string.sologan);

	/**
	 * 每次绘制时，当前行如果需要移入，scrollOffset累加的像素数，决定当前行移入的动画效果
	 */
	final int LINE_SCROLL_STEP = 10;

	/** 当前高亮的行号 */
	private int currentLine = -1;

	/** 是否手动移动歌词 */
	private boolean manualScroll = false;

	/** 定时器刷新歌词的速度 */
	final int REFRESH_INTERVAL = 50;

	final int MODE_NORMAL = 0;
	final int MODE_HIGHLIGHT = 1;
	final int MODE_CLIP = 2;

	int prevLine = -1;

	/**
	 * Checked first in refreshLyric: while false, ticks request no redraw. toggleVisible flips on
	 * it.
	 */
	private boolean started = false;

	LyricsManager lyricsManager = LyricsManagerImpl.getInstance();

	/**
	 * Status seen at the previous refresh; when the manager reports another one, refreshLyric only
	 * stores it and redraws. updateFadeAlpha reads it too, while onDraw asks the manager directly.
	 */
	LyricsSearchStatus searchStatus = LyricsSearchStatus.INITIALIZATION;
	private float fadeStart = -1;

	/**
	 * When false, the highlighted row is painted in two parts split at the progress point, and a
	 * change of percent alone causes a redraw; when true it is drawn once in the highlight colour.
	 */
	boolean clipEnabled = false;

	LyricsProgress progress = new LyricsDefine.LyricsProgress();

	/**
	 * Rect of the row being drawn, moved down one lineHeight per row in onDraw; its top serves as
	 * the text baseline.
	 */
	private Rect lineRect = new Rect();
	Rect clipRect = new Rect();

	boolean fullLyric = false;
	/**
	 * Percent last painted on the highlighted row, compared in refreshLyric.
	 */
	int lastProgress = 0;

	/**
	 * Both callbacks come from onDraw on every frame for the current status, not only when it
	 * changes, so receivers get repeats.
	 */
	public interface DrawListener {
		void onLyricUnavailable();

		void onLyricAvailable();
	}

	public DrawLyricView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public DrawLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	/**
	 * Shows or hides the parent view, which must be a View. Showing sets started, asks the manager
	 * to load lyrics for PlayState2's current chapter and restarts the timer; hiding stops it. The
	 * timer is null after releaseTimer, hence the checks.
	 */
	public void setLyricVisible(boolean show) {
		if (show) {
			((View) this.getParent()).setVisibility(View.VISIBLE);
			started = true;
			lyricsManager.loadLyric(PlayState2.getCurrentChapter());
			if (timer != null) {
				timer.startDelayed(REFRESH_INTERVAL);
			}
		} else {
			((View) this.getParent()).setVisibility(View.INVISIBLE);
			started = false;
			if (timer != null) {
				timer.stop();
			}
		}
	}

	public void refreshLyric() {
		if (!started) {
			return;
		}

		if (manualScroll) {
			return;
		}

		// A status change is handled alone: store it and redraw so onDraw can switch between hint,
		// slogan and rows; progress is looked at on the next tick.
		if (searchStatus != lyricsManager.getStatus()) {
			searchStatus = lyricsManager.getStatus();
			invalidate();
			return;
		}

		if (searchStatus == LyricsDefine.LyricsSearchStatus.SUCCESS) {
			// While lastPlayLine is 0, every tick redraws without consulting progress.
			if (lastPlayLine == 0) {
				invalidate();
			} else {
				LyricsSource lyrics = lyricsManager.getLyrics();
				if (lyrics == null) {
					return;
				}
				if (!lyrics.updateProgress(getPlayPosition(), progress)) {
					return;
				}
				// Redraws only if the row changed, the slide has not settled at lineHeight, or,
				// with the two-part sweep, the percent moved since it was last painted.
				if (progress.line != lastPlayLine || scrollOffset != lineHeight || (!clipEnabled && progress.percent != lastProgress)) {
					lastPlayLine = progress.line;
					invalidate();
				}
			}
		}
	}

	private int getPlayPosition() {
		return MainPlayCtrl.getInstance().getServicePosition();
	}

	/**
	 * Attribute indexes are positions in R.styleable.DrawLyricView; both text sizes are read as
	 * integers and converted from sp. The timer is started with a 16 ms first delay, so the view
	 * ticks from construction on.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DrawLyricView);
		normalColor = attributes.getColor(4, normalColor);
		highlightColor = attributes.getColor(3, highlightColor);
		lineHeight = attributes.getDimensionPixelSize(1, DensityUtil.dpToPx(25));

		if (attributes.hasValue(0)) {
			slogan = attributes.getString(0);
		}

		if (attributes.hasValue(5)) {
			minTextSize = DensityUtil.spToPx(attributes.getInteger(5, 15));
		}

		if (attributes.hasValue(2)) {
			maxTextSize = DensityUtil.spToPx(attributes.getInteger(2, 15));
		}
		lyricsManager.init();

		timer = new KwTimer(this);
		timer.startDelayed(16);

		scrollOffset = lineHeight;
		normalPaint = new Paint();
		normalPaint.setAntiAlias(true);
		normalPaint.setColor(normalColor);
		normalPaint.setStrokeWidth(1);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setTextSize(DensityUtil.spToPxByContext(getContext(), 15));

		hintPaint = new Paint();
		hintPaint.setAntiAlias(true);
		hintPaint.setColor(Color.WHITE);
		hintPaint.setStrokeWidth(1);
		hintPaint.setTextAlign(Paint.Align.LEFT);
		hintPaint.setTextSize(DensityUtil.spToPxByContext(getContext(), 10));
		// Cached so the first refreshLyric does not count the current status as a change.
		searchStatus = lyricsManager.getStatus();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		releaseTimer();
	}

	/**
	 * Compact mode fixes the height at three rows (a lineHeight of 75 px gives 225 px); full mode
	 * wraps content. Layout params must already exist.
	 */
	public void setFullLyric(boolean fullScreen) {
		fullLyric = fullScreen;
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
		if (fullScreen) {
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else {
			layoutParams.height = lineHeight * 3;
		}
		this.setLayoutParams(layoutParams);
		invalidate();
	}

	/**
	 * Uses the timer without a null check, so call it only before releaseTimer.
	 */
	void pause() {
		started = false;
		timer.stop();
	}

	public void releaseTimer() {
		if (timer != null) {
			timer.stop();
		}
		timer = null;
	}

	/**
	 * If lyrics are loaded and past their start, jumps straight to the current row with
	 * scrollOffset at lineHeight, so no slide plays.
	 */
	void resume() {
		started = true;
		timer.startDelayed(REFRESH_INTERVAL);
		LyricsSource lrcLyric = lyricsManager.getLyrics();
		if (lrcLyric != null) {
			if (lrcLyric.updateProgress(getPlayPosition(), progress)) {
				currentLine = progress.line;
				scrollOffset = lineHeight;
			}
		}
		invalidate();
	}

	public void setListener(DrawListener listener) {
		this.listener = listener;
	}

	/**
	 * Picks what to draw from the manager's status each frame; only SUCCESS with non-null lyrics
	 * draws rows. The loop walks lines from the first, skipping rows above the view and stopping
	 * at the first row below it.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = super.getWidth();
		int height = super.getHeight();

		// Example: height 300 and lineHeight 75 give 150 + 93 = 243. The highlighted row settles
		// with its baseline at baseY - lineHeight, here 168, which is the baseline the hint and
		// slogan also use.
		baseY = (0 + height + 0) / 2 + lineHeight * 5 / 4;
		canvas.drawText("" + getPlayPosition(), 0, 0, normalPaint);
		// alpha scales the paint's 0-255 alpha, dimming everything drawn afterwards.
		normalPaint.setAlpha((int) (255 * alpha));
		LyricsSearchStatus status = lyricsManager.getStatus();
		if (status == LyricsSearchStatus.SEARCHING) {
			canvas.drawText("\u6b63\u5728\u641c\u7d22\u6b4c\u8bcd...", width / 2, baseY - lineHeight, normalPaint);
			lyricShown = true;
		} else if (status == LyricsSearchStatus.INITIALIZATION || status == LyricsSearchStatus.FAIL
				|| status == LyricsSearchStatus.CANCEL) {
			canvas.drawText(slogan, width / 2, baseY - lineHeight, normalPaint);
			lyricShown = false;
			if (listener != null) {
				listener.onLyricUnavailable();
			}
		} else {
			if (listener != null) {
				listener.onLyricAvailable();
			}
			lyricShown = true;
			LyricsSource lrcLyric = lyricsManager.getLyrics();
			if (lrcLyric == null) {
				return;
			}

			int line = 0;
			List<String> lyricLines = lrcLyric.getLines();
			if (!manualScroll) {
				lrcLyric.updateProgress(getPlayPosition(), progress);
				line = progress.line;

				// A row change causes no jump: with row n-1 settled, row 0's top is baseY - (n-1)L
				// - L. After switching to n with scrollOffset reset to 0, it is baseY - nL, the
				// same value, and the text then slides up one row as scrollOffset grows.
				if (line != currentLine) {
					currentLine = line;
					if (fadeStart == -1) {
						scrollOffset = 0;
					}
				}

				// A row of -1 skips the slide and uses the settled position.
				if (line == -1) {
					scrollOffset = lineHeight;
				}

				if (fadeStart != -1) {
					fadeStart = -1;
				}

				// Each frame adds LINE_SCROLL_STEP pixels, so with lineHeight 75 the slide takes
				// about eight frames before scrollOffset is held at lineHeight.
				if (scrollOffset < lineHeight) {
					scrollOffset += LINE_SCROLL_STEP;
				} else {
					scrollOffset = lineHeight;
				}

				// Top of row 0. Example: baseY 243, currentLine 4, lineHeight 75, settled: 243 -
				// 300 - 75 = -132, so row 0, whose bottom is -57, is skipped.
				int top = baseY + (-currentLine * lineHeight - scrollOffset);
				lineRect.set(0, top, width, top + lineHeight);
			}

			int index = -1;
			for (String lineText : lyricLines) {
				index++;
				if (lineRect.bottom < 0) {
					lineRect.offset(0, lineHeight);
					continue;
				} else if (lineRect.top > height) {
					break;
				}
				if (index == line) {
					normalPaint.setColor(highlightColor);
				} else {
					normalPaint.setColor(normalColor);
				}
				// setColor also replaces the paint's alpha, so the fade must be applied again
				// after each colour change.
				normalPaint.setAlpha((int) (255 * alpha));

				// Rows farther from the highlighted row than this count are not drawn but still
				// advance the rect. Example: 300 / 75 / 2 + 1 = 3 rows each side.
				int visibleItemCount = height / lineHeight / 2 + 1;
				if (((float) Math.abs(line - index)) / visibleItemCount > 1) {
					lineRect.offset(0, lineHeight);
				} else {
					// Size shrinks linearly with distance from the centre. Example: height 300,
					// max 45 px, min 30 px, rect top 75: offset 75 of 150 gives 0.5, so the size
					// is 37.5 px. With the default equal sizes, every row stays the same size.
					float scaleCenterY = height / 2;
					float lineCenterY = (lineRect.top + lineRect.top) / 2.0f;
					float lineCenterOffset = Math.abs(scaleCenterY - lineCenterY);
					float scaleValue = lineCenterOffset / scaleCenterY;
					float textSize = (float) (maxTextSize - (maxTextSize - minTextSize) * scaleValue);
					normalPaint.setTextSize(textSize);

					// 高亮显示行（逐字进度等）
					if (index == line) {
						if (clipEnabled) {
							canvas.drawText(lineText, (lineRect.left + lineRect.right) / 2, lineRect.top, normalPaint);
						} else {
							lastProgress = progress.percent;
							// 高亮显示
							canvas.save();
							// Measured after setTextSize, so the width matches the scaled text.
							normalPaint.getTextBounds(lineText, 0, lineText.length(), clipRect);
							int lineWidth = clipRect.width();
							int progressWidth = (lineWidth * progress.percent / 100);
							// Left edge of the centred text plus the played part. Example: width
							// 400, text width 200, percent 25: 100 + 50 = 150, so the first 50 px
							// of text are highlighted.
							int progressX = (lineRect.right + lineRect.left - lineWidth) / 2 + progressWidth;
							// The clip reaches one lineHeight above and below the baseline, so
							// only the horizontal split matters.
							clipRect.set(lineRect.left, lineRect.top - lineHeight, progressX,
									lineRect.top + lineHeight);
							canvas.clipRect(clipRect);
							canvas.drawText(lineText, (lineRect.left + lineRect.right) / 2, lineRect.top, normalPaint);
							canvas.restore();

							// 非高亮展示
							normalPaint.setColor(normalColor);
							normalPaint.setAlpha((int) (255 * alpha));
							canvas.save();
							clipRect.set(progressX, lineRect.top - lineHeight, lineRect.right,
									lineRect.top + lineHeight);
							canvas.clipRect(clipRect);
							canvas.drawText(lineText, (lineRect.left + lineRect.right) / 2, lineRect.top, normalPaint);
							canvas.restore();
						}
					} else {
						canvas.drawText(lineText, (lineRect.left + lineRect.right) / 2, lineRect.top, normalPaint);
					}
					lineRect.offset(0, lineHeight);
				}
			}
		}
	}

	/**
	 * Flips on started, which pause and resume also change.
	 */
	public void toggleVisible() {
		this.setLyricVisible(!started);
	}

	private void setFadeAlpha(float fadeAlpha) {
	}

	/**
	 * Moves alpha by 0.2 per tick. It goes down, only while it is at least 0.6, when the search
	 * failed or the player is not playing; otherwise it goes up until it reaches 1.0. While
	 * searching with alpha below 0.6, it stays put. A changed alpha does not request a redraw.
	 */
	private void updateFadeAlpha() {
		if (searchStatus == LyricsSearchStatus.SEARCHING && alpha < 0.6f) {
			return;
		}
		boolean playState = MainPlayCtrl.getInstance().isServicePlaying();
		if (searchStatus == LyricsSearchStatus.FAIL || !playState) {
			if (alpha >= 0.6f) {
				alpha -= 0.2;
				if (alpha < 0.6f) {
					setFadeAlpha(0.6f);
				} else {
					setFadeAlpha(alpha);
				}
			}
		} else {
			if (alpha < 1.0f) {
				alpha += 0.2;
			}
			setFadeAlpha(alpha);
		}
	}

	float alpha = 1.0f;

	/**
	 * Fades first, so a redraw requested by refreshLyric uses the new alpha.
	 */
	@Override
	public void onTick() {
		updateFadeAlpha();
		refreshLyric();
	}

	public boolean isLyricShown() {
		return lyricShown;
	}

	public boolean isManualScroll() {
		return manualScroll;
	}
}
