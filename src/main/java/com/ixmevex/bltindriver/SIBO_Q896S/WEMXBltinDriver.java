package com.ixmevex.bltindriver.SIBO_Q896S;

import android.app.smdt.SmdtManager;
import android.util.Log;

import java.io.File;

/**
 * Serial driver for the SIBO-Q896S. It is looked up by class name through reflection, so its
 * package, class name and the signatures of connect, disconnect, readTimeout and write must stay
 * as they are.
 */
public final class WEMXBltinDriver {

	private static final String TAG = "WEMX_DRIVER";
	public static boolean onDebug = true;

	private static final int MAX_SERIALBUF_SIZE = 4096;
	SerialPort mSerialPort = null;
	private byte[] serialRawBuf = new byte[MAX_SERIALBUF_SIZE];
	boolean is485 = false;

	/**
	 * On /dev/ttyS3, GPIO 2 is held at 0 (read mode, per the log) and is raised to 1 only while a
	 * write is in progress.
	 */
	private WEMXBltinDriver(String portName, int p_baud) {
		if(portName.equals("/dev/ttyS3")){
			is485 = true;
			if(SmdtManager.setGpioValue(2, 0) < 0) {
				Log.d(TAG,"WEMXBltinDriver: write GPIO2 default false error -1");
			} else {
				Log.d(TAG,"WEMXBltinDriver: write GPIO2 default false(read mode)");
			}
		}
		try {
			mSerialPort = new SerialPort(new File(portName), p_baud);

		} catch (Exception t) {
			dbgMsg("SIBO-Q896S CONSTRUCTION >>  " + t.toString());
		}
	}

    public static void cDbgMsg(String _msg) {
        if(onDebug) {
            Log.d(TAG, _msg);
        }
    }

	public static void dbgMsg(String _msg) {
		Log.d(TAG, _msg);
	}

	public static WEMXBltinDriver connect(String portName, int p_baud, int p_flow_control, int p_dataLen, int p_stop_bit, char p_parity) {
		dbgMsg("SIBO-Q896S connect ------------- " + portName + "," + p_baud);
		WEMXBltinDriver bltinDrv = new WEMXBltinDriver(portName, p_baud);
		// A port that could not be opened gives no driver.
		return bltinDrv.mSerialPort == null ? null : bltinDrv;
	}

	public int disconnect() {
		dbgMsg("SIBO-Q896S disconnect ------------- ");
		try {
			mSerialPort.close();
		} catch (Exception ex) {
			dbgMsg("SIBO-Q896S disconnect IOException " + ex);
		}
		mSerialPort = null;

		return 0;
	}

	/**
	 * Returns len as given, whatever the port did with the bytes.
	 */
	public int write(byte [] buf, int len)
	{
		if(is485) {
			if(SmdtManager.setGpioValue(2, 1) < 0) {
				Log.d(TAG,"WEMXBltinDriver: write GPIO2 true error -1");
			}
		}
		mSerialPort.write(buf, len);
		if(is485) {
			if(SmdtManager.setGpioValue(2, 0) < 0) {
				Log.d(TAG,"WEMXBltinDriver: write GPIO2 false error -1");
			}
		}
		return len;
	}

	/**
	 * An empty or failed read sleeps 1 ms and reports 0, which keeps the readTimeout loop from
	 * spinning. It returns -1 only when that sleep throws.
	 */
	private int rawRead(byte [] buf, int len)
	{
		int readedSize;

		readedSize = mSerialPort.read(buf, Math.min(len, buf.length));
		if (readedSize <= 0) {
			try { 
				Thread.sleep(1);
				readedSize = 0;
			} catch (Exception ex) {
				dbgMsg("WEMXBltinDriver rawRead Exception1 ... " + ex.toString());
				readedSize = -1;
			} 
		}
        return readedSize;
	}

	/**
	 * Polls until at least reqLen bytes have arrived or the deadline passes. Each read takes at most
	 * what buf still has room for, so the total can exceed reqLen but never buf's length. On
	 * timeout it returns the count so far, and on error it returns -1. The loop runs once even
	 * when milliTimeout is 0. For example, milliTimeout 500 sets the deadline 500 ms after the
	 * start.
	 */
	public int readTimeout(byte [] buf, int reqLen, int milliTimeout)
	{   
		int totalReadedSize = 0;
		int readedSize = 0;
		long startTime;
		long endTime;
		startTime = System.currentTimeMillis();    
		endTime = startTime + milliTimeout;

		do {
			readedSize = rawRead(serialRawBuf, buf.length - totalReadedSize);
			if(readedSize<0) {
				dbgMsg("WEMXBltinDriver>> read error  ..  " + totalReadedSize + " " + reqLen + "  ::" + " Timeout "+milliTimeout);
				return -1;
			}
			if(readedSize>0) {
				System.arraycopy(serialRawBuf, 0, buf, totalReadedSize, readedSize);
				totalReadedSize+=readedSize;
				if(totalReadedSize >= reqLen) { return totalReadedSize; }
			} 
		} while(System.currentTimeMillis() < endTime);

		dbgMsg("WEMXBltinDriver>> readTimeout()  ..  " + totalReadedSize + " " + reqLen + "  ::" + " Timeout "+milliTimeout);
		return totalReadedSize;
	}
}
