/*
 * Gathers the shared vocabulary of the media package: string action names for playback commands,
 * the listener interfaces through which players report progress, status and results, and integer
 * error and notification codes. It keeps no state, and its only code is an empty status listener.
 * Changing a constant or an interface signature here therefore affects every class that sends or
 * implements it.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

public class MediaPlayerContracts {
	/**
	 * Each value is a common prefix plus a lowercase command word. FORCE_NEXT is a distinct string
	 * from NEXT, so code that matches only NEXT will not react to it.
	 */
	public static class PlaybackActions {
		public static final String PLAY = "melnodex.child.listen.play";
		public static final String PAUSE = "melnodex.child.listen.pause";
		public static final String STOP = "melnodex.child.listen.stop";

		public static final String EXIT = "melnodex.child.listen.exit";

		public static final String NEXT = "melnodex.child.listen.next";
		public static final String PREV = "melnodex.child.listen.prev";

		public static final String FORCE_NEXT = "melnodex.child.listen.forcenext";

		public static final String SEEK = "melnodex.child.listen.seek";
	}

	public interface PlaylistListener {
		abstract void notifyItemStarted(CommonBean bean);

		abstract void notifyItemFinished(CommonBean bean);

		abstract void notifyPlayChanged(int prev, int cur, CommonBean bean);
	}

	public interface ControlListener {
		void onPrepare();

		void onRelease();
	}

	public interface ResultListener {
		void onResult(boolean suc, CommonBean bean);
	}

	public interface ActionListener {
		void onStart();

		void onStop();
	}


	public interface FlagListener {
		void onFlag(boolean flag);
	}
	/**
	 * Each method reports a separate event. Eight of the eleven take a leading boolean flag whose
	 * meaning the interface does not fix. Implementers must supply all eleven methods unless they
	 * extend an empty implementation.
	 */
	public interface MediaStatusListener {
		public void onReset();

		public void onPlaybackInfo(CommonBean bean, long position, long duration, long bufferedPosition, long bufferedDuration, boolean playWhenReady, boolean entireListFinished);

		public void onStateChanged(boolean flag);

		public void onItemChanged(boolean flag, CommonBean bean);

		public void onItemStarted(boolean flag, CommonBean bean, long duration);

		public void onProgressUpdate(boolean flag, int maxpos, int pos, int duration);

		public void onSeek(boolean flag, long pos);

		public void onLoopChanged(boolean isLoop);

		public void onBuffering(boolean flag, long duration);

		public void onPositionChanged(boolean flag, long pos);

		public void onDurationChanged(boolean flag, long pos);
	}

	/**
	 * As a non-static inner class, it can only be created through an instance of
	 * MediaPlayerContracts, for example new MediaPlayerContracts().new StubMediaStatusListener().
	 * Its bodies match EmptyMediaStatusListener.
	 */
	public class StubMediaStatusListener implements MediaStatusListener {

		@Override
		public void onReset() {

		}

		@Override
		public void onPlaybackInfo(CommonBean bean, long position, long duration, long bufferedPosition, long bufferedDuration, boolean playWhenReady, boolean entireListFinished) {

		}

		@Override
		public void onStateChanged(boolean flag) {

		}

		@Override
		public void onItemChanged(boolean flag, CommonBean bean) {

		}

		@Override
		public void onItemStarted(boolean flag, CommonBean bean, long pos) {

		}

		@Override
		public void onProgressUpdate(boolean flag, int max, int pos, int duration) {

		}

		@Override
		public void onSeek(boolean flag, long pos) {

		}

		@Override
		public void onLoopChanged(boolean isLoop) {

		}

		@Override
		public void onBuffering(boolean flag, long duration) {

		}

		@Override
		public void onPositionChanged(boolean flag, long pos) {

		}

		@Override
		public void onDurationChanged(boolean flag, long pos) {

		}
	}

	/**
	 * Error values (1–9), error types (0–5) and NOTIFY_ codes (0–2) are separate numbering spaces
	 * that overlap. The number 1, for example, means ERROR_VALUE_UNKNOWN, ERROR_TYPE_ASL or
	 * NOTIFY_PREPARED depending on which field carries it.
	 */
	public static class PlayerConstants {
		public static final int ERROR_VALUE_UNKNOWN = 1;

		public static final int ERROR_VALUE_FILE_DELETED = 2;

		public static final int ERROR_VALUE_CANNOT_DECODE = 3;

		public static final int ERROR_VALUE_NO_RESOURCE = 4;

		public static final int ERROR_VALUE_NO_MUSIC = 5;

		public static final int ERROR_VALUE_NO_LOAD = 6;

		public static final int ERROR_VALUE_NO_SPACE = 7;

		public static final int ERROR_VALUE_ASL = 8;

		public static final int ERROR_VALUE_LOADER = 9;

		public static final int ERROR_TYPE_MUSIC = 0;

		public static final int ERROR_TYPE_ASL = 1;

		public static final int ERROR_TYPE_NETWORK = 2;

		public static final int ERROR_TYPE_IO = 3;

		public static final int ERROR_TYPE_UNKNOWN = 4;

		public static final int ERROR_TYPE_EXIT_UNKNOWN = 5;

		public static final String EXIT_KILL = "kill_process";

		public static final int NOTIFY_PREPARING = 0;
		public static final int NOTIFY_PREPARED = 1;
		public static final int NOTIFY_STATUS_CHANGED = 2;

	}
}
