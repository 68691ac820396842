package br.com.dalvelio.hiphopbeatz;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Records the microphone as 16-bit mono PCM at 44100 Hz into a WAV file. A reader thread streams
 * the samples after a placeholder header, and stop() writes the real sizes into the header.
 */
public class AudioRecorder {

	private static final String TAG = "AudioRecorder";
	private static final int SAMPLE_RATE = 44100;
	private static final int CHANNELS = 1;
	private static final int BITS_PER_SAMPLE = 16;
	private static final int HEADER_SIZE = 44;
	/**
	 * 44100 samples × 1 channel × 2 bytes gives 88200 bytes per second, which is also the fallback
	 * buffer size.
	 */
	private static final int BYTE_RATE = SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;

	private String outputPath;
	private AudioRecord audioRecord;
	private int bufferSize;
	private OutputStream output;
	private Thread thread;
	private volatile boolean recording = false;
	// Written by the reader thread only; read after it has been joined.
	private long dataSize = 0;

	public static AudioRecorder create() {
		return new AudioRecorder();
	}

	public void setOutputPath(String path) {
		outputPath = path;
	}

	/**
	 * Opens the microphone and the output file, which gets a header for an empty recording. On
	 * failure nothing is left open and start() does nothing.
	 */
	public void prepare() {
		// A call while already prepared, or before setOutputPath, does nothing; reset() must come
		// first to prepare again.
		if (audioRecord != null || outputPath == null) {
			return;
		}

		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Errors come back as negative values, and 0 is no use either; a second of audio will do.
		if (bufferSize <= 0) {
			bufferSize = BYTE_RATE;
		}

		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

			// The constructor reports an unusable microphone through this state rather than by
			// throwing.
			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new IllegalStateException("microphone not available");
			}

			output = new BufferedOutputStream(new FileOutputStream(outputPath));
			// With a zero-size header the file still parses as WAV even if stop() never patches
			// it.
			output.write(wavHeader(0));
			// Cleared so an earlier recording's size does not carry into the new header.
			dataSize = 0;

		} catch (Exception e) {
			Log.e(TAG, "prepare failed", e);
			closeOutput();
			releaseRecord();
		}
	}

	public void start() {
		// Needs a successful prepare(); a second start while recording is ignored.
		if (audioRecord == null || output == null || recording) {
			return;
		}

		try {
			audioRecord.startRecording();
		} catch (IllegalStateException e) {
			Log.e(TAG, "start failed", e);
			return;
		}

		// Set before the thread starts, or readLoop could see false and return at once.
		recording = true;
		thread = new Thread(new Runnable() {
			public void run() {
				readLoop();
			}
		}, TAG);
		thread.start();
	}

	/**
	 * Ends the recording and completes the file. Safe to call when never started or already
	 * stopped.
	 */
	public void stop() {
		recording = false;

		if (thread != null) {
			// Stopping the microphone also wakes a read that is waiting for data.
			try {
				audioRecord.stop();
			} catch (IllegalStateException e) {
			}

			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			thread = null;
		}

		if (output != null) {
			// Must close before patching: the buffer may still hold the placeholder header, and
			// flushing it afterwards would write the zero sizes back over the real ones.
			closeOutput();
			patchHeader();
		}
	}

	/**
	 * Stops and lets go of the microphone; prepare() can then be called again.
	 */
	public void reset() {
		stop();
		releaseRecord();
	}

	public void release() {
		reset();
		outputPath = null;
	}

	private void readLoop() {
		byte[] buffer = new byte[bufferSize];

		while (recording) {
			int read = audioRecord.read(buffer, 0, buffer.length);

			if (read < 0) {
				Log.e(TAG, "read failed: " + read);
				break;
			}

			// Nothing yet; waits a little rather than spinning.
			if (read == 0) {
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					break;
				}
				continue;
			}

			try {
				output.write(buffer, 0, read);
				// Counted only after a successful write, so the header never claims bytes that
				// were not written.
				dataSize += read;
			} catch (IOException e) {
				Log.e(TAG, "write failed", e);
				break;
			}
		}
	}

	private void closeOutput() {
		if (output == null) {
			return;
		}

		try {
			output.close();
		} catch (IOException e) {
			Log.e(TAG, "close failed", e);
		}
		output = null;
	}

	private void releaseRecord() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * Writes the RIFF size (offset 4) and the data size (offset 40) of the finished file.
	 */
	private void patchHeader() {
		// A WAV data chunk can hold at most 4 GB; five seconds of voice never comes close.
		long size = Math.min(dataSize, 0xFFFFFFFFL - 36);
		RandomAccessFile file = null;

		try {
			file = new RandomAccessFile(outputPath, "rw");
			file.seek(4);
			// writeInt is big-endian, so the bytes are reversed for the little-endian WAV field;
			// one second of audio gives 36 + 88200 = 88236 here.
			file.writeInt(Integer.reverseBytes((int) (36 + size)));
			file.seek(40);
			file.writeInt(Integer.reverseBytes((int) size));

		} catch (IOException e) {
			Log.e(TAG, "header update failed", e);

		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The 44-byte canonical header for PCM data of the given size, little-endian throughout.
	 */
	private static byte[] wavHeader(int dataLength) {
		int blockAlign = CHANNELS * BITS_PER_SAMPLE / 8;
		byte[] header = new byte[HEADER_SIZE];

		putAscii(header, 0, "RIFF");
		// This field counts everything after its own 8 bytes: 44 − 8 = 36 header bytes plus the
		// data.
		putInt(header, 4, 36 + dataLength);
		putAscii(header, 8, "WAVE");
		putAscii(header, 12, "fmt ");
		putInt(header, 16, 16); // fmt chunk size
		putShort(header, 20, 1); // PCM
		putShort(header, 22, CHANNELS);
		putInt(header, 24, SAMPLE_RATE);
		putInt(header, 28, BYTE_RATE);
		putShort(header, 32, blockAlign);
		putShort(header, 34, BITS_PER_SAMPLE);
		putAscii(header, 36, "data");
		putInt(header, 40, dataLength);

		return header;
	}

	private static void putAscii(byte[] b, int offset, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[offset + i] = (byte) s.charAt(i);
		}
	}

	private static void putInt(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
		b[offset + 2] = (byte) (value >> 16);
		b[offset + 3] = (byte) (value >> 24);
	}

	private static void putShort(byte[] b, int offset, int value) {
		b[offset] = (byte) value;
		b[offset + 1] = (byte) (value >> 8);
	}

}
