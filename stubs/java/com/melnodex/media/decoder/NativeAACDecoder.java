// Stand-in for the native decoder library's NativeAACDecoder, which can't be had: decodes ADTS AAC with the JAAD decoder that org.jcodec:jcodec ships.
package com.melnodex.media.decoder;

import java.io.IOException;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;

/**
 * AAC in ADTS frames (raw .aac files); HE-AAC comes out at the doubled rate.
 */
public class NativeAACDecoder extends AudioDecoder {
	private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
			11025, 8000, 7350};

	private Decoder decoder;
	private final SampleBuffer out = new SampleBuffer();
	private short[] pcm = new short[0];
	private long dataStart;
	private long next; // file offset of the next ADTS frame
	private int coreRate;
	private int firstRate = -1, firstChannels = -1;
	private double frameBytes; // mean frame length over what was in the file when it opened

	@Override
	public String[] getSupportedFormats() {
		return new String[]{"aac"};
	}

	@Override
	protected boolean open() throws IOException {
		dataStart = id3v2Length();
		firstRate = firstChannels = -1;
		long pos = find(dataStart);
		byte[] h = new byte[7];
		if (pos < 0 || !readFully(pos, h, 7)) {
			return false;
		}
		int profile = (h[2] >> 6) & 3;
		firstRate = (h[2] >> 2) & 0xF;
		firstChannels = ((h[2] & 1) << 2) | ((h[3] >> 6) & 3);
		coreRate = RATES[firstRate];
		samplesPerFrame = 1024;
		byte[] config = {(byte) (((profile + 1) << 3) | (firstRate >> 1)), (byte) (((firstRate & 1) << 7) | (firstChannels << 3))};
		decoder = new Decoder(config);
		out.setBigEndian(false);

		// mean frame size of the frames already there, for the duration, bitrate and seeking
		long frames = 0;
		long scan = pos;
		long length = length();
		while (scan + 7 <= length) {
			int size = frameLength(scan);
			if (size <= 0 || scan + size > length) {
				break;
			}
			frames++;
			scan += size;
		}
		if (frames == 0) {
			return false;
		}
		frameBytes = (double) (scan - pos) / frames;
		bitrate = (int) (frameBytes * 8 * coreRate / samplesPerFrame / 1000);
		next = pos;
		while (channels == 0) {
			// the first decodable frame gives the output format
			if (!nextFrame()) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected boolean nextFrame() throws IOException {
		long pos = find(next);
		if (pos < 0) {
			return false;
		}
		int size = frameLength(pos);
		if (pos + size > length()) {
			next = pos;
			return false;
		}
		byte[] frame = new byte[size];
		readFully(pos, frame, size);
		next = pos + size;
		int header = (frame[1] & 1) != 0 ? 7 : 9;
		byte[] raw = new byte[size - header];
		System.arraycopy(frame, header, raw, 0, raw.length);
		try {
			decoder.decodeFrame(raw, out);
		} catch (Exception e) {
			// a damaged frame is skipped
			e.printStackTrace();
			return true;
		}
		byte[] data = out.getData();
		int count = data.length / 2;
		if (pcm.length < count) {
			pcm = new short[count];
		}
		for (int i = 0; i < count; i++) {
			pcm[i] = (short) ((data[2 * i + 1] << 8) | (data[2 * i] & 0xFF));
		}
		channels = out.getChannels();
		sampleRate = out.getSampleRate();
		emit(pcm, count);
		return true;
	}

	@Override
	protected long seek(long ms) throws IOException {
		long frame = ms * coreRate / 1000 / samplesPerFrame;
		next = dataStart + (long) (frame * frameBytes);
		return frame * samplesPerFrame * 1000 / coreRate;
	}

	@Override
	protected long durationMs() {
		try {
			return frameBytes == 0 ? 0 : (long) ((length() - dataStart) / frameBytes * samplesPerFrame * 1000 / coreRate);
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public void release() {
		decoder = null;
		channels = 0;
		super.release();
	}

	/** Offset of the first ADTS header at or after pos that is in the file, or -1. */
	private long find(long pos) throws IOException {
		long length = length();
		for (; pos + 7 <= length; pos++) {
			if (frameLength(pos) > 0) {
				return pos;
			}
		}
		next = Math.max(next, pos - 6);
		return -1;
	}

	/** Length of the ADTS frame at pos (header included), or 0 if no header of this stream is there. */
	private int frameLength(long pos) throws IOException {
		byte[] h = new byte[7];
		if (!readFully(pos, h, 7) || (h[0] & 0xFF) != 0xFF || (h[1] & 0xF6) != 0xF0) {
			return 0;
		}
		int rate = (h[2] >> 2) & 0xF;
		int channels = ((h[2] & 1) << 2) | ((h[3] >> 6) & 3);
		if (rate >= RATES.length || (firstRate >= 0 && (rate != firstRate || channels != firstChannels))) {
			return 0;
		}
		int size = ((h[3] & 3) << 11) | ((h[4] & 0xFF) << 3) | ((h[5] & 0xE0) >> 5);
		return size > ((h[1] & 1) != 0 ? 7 : 9) ? size : 0;
	}
}
