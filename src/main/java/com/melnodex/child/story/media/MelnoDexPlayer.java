/*
 * Plays AAC or MP3 files by decoding them with a native decoder into one shared PCM buffer and
 * streaming that buffer to an AudioTrack. open() resets, picks a decoder from the file suffix,
 * loads the file, builds the track and buffer, then starts a decode thread and a play thread. The
 * two threads pass the buffer back and forth under the player's monitor. decodeNextChunk fills it
 * only when it is empty, and writeBufferToTrack empties it. trackLock and decoderLock let pause,
 * resume, seek and reset reach the track and decoder from the caller's thread. stopRequested ends
 * both loops, and reset() joins both threads before freeing anything.
 */
package com.melnodex.child.story.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.base.log.AppLog;
import com.melnodex.media.decoder.AudioDecoder;
import com.melnodex.media.decoder.NativeAACDecoder;
import com.melnodex.media.decoder.NativeMP3Decoder;

public class MelnoDexPlayer extends BasePlayer {

	private static final String TAG = "MelnodexAudioPlayer";

	/**
	 * Must be a power of two, because open() rounds the PCM buffer length up to a multiple of it
	 * with a bit mask.
	 */
	private static final int BUFFER_SIZE = 4096;

	/**
	Audio playing engine.
	Besides the caller's thread it uses two working threads:

	1, decode thread: decodes data from the source into the pcm buffer;

	2, play thread: writes the buffered pcm data to the audio track.

*/
	private DecodeThread decodeThread;
	private PlayThread playThread;

	private AudioDecoder decoder; // format decoder
	private AudioTrack audioTrack; // it plays clips of pcm data
	/**
	 * trackLock guards audioTrack and decoderLock guards decoder against reset() from the caller's
	 * thread. decodeNextChunk takes this object's monitor before decoderLock.
	 */
	private final Object trackLock = new Object();
	private final Object decoderLock = new Object();
	private final Object lock = new Object();

	private short[] pcmBuffer; // pcm data buffer
	/**
	 * Count of valid interleaved samples in pcmBuffer. A non-zero value means the buffer belongs
	 * to the play thread, and 0 lets the decoder refill it.
	 */
	private int bufferedSamples; // current buffered valid pcm data

	// flag for threads
	private boolean stopRequested;
	/**
	 * Set only when a read returns no samples and the decoder reports its end. reset() clears it.
	 */
	private boolean decodeFinished;

	{
		audioTrack = null;
		pcmBuffer = null;
		bufferedSamples = 0;
		stopRequested = false;
		decodeFinished = false;
		decodeThread = null;
		playThread = null;
	}

	public MelnoDexPlayer() {
		super();
	}

	/**
	 * Check if decode finished.
	 * 
	 * @return true for decode finished, else false.
	 */
	private boolean isDecodeFinished() {
		return decodeFinished;
	}

	/**
	*  Request decode thread to stop.
*/
	public void requestStop() {
		stopRequested = true;
	}

	/**
	 * Returns samples per channel. It returns 0 when the decoder gives nothing, when the channel
	 * count is 0, or when interrupted. For example, 2048 stereo samples return 1024. It never
	 * overwrites samples that have not yet been written to the track.
	 */
	private synchronized int decodeNextChunk() {
		int samplesPerChannel;
		int channelNum;

		// wait if buffer not empty
		while (bufferedSamples > 0) {
			try {
				// wait() releases this monitor, so writeBufferToTrack can enter and drain the
				// buffer meanwhile.
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return 0;
			}
		}

		// check if finished completely.
		synchronized (decoderLock) {
			bufferedSamples = decoder.readSamples(pcmBuffer);
			if (bufferedSamples == 0) {
				channelNum = 0;
				decodeFinished = decoder.isEnd();
			} else {
				channelNum = decoder.getChannelNum();
			}
		}

		// calculate samples per channel.
		samplesPerChannel = 0;
		if (bufferedSamples > 0 && channelNum > 0)
			samplesPerChannel = bufferedSamples / channelNum;
		// Wakes the play thread if it is waiting in writeBufferToTrack for data.
		notifyAll();
		return samplesPerChannel;
	}

	/**
	*  Write buffered pcm data to audio track and playing. Calling thread block until samples in buffer are
written completely.
	 */
	private synchronized void writeBufferToTrack() {
		// Blocks in 10 ms waits until samples arrive or decoding has finished. On a write error it
		// reports through errorCallback and keeps bufferedSamples, so the same samples are offered
		// again on the next call.
		int writtenSamples;

		while (bufferedSamples == 0 && !decodeFinished) {
			try {
				wait(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
		if (bufferedSamples > 0) {
			AudioTrack track;
			synchronized (trackLock) {
				track = audioTrack;
			}
			// Written outside trackLock so pause, resume and reset can reach the track meanwhile.
			writtenSamples = track.write(pcmBuffer, 0, bufferedSamples);
			// handle write error
			if (writtenSamples == AudioTrack.ERROR_INVALID_OPERATION
					|| writtenSamples == AudioTrack.ERROR_BAD_VALUE) {
				if (null != errorCallback) {
					errorCallback.onError(this, writtenSamples, 0);
				}
				return;
			}
			// Emptying the buffer is the signal that lets decodeNextChunk read the next chunk.
			bufferedSamples = 0;
		}
		notifyAll();
	}

	@Override
	public void pause() {
		AppLog.info(TAG, "func: pause");

		// Sets the state before pausing the track, so PlayThread's isPaused() loop stops feeding
		// data.
		if (!isPlaying()) {
			return;
		}
		setState(3);
		synchronized (trackLock) {
			if (audioTrack != null) {
				try {
					audioTrack.pause();
				} catch (IllegalStateException e) {
					AppLog.logException(e);
					return;
				}
			}
		}
	}

	@Override
	public void release() {
		AppLog.debug(TAG, "func: release");
		// Callbacks are cleared only after reset() has joined both threads, so no thread can call
		// them afterwards.
		reset();
		completionCallback = null;
		errorCallback = null;
		preparedListener = null;
		stopListener = null;
		startListener = null;
	}

	@Override
	public void reset() {
		AppLog.debug(TAG, "func: reset");
		// Both thread loops test this flag. Interrupt and join then end any sleep or wait and make
		// sure neither thread still uses the decoder or track once they are freed below.
		requestStop();

		// stop the track so a write blocked on a paused track returns
		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
			}
		}

		// kill decode thread
		if (null != decodeThread && decodeThread.isAlive()) {
			try {
				decodeThread.interrupt();
				decodeThread.join();
			} catch (InterruptedException e) {
				// do nothing
			}
			decodeThread = null;
		}

		// kill play thread.
		if (null != playThread && playThread.isAlive()) {
			try {
				playThread.interrupt();
				playThread.join();
			} catch (InterruptedException e) {
				// do nothing
			}
			playThread = null;
		}

		// release decoder
		synchronized (decoderLock) {
			if (decoder != null)
				decoder.release();
			// Clearing the count and the end flag here leaves a freshly opened stream starting
			// with an empty buffer.
			bufferedSamples = 0;
			decodeFinished = false;
			decoder = null;
		}

		// release track
		synchronized (trackLock) {
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			}
		}
		setState(0);
		AppLog.info(TAG, "leave reset.");
	}

	@Override
	public void resume() {
		AppLog.info(TAG, "func: resume");

		if (!isPaused()) {
			AppLog.info(TAG, "not paused");
			return;
		}
		synchronized (trackLock) {
			if (null != audioTrack) {
				try {
					audioTrack.play();
				} catch (IllegalStateException e) {
					AppLog.logException(e);
					return;
				}
			}
		}
		setState(4);
	}

	@Override
	public int getCurrentPosition() {
		return null == decoder ? 0 : decoder.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		// Scaled by 1000, so a decoder value of 180 becomes 180000. getCurrentPosition passes the
		// decoder's value unscaled.
		return null == decoder ? 0 : decoder.getDuration() * 1000;
	}

	/**
	 * Returns false when the path has no dot, when the suffix is not aac or mp3 (in any case),
	 * when loading fails, when any stream parameter is 0, or when the track cannot be set up. For
	 * example, "tale.MP3" gives the suffix "MP3" and a NativeMP3Decoder.
	 */
	@Override
	public boolean open(String pathName) {
		reset();
		// reset() sets the stop flag, so it must be cleared here or the new threads would exit at
		// once.
		stopRequested = false;
		int position = pathName.lastIndexOf(".");
		if (position != -1) {
			String sfx = pathName.substring(position + 1);

			// determine if can use current decoder
			boolean useCurrentDecoder = false;
			if (decoder != null) {
				String[] extensions = decoder.getSupportedFormats();
				for (int i = 0; i < extensions.length; i++) {
					if (extensions[i].equalsIgnoreCase(sfx)) {
						useCurrentDecoder = true;
						AppLog.info(TAG, "useCurrentDecoder = true!");
						break;
					}
				}
				if (useCurrentDecoder == false)
					decoder = null;
			}

			// choose right decoder
			if (decoder == null) {
				if (sfx.equalsIgnoreCase("aac"))
					decoder = new NativeAACDecoder();
				else if (sfx.equalsIgnoreCase("mp3"))
					decoder = new NativeMP3Decoder();
				else
					return false;
			}
			setState(1);

			// open source
			int sampleRate;
			int channelNum;
			int bitrate;
			int duration;
			int samplesPerFrame;
			AppLog.info(TAG, "play, now load file.");
			synchronized (decoderLock) {
				if (decoder.load(pathName) == -1) {
					setState(0);
					return false;
				}
				channelNum = decoder.getChannelNum();
				sampleRate = decoder.getSampleRate();
				bitrate = decoder.getBitrate();
				duration = decoder.getDuration();
				samplesPerFrame = decoder.getSamplesPerFrame();
				// Rejects streams with any zero parameter before a track is built from them.
				if (channelNum == 0 || sampleRate == 0 || bitrate == 0
						|| duration == 0 || samplesPerFrame == 0) {
					setState(0);
					return false;
				}
			}

			AppLog.info(TAG, "play, finish loading file.");
			AppLog.info(
					TAG,
					"ChannelNum: " + channelNum + "  SampleRate: "
							+ sampleRate + "  Bitrate: " + bitrate
							+ "  Duration: " + duration + " SamplePerFame: "
							+ samplesPerFrame);

			// choose channel configuration
			int channel = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			if (channelNum > 1)
				channel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

			// create audio track
			int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel,
					AudioFormat.ENCODING_PCM_16BIT);
			// The track's buffer is twice the platform minimum, in bytes.
			bufferSize <<= 1;
			if (bufferSize == AudioTrack.ERROR_BAD_VALUE
					|| bufferSize == AudioTrack.ERROR) {
				if (null != errorCallback) {
					errorCallback.onError(this, bufferSize, 0);
				}
				setState(0);
				return false;
			}

			try {
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
						sampleRate, channel, AudioFormat.ENCODING_PCM_16BIT,
						bufferSize, AudioTrack.MODE_STREAM);
			} catch (Exception ex) {
				AppLog.logException(ex);
				if (null != errorCallback) {
					errorCallback.onError(this, -1, 0);
				}
				setState(0);
				return false;
			}

			if (null == audioTrack) {
				if (null != errorCallback) {
					errorCallback.onError(this, -1, 0);
				}
				setState(0);
				return false;
			}

			// create pcm buffer, rounded up to a multiple of BUFFER_SIZE
			int blockSize = bufferSize >> 1;
			blockSize = blockSize + BUFFER_SIZE - 1;
			blockSize &= ~(BUFFER_SIZE - 1);
			// An existing buffer is reused when its length already matches.
			if (pcmBuffer == null || pcmBuffer.length != blockSize) {
				pcmBuffer = null;
				pcmBuffer = new short[blockSize];
			}

			// callback when resource prepared
			setState(2);
			// Runs on the caller's thread before any worker thread exists.
			if (null != preparedListener) {
				preparedListener.onPrepared(this);
			}

			// auto play, start playing immediately
			if (autoPlay) {
				synchronized (trackLock) {
					try {
						audioTrack.play();
					} catch (IllegalStateException e) {
						// Returns false without starting the worker threads.
						return false;
					}
				}
				setState(4);
				if (null != startListener) {
					startListener.onStart(this, 0, 1);
				}
			} else {
				// Sets the same state that pause() sets, so PlayThread idles until resume() plays
				// the track.
				setState(3);
			}

			// create decode & play threads.
			decodeThread = new DecodeThread();
			decodeThread.setName("decode_thread");
			playThread = new PlayThread();
			playThread.setName("play_thread");

			// start decode & play threads
			decodeThread.start();
			playThread.start();
			return true;
		}
		return false;
	}

	/**
	 * Loops until a stop request or completion. While paused it polls every 100 ms. Otherwise it
	 * writes one buffer, then sleeps 20 ms. An interrupt from reset() ends it through the sleep
	 * exceptions.
	 */
	class PlayThread extends Thread {

		@Override
		public void run() {
			super.run();
			while (!stopRequested &&!isCompleted()) {
				while (isPaused()) {
					try {
						Thread.sleep(100);
					} catch (Exception ex) {
						AppLog.logException(ex);
						return;
					}
				}
				writeBufferToTrack();
				try {
					Thread.sleep(20);
				} catch (Exception ex) {
					break;
				}
			}
		}
	}

	/**
	 * Decodes one chunk every 30 ms. Once a chunk yields nothing and the decoder reports its end,
	 * the next pass sets state 5 and fires completionCallback once, then exits.
	 */
	class DecodeThread extends Thread {
		private boolean finished = false;

		@Override
		public void run() {
			super.run();
			AppLog.info(TAG, "mPlayOver = " + stopRequested);
			int samplesPerChannel;
			while (!stopRequested) {
				if (finished) {
					AppLog.info(TAG, "finish decoding!");
					setState(5);
					if (null != completionCallback) {
						completionCallback.onCompletion(MelnoDexPlayer.this);
					}
					break;
				}
				if (isCompleted()) {
					break;
				}
				samplesPerChannel = decodeNextChunk();
				// A zero from an interrupted wait also lands here. finished then becomes true only
				// if the decoder had reached its end.
				if (samplesPerChannel == 0)
					finished = isDecodeFinished();
				try {
					Thread.sleep(30);
				} catch (Exception ex) {
					break;
				}
			}
			AppLog.trace(TAG, "decoder is stopping...");
		}
	}

	@Override
	public void setLooping(boolean looping) {
	}

	@Override
	public boolean isSupportedFormat(String extension) {
		return false;
	}

	@Override
	public void setStereoVolume(float leftVolume, float rightVolume) {
		// Has no effect before open() has created a track or after reset() has freed it.
		if (audioTrack != null)
			audioTrack.setStereoVolume(leftVolume, rightVolume);
	}

	@Override
	public void setMuted(boolean muted) {
	}

	@Override
	public void seekTo(int msec) {
		// Runs under decoderLock, so a seek never overlaps readSamples in decodeNextChunk. Samples
		// already buffered still play.
		synchronized (decoderLock) {
			if (decoder != null)
				decoder.seekTo(msec);
		}
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}
}
