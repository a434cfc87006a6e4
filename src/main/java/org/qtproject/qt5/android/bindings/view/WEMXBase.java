/*
 * Works out the folders the player uses from the activity's meta-data and the app's storage.
 * getApkDataPath picks the Qt plugin folder, and initBaseDirectory calls it and then fills the
 * private and public base paths that subclasses read. Both path fields stay null until
 * initBaseDirectory has run.
 */
package org.qtproject.qt5.android.bindings.view;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixmevex.dialog.WEMXDialog;

import java.io.IOException;

/**
 * @className    : WEMXBase
 * @description  : 기본 경로 설정 클래스
 */

public class WEMXBase {
	private static final String TAG = "WEMXBase";
	protected static final int CONFIG_FILE_SIGNATURE = 0x3EE83EE8;
	protected static final String ANDROID_APP_LIBS_PREFIX = "android.app.libs_prefix";
	protected static final String ANDROID_APP_BUNDLE_LOCAL_QT_LIBS = "android.app.bundle_local_qt_libs";
	protected static final String QT_RESERVED_FILES = "qt-reserved-files/";
	protected static final String DEFAULT_APK_QT_DATA_PATH = "/data/data/com.neodian.hmi.wemxplayer/qt-reserved-files";
	protected static final String AROMA_HMI_INI = "/AromaHMI.ini";
	protected static final String LOCAL_PREFIX = "/data/local/tmp/qt/";
	
	protected Context mContext;
	protected WEMXDialog mWEMXDialog = null;
	protected ProgressDialog mProgress = null;
	
	protected ComponentName mComponentName = null;
	protected String mBaseWEMXPath = null;
	protected String mPrivateBaseWEMXPath = null;
	
	/**
	 * @description     : 생성자
	 * @param           : Context context, ComponentName cn
	 * @return          : nothing
	 */
	public WEMXBase(Context context, ComponentName cn) {
		mContext = context;
		mComponentName = cn;
		mProgress = new ProgressDialog(mContext);
	}
	
	/**
	 * @method name     : String getApkDataPath()
	 * @description     : APK 데이터 경로 가져오는 함수
	 * @param           : nothing
	 * @return          : String apkDataPath 데이터 경로
	 */
	public String getApkDataPath() {
		Log.d(TAG, "getApkDataPath()");
		// Details about the activity need to be queried
		ActivityInfo info = null;
		try {
			info = mContext.getPackageManager()
					.getActivityInfo(mComponentName,	PackageManager.GET_META_DATA);
		} catch (Exception e) {
			e.printStackTrace();
			// getActivityInfo throws when the component is not known to the package manager, and
			// callers then receive null.
			return null;
		}
		
		// Resolution order: the default prefix, then the libs_prefix meta-data if present, then
		// dataDir plus "qt-reserved-files/" when the bundle flag equals 1. For example, dataDir
		// "/data/user/0/p" gives "/data/user/0/p/qt-reserved-files/", which becomes
		// "/data/user/0/p/qt-reserved-files" after the slash is stripped below.
		String localPrefix = LOCAL_PREFIX;
		String pluginsPrefix = localPrefix;
		if (info.metaData.containsKey(ANDROID_APP_LIBS_PREFIX))
			pluginsPrefix = localPrefix = info.metaData.getString(ANDROID_APP_LIBS_PREFIX);
		
		if (info.metaData.containsKey(ANDROID_APP_BUNDLE_LOCAL_QT_LIBS)) {
			if (info.metaData.getInt(ANDROID_APP_BUNDLE_LOCAL_QT_LIBS) == 1) {
				localPrefix = mContext.getApplicationInfo().dataDir + "/";
				pluginsPrefix = localPrefix + QT_RESERVED_FILES;
			}
		}
	    
		Log.d (TAG, "localPrefix : "+ localPrefix);
		Log.d (TAG, "pluginsPrefix : "+ pluginsPrefix);
		// This can only happen when the libs_prefix meta-data is an empty string and the bundle
		// flag is not 1.
		if (pluginsPrefix.isEmpty())
			pluginsPrefix = DEFAULT_APK_QT_DATA_PATH;
		
		// Only one trailing slash is removed, so "/data/local/tmp/qt/" becomes
		// "/data/local/tmp/qt".
		if (pluginsPrefix.endsWith("/"))
			pluginsPrefix = pluginsPrefix.substring(0,pluginsPrefix.lastIndexOf("/"));

		return pluginsPrefix;
	}
	
	/**
	 * @method name : String initBaseDirectory()
	 * @description : WEMX 기본 디렉토리 경로 설정 함수
	 * @param       : nothing
	 * @return      : String apkDataPath 데이터 경로
	 */
	public String initBaseDirectory() {
		Log.d(TAG, "initBaseDirectory()");

		String apkDataPath = getApkDataPath();
		Log.d(TAG, "apkDataPath : " + apkDataPath);
		
		// Set private base WEMX directory
        String path = null;
        try {
            path = mContext.getFilesDir().getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // path stays null when getCanonicalPath throws. The fallback then climbs one level up from
        // the plugin folder, for example ".../qt-reserved-files/../files".
        if (path == null || path.isEmpty()){
            mPrivateBaseWEMXPath = apkDataPath + "/../files";
        } else {
            mPrivateBaseWEMXPath = path;
        }
		
        Log.d(TAG, "mPrivateBaseWEMXPath : " + mPrivateBaseWEMXPath);
		
		// Set public base WEMX directory
		String sdCardPath = WEMXViewUtil.checkExternalStorage();
		// When WEMXViewUtil.checkExternalStorage returns null, the public base is placed under the
		// private folder instead.
		if (sdCardPath == null)
			mBaseWEMXPath = mPrivateBaseWEMXPath + "/wemx";
		else
			mBaseWEMXPath = sdCardPath + "/wemx";
		
		Log.d(TAG, "mBaseWEMXPath : " + mBaseWEMXPath);
		// Returns the plugin folder, not either base path; the base paths are only available
		// through the fields.
		return apkDataPath;
	}
}
