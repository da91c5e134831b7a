// Stand-in for the native decoder library's AudioDecoder (com.melnodex.media.decoder), which can't be had: the base of the pure-Java decoders.
package com.melnodex.media.decoder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes a file that may still be growing (a download in progress) into interleaved 16-bit PCM.
 * readSamples returns 0 while the next frame is not there yet; the stream ends once the file has
 * been moved away (the download finished and was moved into the cache) or has stopped growing for
 * a while, and no whole frame is left.
 */
public abstract class AudioDecoder {
	private static final long STALL_END_MS = 15000;

	protected RandomAccessFile file;
	private File source;
	private volatile boolean end;
	private boolean complete;
	private long stalledSince;
	private long stalledLength;

	protected int channels;
	protected int sampleRate;
	protected int bitrate; // kbps
	protected int samplesPerFrame;

	private short[] pending = new short[0];
	private int pendingPos, pendingLen;
	private volatile long samplesOut; // interleaved samples handed out since position 0

	/** @return 0, or -1 if the file can't be opened or its first frame isn't decodable. */
	public int load(String path) {
		release();
		try {
			file = new RandomAccessFile(path, "r");
			source = new File(path);
			end = false;
			complete = false;
			stalledSince = 0;
			samplesOut = 0;
			if (open() && channels > 0 && sampleRate > 0) {
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		release();
		return -1;
	}

	/** Reads the stream header and decodes the first frame (so the output format is known). */
	protected abstract boolean open() throws IOException;

	/** Decodes one frame and emits its PCM; false if the next whole frame is not in the file yet. */
	protected abstract boolean nextFrame() throws IOException;

	/** Moves the read position to the frame holding ms; returns the time of that frame. */
	protected abstract long seek(long ms) throws IOException;

	protected abstract long durationMs();

	public abstract String[] getSupportedFormats();

	protected void emit(short[] pcm, int len) {
		if (pending.length < len) {
			pending = new short[len];
		}
		System.arraycopy(pcm, 0, pending, 0, len);
		pendingPos = 0;
		pendingLen = len;
	}

	public int readSamples(short[] buffer) {
		if (file == null || end) {
			return 0;
		}
		int n = 0;
		try {
			while (n < buffer.length) {
				if (pendingPos < pendingLen) {
					int count = Math.min(pendingLen - pendingPos, buffer.length - n);
					System.arraycopy(pending, pendingPos, buffer, n, count);
					pendingPos += count;
					n += count;
				} else if (!nextFrame()) {
					break;
				}
			}
			if (n > 0) {
				stalledSince = 0;
			} else {
				checkEnd();
			}
		} catch (IOException e) {
			e.printStackTrace();
			end = n == 0;
		}
		samplesOut += n;
		return n;
	}

	private void checkEnd() throws IOException {
		long now = System.currentTimeMillis();
		long length = file.length();
		if (complete) {
			// the file was already complete before this attempt found no frame
			end = true;
		} else if (!source.exists()) {
			complete = true;
		} else if (stalledSince == 0 || length != stalledLength) {
			stalledSince = now;
			stalledLength = length;
		} else if (now - stalledSince >= STALL_END_MS) {
			end = true;
		}
	}

	public boolean isEnd() {
		return end;
	}

	public void seekTo(int ms) {
		if (file == null) {
			return;
		}
		try {
			long at = seek(Math.max(0, ms));
			pendingPos = pendingLen = 0;
			end = false;
			stalledSince = 0;
			samplesOut = at * sampleRate / 1000 * channels;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Position of the samples handed out so far, in ms. */
	public int getCurrentPosition() {
		if (sampleRate == 0 || channels == 0) {
			return 0;
		}
		return (int) (samplesOut / channels * 1000 / sampleRate);
	}

	/** Duration in seconds; without an index in the file it is estimated from its current length. */
	public int getDuration() {
		return file == null ? 0 : (int) (durationMs() / 1000);
	}

	public int getChannelNum() {
		return channels;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	public void release() {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		file = null;
		pendingPos = pendingLen = 0;
	}

	protected long length() throws IOException {
		return file.length();
	}

	/** Reads len bytes at pos; false if the file doesn't hold them (yet). */
	protected boolean readFully(long pos, byte[] b, int len) throws IOException {
		if (pos + len > file.length()) {
			return false;
		}
		file.seek(pos);
		file.readFully(b, 0, len);
		return true;
	}

	/** Length of an ID3v2 tag at the start of the file (0 if none). */
	protected long id3v2Length() throws IOException {
		byte[] h = new byte[10];
		if (!readFully(0, h, 10) || h[0] != 'I' || h[1] != 'D' || h[2] != '3') {
			return 0;
		}
		long size = ((h[6] & 0x7f) << 21) | ((h[7] & 0x7f) << 14) | ((h[8] & 0x7f) << 7) | (h[9] & 0x7f);
		return 10 + size + ((h[5] & 0x10) != 0 ? 10 : 0);
	}
}
