package com.ixmevex.bltindriver.SIBO_Q896S;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A serial device opened raw at the given line speed (set with the system's stty). read never
 * waits: it hands back what has already arrived, 0 when nothing has.
 */
public class SerialPort {
	private static final String TAG = "SerialPort";

	private FileInputStream mInput;
	private FileOutputStream mOutput;

	public SerialPort(File device, int baudrate) throws IOException, InterruptedException {
		Process stty = Runtime.getRuntime().exec(new String[] { "stty", "-F", device.getPath(),
				Integer.toString(baudrate), "raw", "-echo" });
		if (stty.waitFor() != 0) {
			throw new IOException("stty failed on " + device.getPath());
		}
		mInput = new FileInputStream(device);
		mOutput = new FileOutputStream(device);
	}

	public void write(byte[] buf, int len) {
		try {
			mOutput.write(buf, 0, len);
			mOutput.flush();
		} catch (IOException e) {
			Log.d(TAG, "write() : " + e);
		}
	}

	public int read(byte[] buf, int len) {
		try {
			int size = Math.min(mInput.available(), len);
			return size > 0 ? mInput.read(buf, 0, size) : 0;
		} catch (IOException e) {
			Log.d(TAG, "read() : " + e);
			return -1;
		}
	}

	public void close() throws IOException {
		mInput.close();
		mOutput.close();
	}
}
