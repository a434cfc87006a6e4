/*
 * Builds and runs a settings screen. The constructor inflates the layout, fills mItems through
 * loadItems and binds them to a list through WEMXSettingAdapter. The adapter reports row taps to
 * mItemListener and toggle taps to mSettingListner. Rows are addressed by fixed index (0 manual, 1
 * buy, 2 register or unregister, 3 initialize, 4 to 6 on/off toggles, 7 information, 8 an optional
 * debug row), so the order in loadItems must match every switch case and mItems.get call. Toggle
 * states are kept in WEMXPreferences as 1 (off) or 2 (on) and copied into the item values.
 * onChanged, from WEMXLicenseListener, rereads the license file and preferences and enables or
 * disables rows in place.
 */
package org.qtproject.qt5.android.bindings.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixmevex.wemxplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.qtproject.qt5.android.bindings.data.WEMXPreferences;

public class WEMXSetting extends WEMXBase implements WEMXLicenseListener {

	private static final String TAG = "WEMXSetting";

	/**
	 * Whether the license file matched WEMXViewUtil.getLicenseString at the last check; loadItems
	 * and onChanged set it, and it picks the register row's title and enables rows 4 and 5.
	 */
	private boolean IS_REGISTERED = false;

	/**
	 * Codes passed to WEMXEventListener.onSelect; this class sends TYPE_HMX_LIST after the hide
	 * toggle changes and TYPE_PREVIOUS when the background is touched.
	 */
	public static final int TYPE_HMX_LIST = 1;
	public static final int TYPE_SETTING = 2;
	public static final int TYPE_PREVIOUS = 9;
	public static final int TYPE_RESTART = 10;

	private ArrayList<WEMXSettingItem> mItems;
	private WEMXSettingAdapter mAdapter;
	private WEMXPreferences mPreference;

	private View mView = null;
	private WEMXHideListener mHideListener = null;
	private WEMXEventListener mEventListener = null;
	private WEMXPurchaseInterface mPurchaseListener = null;

	//매뉴얼 url
	public static final String MANUAL_EN = "http://manual.example/en/android-how-to/";
	public static final String MANUAL_KO = "http://manual.example/android-how-to/";
	
    /**
     * Appended to the app's data directory by onCheckLicenseFile to locate the license file.
     */
    private static final String LICENSE_FILE_PATH = "/files/license.txt";

	public WEMXSetting(Context context, ComponentName comp, WEMXEventListener eventListener,
					   WEMXHideListener hideListener, WEMXPurchaseInterface purcharseListener) {

		super(context, comp);

		mHideListener = hideListener;

		mEventListener = eventListener;

        mPurchaseListener = purcharseListener;

		// Called before loadItems, which reads mBaseWEMXPath to look for the debug file.
		initBaseDirectory();
		
        // The preferences object must exist before loadItems, which reads the stored toggle values
        // through it.
        mPreference = new WEMXPreferences(mContext);

        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mView = inflater.inflate(R.layout.hmx_setting, null);

        mItems = new ArrayList<WEMXSettingItem>();
        
        // Items are loaded before the adapter is built because the adapter wraps this same list;
        // later edits to the items only show after notifyDataSetChanged.
        loadItems();

        mAdapter = new WEMXSettingAdapter(mContext, R.layout.hmx_setting_item, mItems, mItemListener,mSettingListner);

        ListView listview = (ListView) mView.findViewById(R.id.hmx_list_view);
        listview.setAdapter(mAdapter);
                
        // 클릭되었을때 전면에 있는 HMX ListView숨기고 List로 이동하도록 View를 추가하한다.
        View dummyView = mView.findViewById(R.id.hmx_setting_main_view);
        // Every touch on the background is consumed because onTouch returns true, but only the
        // initial press sends TYPE_PREVIOUS, so one tap gives one event.
        dummyView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
					if (mEventListener != null)
						mEventListener.onSelect(WEMXSetting.TYPE_PREVIOUS);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Row-tap handler; position is the index in mItems from loadItems, and each case must match
	 * that order. Cases 4 to 6 repeat the toggle logic of mSettingListner, so a tap on the row and
	 * a tap on its switch have the same effect.
	 */
	private WEMXSettingAdapter.ListClickListener mItemListener = new WEMXSettingAdapter.ListClickListener() {

		@Override
		public void onClick(int position) {
			
			switch (position) {
			
			//HMI-SCADA manual
			case 0: {
				showManual();
				break;
			}	
			//buy
			case 1: {
				
				mPurchaseListener.onShowPurchaseLicensePopup("item_license_1","");  
				break;
			}
			//register //unregister
			case 2: {

				// Row 2 holds 1 when registered and 0 otherwise (set by loadItems and onChanged),
				// and that value picks which popup opens.
				WEMXSettingItem item = mItems.get(2);

				if(item.getValue() == 0)
					mPurchaseListener.onShowRegisterDevicePopup();
				else
					mPurchaseListener.onShowUnregisterDevicePopup();
				
				break;
			}
			//initialize
			case 3: {

				mPurchaseListener.onShowClearDevicePopup();
				break;
			}
			//show notification
			case 4: {
				
				// Flips between 1 (off) and 2 (on): a stored 0 or 1 becomes 2, and a stored 2
				// becomes 1. Each flip also stores 0 under init_adverting.
				long value = mPreference.getLong("init_adverting_set");

				if (value <= 1)
					value = 2;
				else
					value = 1;
				
				mPreference.savePreferences("init_adverting_set", value);
				mPreference.savePreferences("init_adverting", 0L);

				// The new value is also written into the item, so the toggle redraws (checked
				// above 1) without rebuilding the list.
				WEMXSettingItem item = mItems.get(position);
				item.setValue((int) value);

				mAdapter.notifyDataSetChanged();
				
				break;
			}
			//hide HMI-SCADA installed
			case 5: {

				long value = mPreference.getLong("hide_hmx_list");
				
				if (value <= 1)
					value = 2;
				else
					value = 1;

				mPreference.savePreferences("hide_hmx_list", value);

				WEMXSettingItem item = mItems.get(position);
				item.setValue((int) value);

				mAdapter.notifyDataSetChanged();
				
				// Tells the event listener about the change with TYPE_HMX_LIST after the
				// preference is saved.
				if (mEventListener != null)
					mEventListener.onSelect(WEMXSetting.TYPE_HMX_LIST);
				
				break;
			}
			// Same 1/2 flip as row 5, for always_replace_hmx, but without notifying the event
			// listener.
			case 6: {

				long value = mPreference.getLong("always_replace_hmx");
				
				if (value <= 1)
					value = 2;
				else
					value = 1;

				mPreference.savePreferences("always_replace_hmx", value);

				WEMXSettingItem item = mItems.get(position);
				item.setValue((int) value);

				mAdapter.notifyDataSetChanged();
				
				break;
			}
			//Information
			case 7: {
				
				mPurchaseListener.onShowInformation();
				break;
			}

			// Row 8 exists only when the _debug_ file was present at load, so this case is reached
			// only then.
			case 8: {

				Log.d(TAG, "Consume PLC");
				mPurchaseListener.onConsumePlcLicense();
				break;
			}

			}
		}
	};

	/**
	 * Toggle-tap handler. Only rows 4 to 6 have a switch, so other positions fall through. Its
	 * cases must stay in step with the same cases of mItemListener.
	 */
	private WEMXSettingAdapter.ListClickListener mSettingListner = new WEMXSettingAdapter.ListClickListener() {

		@Override
		public void onClick(int position) {

			Log.d(TAG, "position : " + position);

			switch (position) {

				//show notification
				case 4: {

					long value = mPreference.getLong("init_adverting_set");

					if (value <= 1)
						value = 2;
					else
						value = 1;

					mPreference.savePreferences("init_adverting_set", value);
					mPreference.savePreferences("init_adverting", 0L);

					WEMXSettingItem item = mItems.get(position);
					item.setValue((int) value);

					mAdapter.notifyDataSetChanged();

					break;
				}
				//hide HMI-SCADA installed
				case 5: {

					long value = mPreference.getLong("hide_hmx_list");

					if (value <= 1)
						value = 2;
					else
						value = 1;

					mPreference.savePreferences("hide_hmx_list", value);

					WEMXSettingItem item = mItems.get(position);
					item.setValue((int) value);

					mAdapter.notifyDataSetChanged();

					if (mEventListener != null)
						mEventListener.onSelect(WEMXSetting.TYPE_HMX_LIST);

					break;
				}
				case 6: {

					long value = mPreference.getLong("always_replace_hmx");

					if (value <= 1)
						value = 2;
					else
						value = 1;

					mPreference.savePreferences("always_replace_hmx", value);

					WEMXSettingItem item = mItems.get(position);
					item.setValue((int) value);

					mAdapter.notifyDataSetChanged();

					break;
				}
			}
		}
	};

	/**
	 * True only when a non-empty value is stored under plc_tester_pro and it equals
	 * WEMXViewUtil.getLicenseString for this context. A null or empty stored value gives false
	 * without calling it.
	 */
	private boolean isPlcTesterProPurchased() {

		String str = mPreference.getString("plc_tester_pro");

		boolean IS_PURCHASED = false;

		if (str != null && !str.isEmpty()) {

			String license = WEMXViewUtil.getLicenseString(mContext);

			if (license.equals(str)) {

				IS_PURCHASED = true;
			}
		}

		return IS_PURCHASED;
	}

	/**
	 * Appends rows in the fixed order the tap handlers index by. It adds without clearing, so it
	 * runs once, from the constructor, and always returns true.
	 */
	private boolean loadItems() {

		if (mItems == null)
			mItems = new ArrayList<WEMXSettingItem>();

		if (onCheckLicenseFile() == WEMXPurchaseInterface.FileCheck.VALID)
    		IS_REGISTERED = true;
		else
			IS_REGISTERED = false;

		//HMI-SCADA (HMX Manual)
		WEMXSettingItem Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		Item.setTitle(mContext.getResources().getString(R.string.wemx_hmi_scada));
		Item.setHasButton(false);
		mItems.add(Item);

		Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		Item.setTitle(mContext.getResources().getString(R.string.buy));
		Item.setHasButton(false);
		mItems.add(Item);
		
		Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		
		// When not registered, the register row starts disabled; onChanged may enable it once a
		// positive limit is stored.
		if(IS_REGISTERED)
		{
			Item.setTitle(mContext.getResources().getString(R.string.unregister));
			Item.setValue(1);
		}
		else
		{
			Item.setTitle(mContext.getResources().getString(R.string.register));
			Item.setValue(0);

			Item.setEnable(false);
		}
		Item.setHasButton(false);
		mItems.add(Item);


		Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		Item.setTitle(mContext.getResources().getString(R.string.initialize));
		Item.setHasButton(false);
		mItems.add(Item);

		// Stored as is, unlike rows 5 and 6, so an unset or 0 value shows as off, since the
		// adapter treats any value up to 1 as off.
		long value = mPreference.getLong("init_adverting_set");

		Log.d(TAG, "show_notification value : " + value);
		
		Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		Item.setTitle(mContext.getResources().getString(R.string.show_notification));
		Item.setValue((int) value);
		Item.setHasButton(true);

		// The notification toggle is usable with either a valid license file or a matching
		// plc_tester_pro value.
		if(IS_REGISTERED || isPlcTesterProPurchased())
			Item.setEnable(true);
		else
			Item.setEnable(false);
		
		Log.d(TAG, "isPlcTesterProPurchased : " + isPlcTesterProPurchased());
		
		mItems.add(Item);

		value = mPreference.getLong("hide_hmx_list");

		// Normalized to 1 or 2: for example, a stored 0 shows as 1 (off) and a stored 5 as 2 (on).
		if ( value <= 1)
			value = 1;
		else
			value = 2;
		
		Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		Item.setTitle(mContext.getResources().getString(R.string.hide_installed_hmx));
		Item.setValue((int) value);
		Item.setHasButton(true);
		// The hide toggle is enabled exactly when IS_REGISTERED is true.
		Item.setEnable(IS_REGISTERED);

		mItems.add(Item);

		value = mPreference.getLong("always_replace_hmx");

		if ( value <= 1)
			value = 1;
		else
			value = 2;
		
		Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		Item.setTitle(mContext.getResources().getString(R.string.always_replace_info));
		Item.setValue((int) value);
		Item.setHasButton(true);
		
		mItems.add(Item);

		
		Item = new WEMXSettingItem();
		Item.setIconDrawable(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
		Item.setTitle(mContext.getResources().getString(R.string.show_information));
		Item.setHasButton(false);
		mItems.add(Item);

		// A _debug_ file under the base directory adds the extra row 8, which calls
		// onConsumePlcLicense when tapped.
		String debug_file = mBaseWEMXPath + "/_debug_";

		Log.d(TAG, "debug file name: " + debug_file);

		File file = new File(debug_file);

		if (file.exists()) {

			Log.d(TAG, "debug file exist!!! ");

			Item = new WEMXSettingItem();
			Item.setIconDrawable(mContext.getResources().getDrawable(
					R.drawable.hmx_main_icon));

			Item.setTitle(mContext.getResources().getString(R.string.consume_plc_license));
			Item.setHasButton(false);
			mItems.add(Item);
		}
			
		return true;
	}


	public void setVisibility(int visibility) {

		if (mView != null)
			mView.setVisibility(visibility);
	}

	/**
	 * Reports VISIBLE when no view exists.
	 */
	public int getVisibility() {
		
		if (mView != null)
			return mView.getVisibility();
		
		return View.VISIBLE;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		
		if (mView != null)
			mView.setPadding(left, top, right, bottom);
	}

	public View getRootView() {
		
		return mView.getRootView();
	}

	public View getView() {
		return mView;
	}

	/**
	 * Refreshes rows 2 to 5 after license or usage data changes. It edits the existing items in
	 * place and then redraws. The preferences are read as strings and parsed here.
	 */
	@Override
	public void onChanged() {
		
		
		Log.d(TAG, "onChanged()");
		
		String limit = mPreference.getString("limit");
		String usage = mPreference.getString("usage");
		String clear_count = mPreference.getString("clearCount");

		if (onCheckLicenseFile() == WEMXPurchaseInterface.FileCheck.VALID)
			IS_REGISTERED = true;
		else
			IS_REGISTERED = false;

		Log.d(TAG, "limit : " + limit);
		Log.d(TAG, "usage : " + usage);
		Log.d(TAG, "clearCount : " + clear_count);
		Log.d(TAG, "isRegistered : " + IS_REGISTERED);
		
		int use = 0;
		int total = 0;
		
		// If usage fails to parse, limit is never parsed and both stay 0; if only limit fails,
		// total stays 0. Integer.parseInt also throws NumberFormatException for null, so missing
		// preferences land here too.
		try {
			
			use = Integer.parseInt(usage);
			total = Integer.parseInt(limit);
		}
		catch(NumberFormatException e) {
		
		}
			
		WEMXSettingItem item = mItems.get(2);

		if(IS_REGISTERED) {
			
			item.setTitle(mContext.getResources().getString(R.string.unregister));
			item.setValue(1);

			item.setEnable(true);
		}
		else {
			
			item.setTitle(mContext.getResources().getString(R.string.register));
			item.setValue(0);

			// An unregistered device can open the register popup only when a positive limit is
			// stored: limit "3" enables it, while "0" or a missing value disables it.
			if (total <= 0)
				item.setEnable(false);
			else
				item.setEnable(true);
		}

		// Without a valid license file or plc_tester_pro, the notification row is set to 2 (shown
		// as on) and disabled. This value lives only in the item and is not saved to preferences.
		if(IS_REGISTERED == false && isPlcTesterProPurchased() == false)
		{
			mItems.get(4).setValue(2);
			mItems.get(4).setEnable(false);
		}

		if(IS_REGISTERED || isPlcTesterProPurchased())
		{
			mItems.get(4).setEnable(true);
		}

		mItems.get(5).setEnable(IS_REGISTERED);

		int clear = 0;

		try {
			
			clear = Integer.parseInt(clear_count);
			
		}

		catch(NumberFormatException e)
		{
			e.printStackTrace();
		}

		// Row 3 is disabled unless clearCount is at least 1 and both usage and limit are positive.
		// Nothing here enables it, so otherwise it keeps whatever state it already had.
		if (clear < 1 || use <= 0 || total <= 0) {
		
			item = mItems.get(3);
			
			item.setEnable(false);
		}
				
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the manual by the current locale's language: "ko" in any case gives MANUAL_KO and any
	 * other language gives MANUAL_EN. The URL is then handed to the system as a view intent.
	 */
	private void showManual() {
		
		Locale local = mContext.getResources().getConfiguration().locale;
		
		String language = local.getLanguage();
				
		String url = MANUAL_KO;
		
		if(language.compareToIgnoreCase("ko") != 0 ) {
			
			url = MANUAL_EN;
		}
		
		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		mContext.startActivity(i);
	}

    /**
     * Returns NOFILE when the file is missing or reading fails, VALID when its whole content
     * equals WEMXViewUtil.getLicenseString, and INVALID otherwise. The content is read in one call
     * sized by available() and decoded with the platform default charset.
     */
    private WEMXPurchaseInterface.FileCheck onCheckLicenseFile() {

        Log.d(TAG, "onCheckLicenseFile()");

        String strName = mContext.getApplicationInfo().dataDir + LICENSE_FILE_PATH;

        WEMXPurchaseInterface.FileCheck bResult = WEMXPurchaseInterface.FileCheck.NOFILE;

        File file = new File(strName);

        if (file.exists()) {

            try {

                InputStream is = new FileInputStream(strName);

                int EOF = is.available();
                byte[] data = new byte[EOF];
                is.read(data);
                is.close();

                String strRead = new String(data);

                String res = WEMXViewUtil.getLicenseString(mContext);

                if (res.equals(strRead))
                    bResult = WEMXPurchaseInterface.FileCheck.VALID;
                else
                    bResult = WEMXPurchaseInterface.FileCheck.INVALID;

            } catch (IOException e) {

                bResult = WEMXPurchaseInterface.FileCheck.NOFILE;

                Log.d(TAG, "FileCheck.NOFILE");

                return bResult;
            }
        }

        Log.d(TAG, "check File result: " + bResult);

        return bResult;
    }

}
