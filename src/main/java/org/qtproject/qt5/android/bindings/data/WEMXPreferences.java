package org.qtproject.qt5.android.bindings.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @className : WEMXPreferences
 * @description : 사용자 설정 정보를 파일에 저장하고 가져오는 클래스 
 */
public class WEMXPreferences {
	
	private static final String TAG = "WEMX::WEMXDBManager";
	
	/**
	 * Every getter and setter opens this one file name, so renaming it leaves all earlier saved
	 * values out of reach.
	 */
	public static final String WEMX_MAIN = "pref";
	
	public static final String USAGE                = "usage";              // 구매의사
	public static final String IS_REGISTERED	     	= "isRegistered";       // 등록여부
	public static final String USER_ID              = "userId";             // 사용자 아이디
	public static final String CLEAR_COUNT		     = "clearCount";         // 삭제 개수
	public static final String LIMIT			  		  = "limit";              // 제한값
	public static final String INIT_AGREEMENT       = "userapproval";       // 사용자 승인
	public static final String INIT_ADVERTING       = "init_adverting";     // 광고 노출
	public static final String INIT_ADVERTING_SET   = "init_adverting_set"; // 광고 세팅
	public static final String FIRST_RUN            = "first_run";          // 최초 실행 여부
	public static final String PLC_TESTER_PRO       = "plc_tester_pro";     // Pro 구매 여부
	public static final String LAST_HMX             = "last_hmx";           // 마지막으로 실행 시킨 HMX 정보
	public static final String PRELOAD_APP          = "preload_app";        // Import 이후 HMX 자동 실행 pkg 정보     
    public static final String HID_HMX_LIST         = "hide_hmx_list";      // 추천/즐겨찾기에서 숨김 HMX List   
    public static final String HMX_ZIP_NAME         = "hmx_zip_name"; 
    
    public static final String ADVERTISEMENT_CACHE_TIME = "advertisement_cache_time";
    public static final String ALWAYS_REPLACE_HMX       = "always_replace_hmx";
    public static final String UNZIP_WEMXLIB            = "unzip_wemxlib";
    
    public static final String USB_STORAGE_PATH     = "usb_storage_path";
    
	private Context mContext;
	
	public WEMXPreferences(Context context){
		this.mContext = context;
	}
	
	/**
	 * @MethodName  : getString
	 * @description : 저장된 값 가져오기
	 * @param String key
	 * @return String
	 */
	public String getString(String key){
		// A missing key returns "", so an absent key and a stored empty string look the same.
		SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE); 
		return pref.getString(key, "");	
	}
	
	/**
	 * @MethodName  : getLong
	 * @description : 저장된 값 가져오기
	 * @param String key
	 * @return long
	 */
	public long getLong(String key){
		SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE);
		// A missing key returns 0. A key stored under another type throws ClassCastException.
		return pref.getLong(key, 0);
	}
	
	/**
	 * @MethodName  : getBoolean
	 * @description : 저장된 값 가져오기 
	 * @param String key
	 * @return boolean
	 */
	public boolean getBoolean(String key){
		SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE); 
		// A missing key returns false, the same as a stored false.
		return pref.getBoolean(key, false);
	}
	
	/**
	 * @MethodName  : savePreferences
	 * @description : 값 저장하기
	 * @param : String key
	 * @param : String value
	 * @return : boolean
	 */
	public boolean savePreferences(String key, String value){
		SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns whether the write reached disk, unlike apply.
		return editor.commit(); 
	}
	
	/**
	 * @MethodName  : savePreferences
	 * @description : 값 저장하기
	 * @param : String key
	 * @param : long value
	 * @return : boolean
	 */
	public boolean savePreferences(String key, long value) {
		SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	
	/**
	 * @MethodName  : savePreferences
	 * @description : 값 저장하기
	 * @param : String key
	 * @param : boolean value
	 * @return : boolean
	 */
	public boolean savePreferences(String key, boolean value){
		SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		return editor.commit(); 
	}
	
	/**
	 * Removing a key that is not present still commits and returns the commit result.
	 */
	public boolean removePreferences(String key) {
	    SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(key);
        return editor.commit();
	}
	
	/**
	 * Clears every key in the "pref" file, including keys not declared above.
	 */
	public boolean removeAllPreferences() {
        SharedPreferences pref = mContext.getSharedPreferences(WEMX_MAIN, Context.MODE_PRIVATE); 
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        return editor.commit();	    
	}
}
