// Stand-in for the native decoder library's NativeMP3Decoder, which can't be had: decodes with JLayer (javazoom:jlayer).
package com.melnodex.media.decoder;

import java.io.IOException;
import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MPEG audio (layers I-III). Frames are found here first and JLayer is only given bytes up to the
 * end of a frame that is wholly in the file, so it never meets the end of a growing file mid-frame.
 */
public class NativeMP3Decoder extends AudioDecoder {
	private static final int[][] BITRATES = {
			{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448}, // MPEG1 layer I
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384}, // MPEG1 layer II
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}, // MPEG1 layer III
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256}, // MPEG2/2.5 layer I
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}}; // MPEG2/2.5 layer II, III
	private static final int[] RATES = {44100, 48000, 32000};

	private Bitstream bitstream;
	private Decoder decoder;
	private FrameInput input;
	private long dataStart;
	private long next; // file offset of the next frame
	private int first; // header of the first frame: later ones must agree with it
	private long vbrMs; // exact duration from a Xing/VBRI header, else 0

	@Override
	public String[] getSupportedFormats() {
		return new String[]{"mp3"};
	}

	@Override
	protected boolean open() throws IOException {
		dataStart = id3v2Length();
		first = 0;
		vbrMs = 0;
		long pos = find(dataStart);
		if (pos < 0) {
			return false;
		}
		int h = headerAt(pos);
		first = h;
		boolean mpeg1 = version(h) == 3;
		int layer = layer(h);
		sampleRate = rate(h);
		bitrate = BITRATES[mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4)][(h >>> 12) & 0xF];
		samplesPerFrame = layer == 1 ? 384 : (layer == 3 && !mpeg1 ? 576 : 1152);
		channels = ((h >>> 6) & 3) == 3 ? 1 : 2;
		restart(pos);
		if (pos + frameSize(h) > length()) {
			return false;
		}
		input.limit = pos + frameSize(h);
		Header header = readFrame();
		if (header == null) {
			return false;
		}
		if (header.vbr()) {
			vbrMs = (long) header.total_ms(0);
		}
		decode(header, pos + frameSize(h));
		return true;
	}

	@Override
	protected boolean nextFrame() throws IOException {
		long pos = find(next);
		if (pos < 0) {
			return false;
		}
		int size = frameSize(headerAt(pos));
		if (pos + size > length()) {
			next = pos;
			return false;
		}
		input.limit = pos + size;
		Header header = readFrame();
		if (header == null) {
			next = pos + size;
			return true;
		}
		decode(header, pos + size);
		return true;
	}

	private Header readFrame() throws IOException {
		try {
			return bitstream.readFrame();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private void decode(Header header, long end) {
		try {
			SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
			channels = out.getChannelCount();
			sampleRate = out.getSampleFrequency();
			emit(out.getBuffer(), out.getBufferLength());
		} catch (Exception e) {
			// a damaged frame is skipped
			e.printStackTrace();
		}
		bitstream.closeFrame();
		next = end;
	}

	@Override
	protected long seek(long ms) throws IOException {
		// walks the frame headers that are already in the file, then guesses on by the bitrate
		long frameUs = samplesPerFrame * 1000000L / rate(first);
		long targetUs = ms * 1000;
		long atUs = 0;
		long pos = find(dataStart);
		if (pos < 0) {
			pos = dataStart;
		}
		while (atUs + frameUs <= targetUs && pos + 4 <= length()) {
			int h = headerAt(pos);
			if (!valid(h)) {
				long found = find(pos);
				if (found < 0) {
					break;
				}
				pos = found;
				continue;
			}
			pos += frameSize(h);
			atUs += frameUs;
		}
		if (atUs + frameUs <= targetUs) {
			pos += (targetUs - atUs) * bitrate / 8000;
			atUs = targetUs;
		}
		restart(pos);
		return atUs / 1000;
	}

	@Override
	protected long durationMs() {
		if (vbrMs > 0) {
			return vbrMs;
		}
		try {
			return bitrate == 0 ? 0 : (length() - dataStart) * 8 / bitrate;
		} catch (IOException e) {
			return 0;
		}
	}

	@Override
	public void release() {
		if (bitstream != null) {
			try {
				bitstream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		bitstream = null;
		decoder = null;
		input = null;
		super.release();
	}

	/** New JLayer stream and decoder reading from pos (its layer III state holds the stream). */
	private void restart(long pos) {
		next = pos;
		input = new FrameInput(pos);
		bitstream = new Bitstream(input);
		decoder = new Decoder();
	}

	/** Offset of the first frame header at or after pos that is in the file, or -1. */
	private long find(long pos) throws IOException {
		long length = length();
		byte[] b = new byte[4];
		for (; pos + 4 <= length; pos++) {
			if (readFully(pos, b, 4) && valid(((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF))) {
				return pos;
			}
		}
		if (pos > next) {
			// skipped bytes will be passed over by JLayer's own sync too
			next = Math.max(next, pos - 3);
		}
		return -1;
	}

	private int headerAt(long pos) throws IOException {
		byte[] b = new byte[4];
		readFully(pos, b, 4);
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/** The sync JLayer applies: the first frame fixes version, layer, rate and mono/stereo. */
	private boolean valid(int h) {
		if ((h & 0xFFE00000) != 0xFFE00000 || version(h) == 1 || layer(h) == 4 || ((h >>> 10) & 3) == 3) {
			return false;
		}
		int index = (h >>> 12) & 0xF;
		if (index == 0 || index == 15) {
			return false;
		}
		if (first != 0) {
			return (h & 0xFFF80C00) == (first & 0xFFF80C00) && (((h >>> 6) & 3) == 3) == (((first >>> 6) & 3) == 3);
		}
		return true;
	}

	/** 3 MPEG1, 2 MPEG2, 0 MPEG2.5, 1 reserved. */
	private static int version(int h) {
		return (h >>> 19) & 3;
	}

	/** 1, 2 or 3; 4 is reserved. */
	private static int layer(int h) {
		return 4 - ((h >>> 17) & 3);
	}

	private static int rate(int h) {
		int rate = RATES[(h >>> 10) & 3];
		return version(h) == 3 ? rate : (version(h) == 2 ? rate / 2 : rate / 4);
	}

	/** Whole frame length in bytes, header included, as JLayer counts it. */
	private static int frameSize(int h) {
		int layer = layer(h);
		boolean mpeg1 = version(h) == 3;
		int kbps = BITRATES[mpeg1 ? layer - 1 : (layer == 1 ? 3 : 4)][(h >>> 12) & 0xF];
		int padding = (h >>> 9) & 1;
		int size;
		if (layer == 1) {
			size = ((12000 * kbps / rate(h)) + padding) << 2;
		} else {
			size = 144000 * kbps / rate(h);
			if (!mpeg1) {
				size >>= 1;
			}
			size += padding;
		}
		return size;
	}

	/** The file from a given offset, up to limit: what JLayer may read now. */
	private class FrameInput extends InputStream {
		private long pos;
		long limit;

		FrameInput(long pos) {
			this.pos = pos;
			this.limit = pos;
		}

		@Override
		public int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) == 1 ? b[0] & 0xFF : -1;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int count = (int) Math.min(len, limit - pos);
			if (count <= 0) {
				return -1;
			}
			file.seek(pos);
			count = file.read(b, off, count);
			if (count > 0) {
				pos += count;
			}
			return count;
		}
	}
}
