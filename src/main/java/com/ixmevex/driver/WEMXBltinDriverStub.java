/*
 * Finds the built-in serial driver class for the running device model by reflection and returns
 * its connect, disconnect, readTimeout and write methods. The class name is derived from
 * Build.MODEL. A missing class or any missing method makes the whole lookup return null, so
 * callers get either all four methods or none.
 */
package com.ixmevex.driver;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public final class WEMXBltinDriverStub {
	static String TAG = "WEMX_DRIVER";

    public static Method [] getMethods() {
		Class bltinCs;
		String bltinClassName; 
		String modelName = Build.MODEL;
		String bltinDrvrRoot = "com.ixmevex.bltindriver.";
		String bltinDrvrEnd = ".WEMXBltinDriver";

		// The slots are filled in a fixed order: 0 is connect, 1 is disconnect, 2 is readTimeout
		// and 3 is write.
		Method commMeths[] = new Method[4];
		Method bltinMeth;

		{
			// The SIBI-Q896S model string is treated as SIBO-Q896S, so both models load the same
			// driver class.
			if(modelName.equals("SIBI-Q896S")) {
				modelName = "SIBO-Q896S";
			}

			// Package names cannot hold '-', so "SIBO-Q896S" becomes
			// com.ixmevex.bltindriver.SIBO_Q896S.WEMXBltinDriver.
			modelName = modelName.replace('-', '_');

			bltinClassName = bltinDrvrRoot + modelName + bltinDrvrEnd;
		}

		try {
			bltinCs = Class.forName(bltinClassName);
		} catch (Exception t) {
			Log.d(TAG, "WEMXBltinDriverStub.getMethods() >> not found Bltin Class : " + bltinClassName);
			return null;
		}

		try {
			// The parameter types must match exactly, with char as the last one, or the lookup
			// fails and null is returned.
			bltinMeth = bltinCs.getDeclaredMethod("connect", new Class[]{String.class, int.class, int.class, int.class, int.class, char.class});
			commMeths[0] = bltinMeth;
		} catch (Exception t) {
			Log.d(TAG, "WEMXSerialManager getUSBToSerialMethods() >> not found Method connect()");
			return null;
		}

		try {
			bltinMeth = bltinCs.getDeclaredMethod("disconnect");
			commMeths[1] = bltinMeth;
		} catch (Exception t) {
			Log.d(TAG, "WEMXSerialManager getUSBToSerialMethods() >> not found Method disconnect()");
			return null;
		}

		try {
			bltinMeth = bltinCs.getDeclaredMethod("readTimeout", new Class[]{byte[].class, int.class, int.class});
			commMeths[2] = bltinMeth;
		} catch (Exception t) {
			Log.d(TAG, "WEMXSerialManager getUSBToSerialMethods() >> not found Method readTimeout()");
			return null;
		}

		try {
			bltinMeth = bltinCs.getDeclaredMethod("write", new Class[]{byte[].class, int.class});
			commMeths[3] = bltinMeth;
		} catch (Exception t) {
			Log.d(TAG, "WEMXSerialManager getUSBToSerialMethods() >> not found Method write()");
			return null;
		}

		return commMeths;
	}

};
