/*
 * Static helpers with no shared state, used by a player view for file handling, hashing, time
 * formatting, decoding "\xHHHH" escapes in names, resource lookups, a Google Play services check
 * and email sending. removeDirectory polls isFileExists to wait for deletion, getStringFromFile
 * reads through convertStreamToString, and convertHmxNametoString decodes its hex digits with
 * hexVal. getFindDirectory and getFindHMXName both match an id against the same product-id
 * resource array and return the entry at the same index from a parallel array.
 */
package org.qtproject.qt5.android.bindings.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.ixmevex.wemxplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WEMXViewUtil {

	private static final String TAG = "WEMXViewUtil";

	/**
	 * Hashes the bytes of s in the platform default charset and returns 32 lowercase hex
	 * characters, or "" if MD5 is unavailable. Masking with 0xff turns byte -1 into 255 ("ff"),
	 * and the padding loop turns 0x0A's "a" into "0a" so that every byte yields two characters.
	 */
	public static String makeMd5(String s) {
		String hexDigest = "";

		try {
			StringBuilder HexString = new StringBuilder();
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(s.getBytes());
			byte[] digest = md.digest();

			for (byte digestEl : digest) {
				String hex = Integer.toHexString(0xff & digestEl);

				while (hex.length() < 2) {
					hex = "0" + hex;
				}

				HexString.append(hex);
			}

			hexDigest = HexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return hexDigest;
	}

	public static boolean isFileExists(String filePath) {
		File file = new File(filePath);

		if (file != null && file.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * exec starts rm as a separate process and returns at once, so the loop polls every 100 ms
	 * until the path disappears or 3000 ms pass. Exceptions are swallowed, and the method can
	 * return while the directory still exists.
	 */
	public static void removeDirectory(String destPath) {

        File dirTemp = new File(destPath);
        Log.d(TAG, "removeDirectory() : " + destPath);
        
        if(dirTemp.exists()) {
            String[] deleteCmd = {"rm", "-rf", destPath};
            Runtime runtime = Runtime.getRuntime();

            try {
                long start_time = System.currentTimeMillis();
                runtime.exec(deleteCmd);
                
                // Wait up to 3 seconds for the deletion to finish
                while(true == isFileExists(destPath)) {
                    if((System.currentTimeMillis() - start_time) > 3000) {
                        break;
                    }
                    
                    Thread.currentThread().sleep(100);
                }
            } catch (Exception e) {
            }
        }
	}

	/**
	 * Returns the canonical path of the external storage root only when the state is
	 * MEDIA_MOUNTED, and null when it is not mounted or the path cannot be resolved.
	 */
	public static String checkExternalStorage() {
	    
	    Log.d(TAG, "checkExternalStorage()");
	    
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File externalStorageRoot = Environment.getExternalStorageDirectory();
			try {
                Log.d(TAG, "checkExternalStorage: " + externalStorageRoot.getCanonicalPath());
				return externalStorageRoot.getCanonicalPath();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
		    Log.d(TAG, "checkExternalStorage:NOT CHECK");
		}
		return null;
	}

	/*
	 * Write to a File
	 */
	public static boolean writeFile(String destination, String text) {
	    
        // FileOutputStream truncates an existing file, and the text is written in the default
        // charset. It returns true only after a complete write and false on any exception, and
        // try-with-resources closes the stream on both paths.
        Log.d(TAG, "writeFile() : " + destination);
        
		try (OutputStream output = new FileOutputStream(destination)) {
			output.write(text.getBytes());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void makeDirectory( String strPath ) {
	    final File mediaStorageDir = new File(strPath);
	    
	    if (!mediaStorageDir.isDirectory())
        {
	        // mkdirs also creates missing parent directories, and its boolean result is ignored.
	        mediaStorageDir.mkdirs();
        }   
	}

	/**
	 * Returns null if the file cannot be opened or read, and "" for an empty file.
	 */
	public static String getStringFromFile(String filePath) {
		File inFile = new File(filePath);
		String ret = null;

		try (FileInputStream fin = new FileInputStream(inFile)) {
			ret = convertStreamToString(fin);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String convertStreamToString(InputStream is) {

		// The "\A" delimiter matches only at the start of input, so the single token is the whole
		// stream and an empty stream gives "". The caller owns closing the stream.
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";

	}

	public static String getTimeString(String iniPath) {
		File iniFile = new File(iniPath);
		// File.lastModified returns 0 for a missing file, so the result is then the epoch
		// formatted in the default time zone.
		Date d = new Date(iniFile.lastModified());
		// "HH" is the hour of a 24-hour clock, 00 to 23.
		DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdFormat.format(d);
	}

	public static String getCurrentTimeString() {
		Date d = new Date(System.currentTimeMillis());
		DateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return sdFormat.format(d);
	}

	public static int byteToInt(byte[] b) {
		// Reads the first four bytes little-endian, with b[0] as the lowest byte. For example,
		// {0x78,0x56,0x34,0x12} gives 0x12345678. Masking with 0xFF stops negative bytes from
		// sign-extending, and fewer than four bytes throws.
		return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | (b[0] & 0xFF);
	}

	/**
	 * Hashes ANDROID_ID followed by versionName with SHA-256 into 64 hex characters, so the value
	 * changes when the app version changes. It returns null if hashing or the package lookup
	 * fails.
	 */
	public static String getLicenseString(Context context) {
		String software_sn = null;

		try {
			PackageInfo pInfo;
			pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = pInfo.versionName;
			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			android_id = android_id + version;

			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(android_id.getBytes());
			byte[] byteData = digest.digest();

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits, and substring(1) keeps the last two. For
				// example, 0x0A becomes "10a" and then "0a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}

			software_sn = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return software_sn;
	}

	public static String convertHmxNametoString(String src) {
		if (null == src || src.isEmpty()) {
			return "";
		}
		int lenStr = src.length();
		if (0 == lenStr) {
			return "";
		}

		int posStr = 0;
		int posRes = 0;
		// The output can never be longer than the input, because each escape turns six characters
		// into one, so a buffer of lenStr is enough.
		char[] resBuf = new char[lenStr];
		char[] srcBuf = new char[lenStr];

		src.getChars(0, lenStr, srcBuf, 0);
		// Decode "\xHHHH" escapes; copy every other character as is
		while (posStr < lenStr) {
			if (srcBuf[posStr] != '\\') {
				resBuf[posRes] = srcBuf[posStr++];
				posRes++;
			} else {
				// An escape needs a backslash, an 'x' and four more characters. For example,
				// "A\x0041" decodes to "AA". A backslash that is too near the end or not followed
				// by 'x' is copied literally.
				if (posStr <= lenStr - 6 && srcBuf[posStr + 1] == 'x') {
					int codePoint = (hexVal(srcBuf[posStr + 2]) << 12)
							| (hexVal(srcBuf[posStr + 3]) << 8)
							| (hexVal(srcBuf[posStr + 4]) << 4)
							| (hexVal(srcBuf[posStr + 5]));
					resBuf[posRes] = (char) codePoint;
					posRes++;
					posStr += 6;
				} else {
					resBuf[posRes] = srcBuf[posStr++];
					posRes++;
				}
			}
		}
		return new String(resBuf, 0, posRes);
	}

	/**
	 * Chooses the case by comparison alone, not by validation: 'a'-'f' and 'A'-'F' give 10-15, and
	 * '0'-'9' give 0-9.
	 */
	private static int hexVal(char _hex) {
		// If it's a letter
		if (_hex >= 'a') {
			return _hex - 'a' + 10;
		} else if (_hex >= 'A') {
			return _hex - 'A' + 10;
		} else {
			// If it's a number
			return _hex - '0';
		}
	}

	public static String getUnicode(String _src) {
		// Accepts the same "\xHHHH" escapes as convertHmxNametoString, in either case. Unlike that
		// method, it leaves malformed escapes as they are.
		Pattern p = Pattern.compile("\\\\x([0-9a-f]{4})", Pattern.CASE_INSENSITIVE);// 모든
																					// a-f
																					// 대소문자
																					// 허용

		Matcher m = p.matcher(_src);

		StringBuffer result = new StringBuffer(_src.length());
		while (m.find()) {
			// Parse char as hex integer and convert to Unicode Character representation
			m.appendReplacement(result, Matcher.quoteReplacement(Character.toString((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(result);

		return result.toString();
	}

	public static String removeHMXExtention(String _hmxName) {
		String result = _hmxName;

		if (null != result) {
			if (!result.isEmpty()) {
				// The suffix match is case-sensitive, so "a.HMX" is returned unchanged. A null
				// input is returned as null.
				if (result.endsWith(".hmx") ) {
					result = result.substring(0, result.lastIndexOf(".hmx"));
				}
			}
		}

		return result;
	}

	public static String getFindDirectory(Context _cont, String _id) {
	    Log.d(TAG, "getFindDirectory() : " + _id);
	    
		// Relies on hmx_product_id and hmx_md5_list listing entries in the same order. The first
		// case-insensitive id match returns the hash at that index, and no match returns "".
		String[] arrMd5 = _cont.getResources().getStringArray(R.array.hmx_md5_list);
		String[] arrId = _cont.getResources().getStringArray(R.array.hmx_product_id);

		for (int i = 0; i < arrId.length; i++) {
			String curHmx = arrId[i];

			if (0 == curHmx.compareToIgnoreCase(_id)) {
				return arrMd5[i];
			}
		}

		Log.d(TAG, "getFindDirectory() : " + _id);
		return "";
	}

	public static String getFindHMXName(Context _cont, String _id) {
	    Log.d(TAG, "getFindHMXName() : " + _id);
		// Uses the same index pairing as getFindDirectory, but against hmx_list.
		String[] arrId = _cont.getResources().getStringArray(R.array.hmx_list);
		String[] arrPId = _cont.getResources().getStringArray(R.array.hmx_product_id);

		for (int i = 0; i < arrPId.length; i++) {
			String curHmx = arrPId[i];

			if (0 == curHmx.compareToIgnoreCase(_id)) {
				return arrId[i];
			}
		}

		Log.d(TAG, "getFindHMXName() : " + _id);
		return "";
	}

	public static boolean checkGooglePlayService(Context _cont) {
	    
	    Log.d(TAG, "checkGooglePlayService()");
	    
		boolean result = false;
        Integer resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(_cont);

		Log.d(TAG, "checkGooglePlayService() : " + resultCode);
        // On any result other than SUCCESS, the method shows a non-cancelable dialog and returns
        // false at once, without waiting for the user to press OK.
        if (resultCode == ConnectionResult.SUCCESS) {
			result = true;
		}else {
			AlertDialog.Builder ab = new AlertDialog.Builder(_cont);
			ab.setTitle(R.string.app_name);
			ab.setMessage(R.string.invalid_playstore_service_msg);
			ab.setCancelable(false);
			ab.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
			ab.show();
		}
		return result;
	}

	public static void sendEmail(Context _cont, String to, String subject, String detail) {

		Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
		mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
		mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, detail);
		// The "message/rfc822" type limits the chooser to email-capable apps, and EXTRA_EMAIL
		// takes an array even for one recipient.
		mailIntent.setType("message/rfc822");

		_cont.startActivity(Intent.createChooser(mailIntent, "Choose an Email client :"));
	}
}
