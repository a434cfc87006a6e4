/*
 * Handles licensing and in-app purchases for the player. It binds the in-app billing service (API
 * version 3), checks a per-device license file, and uses WEMXServerConnector to register devices
 * and record purchases on a server. The license-check callback created by getUserID rebuilds
 * mIsRegister from the license file and then starts the billing connection. Once connected,
 * getPurchases looks at owned items and resumes any purchase that did not finish. A user purchase
 * goes from a popup to Buy, then back through onActivityResult, payload verification,
 * readyLicenseBuy or completeHMXPurchase, consumePurchase and doneLicenseBuy. These asynchronous
 * steps share mJson, mProductIDString and mShowProgress, and each step reads what an earlier step
 * stored there.
 */
package org.qtproject.qt5.android.bindings.view;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.ixmevex.dialog.WEMXDialog;
import com.ixmevex.licensing.WEMXLicenseChecker;
import com.ixmevex.server.WEMXServerCallback;
import com.ixmevex.server.WEMXServerConnector;
import com.ixmevex.view.TextLinkClickListener;
import com.ixmevex.wemxplayer.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;

/**
 * Both Handler fields are created with the no-argument constructor, so they bind to the looper of
 * the thread that builds this object. That thread must have a looper. Dialogs and posted work then
 * run on it. The host activity forwards purchase results to onActivityResult through
 * WEMXIntentResultListener.
 */
public class WEMXPurchase implements WEMXPurchaseInterface, WEMXIntentResultListener {

	private static final String TAG = "WEMXPurchase";
	/**
	 * Appended to the application data directory. The file holds the hex hash produced by
	 * getLicenseString, and onCheckLicenseFile compares its contents with a freshly computed hash.
	 */
	private static final String LICENSE_FILE_PATH = "/files/license.txt";

	public static final int TYPE_HMX_LIST  = 1;
	public static final int TYPE_SETTING   = 2;
	public static final int TYPE_RESTART   = 10;

	private static final int  PURCHASE_LIMIT   = 5;
	/**
	 * Request code passed to the sender together with the buy intent. onActivityResult treats only
	 * results that carry this code and a non-null data Intent as purchase results.
	 */
	private static final int  RC_REQUEST = 10111;
	private static final boolean  IS_ENABLE_INAPP = true;

	//IAP
	private static final String INAPP = "inapp";
	/**
	 * Billing API version passed to every IInAppBillingService call in this class.
	 */
	private static final int API_VERSION = 3;
    /**
     * Value of RESPONSE_CODE that means success in the billing API. It is compared against the
     * codes returned by getPurchases, isBillingSupported, consumePurchase and the purchase
     * activity.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    // license
	private static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * These mirror the Activity result codes. onActivityResult compares resultCode against
	 * RESULT_OK, which is -1.
	 */
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_OK =  -1;
	public static final int RESULT_FIRST_USER = 1;

    /**
     * Billing binder proxy. It is null until onServiceConnected runs and becomes null again after
     * onServiceDisconnected.
     */
    private IInAppBillingService mService = null;
    /**
     * Purchase record currently being processed. getPurchases, onActivityResult and
     * requsetHMXPurcharse set it. consumePurchase, readyLicenseBuy, doneLicenseBuy and
     * completeHMXPurchase read it, so it must be set before those steps run.
     */
    private JSONObject mJson = null;
    private WEMXLicenseListener mLicenseListener;
    private WEMXHideListener mHideListener;
    private WEMXEventListener mEventListener;
    private WEMXLicenseChecker mChecker;
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * Set to true only when onCheckLicenseFile finds a matching file. doneLicenseBuy uses it to
     * choose between registering the device and only refreshing the stored counts.
     */
    private boolean mIsRegister = false;
    /**
     * Holds the return value of bindService. unbindService checks it so it does not unbind a
     * connection that was never bound.
     */
    public boolean mIsBindServiceConn = false;
    private Handler mViewHandler = new Handler();
    private Handler mLicenseHandler = new Handler();
    private Context mContext;
    protected WEMXDialog mWEMXDialog = null;
    private WEMXSendIntentForResult mSenderIntent;
    private String mBillItem;
    /**
     * Product passed to sendGetHMXTime and sendHMXTime. Their callbacks read it back to build the
     * preference key for the returned time.
     */
    private String mProductID;
    private WEMXPreferences mPreference;
    protected ProgressDialog mProgress = null;
    /**
     * Product chosen in a popup or found by requsetHMXPurcharse. It is the SKU bought by
     * startBillingFlow, the preference key written when an HMX purchase completes, and the switch
     * for handling response code 7.
     */
    private String mProductIDString = null;
    /**
     * Stays false until the user opens a purchase popup. While it is false, purchases resumed from
     * getPurchases run without the progress dialog and without most error popups.
     */
    private boolean mShowProgress = false;
    private Thread mThread = null;

    //userId checking
    private String mPayload = null;
    private String mUserID = null;
    private String mDeviceID = null;
    // Developer payload
    private String mDeveloperPayload = null;
    private String mWEMXLicenseFilePath;

    /**
     * Stores the collaborators and derives the license path. Binding to the billing service waits
     * until startBillingThread is called.
     */
    public WEMXPurchase(Context context, WEMXHideListener hideListener, WEMXLicenseListener licenseListener, WEMXEventListener eventListener, WEMXSendIntentForResult sender) {
    	mContext = context;
    	mHideListener = hideListener;
    	mLicenseListener = licenseListener;
    	mEventListener = eventListener;
    	mSenderIntent = sender;
    	mPreference = new WEMXPreferences(mContext);
        mProgress = new ProgressDialog(mContext, R.style.CustomProgressDialogStyle);

		// For example, a dataDir of /data/user/0/app gives /data/user/0/app/files/license.txt.
		mWEMXLicenseFilePath = mContext.getApplicationInfo().dataDir + LICENSE_FILE_PATH;
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {
       @Override
       public void onServiceDisconnected(ComponentName name) {
           mService = null;
       }

       @Override
       public void onServiceConnected(ComponentName name,
          IBinder service) {
    	   // Turns the raw binder into the AIDL proxy that all billing calls go through.
    	   mService = IInAppBillingService.Stub.asInterface(service);
    	        
    	   Log.d(TAG, "mService : " + mService.toString());

    	   // getPurchases is posted to mViewHandler instead of running inline in the connection
    	   // callback, so its dialogs and server calls start on that handler's thread.
    	   mViewHandler.post(new Runnable() {
                @Override
        	    public void run() {
        	    	getPurchases();
        	    }
           });

       }
    };

    /**
     * Unbinds only when bindService reported success. Calling unbindService for a connection that
     * is not bound throws IllegalArgumentException.
     */
    public void unbindService() {
    	if(mServiceConn != null){
    		if(mIsBindServiceConn){
    			mContext.unbindService(mServiceConn);
    		}
    	}
    }
    
    /**
     * Binds at most once per instance. mThread is never reset, so later calls do nothing, even
     * after unbindService.
     */
    public void startBillingThread() {
	 	if(mThread == null){
	 		mThread = new Thread() {
	    		@Override
	    		public void run() {
	    			Intent serviceIntent =
	                        new Intent("com.android.vending.billing.InAppBillingService.BIND");
	                // Naming the package makes the service intent explicit, which newer Android
	                // versions require for bindService.
	                serviceIntent.setPackage("com.android.vending");
	                // A true result means only that the bind was requested. mService stays null
	                // until onServiceConnected runs later.
	                mIsBindServiceConn = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	    		}
	    	};
	
	    	mThread.start();
	 	}
    }

    public boolean isRegister(){
    	return mIsRegister;
    }
    
	/**
	 * Looks up owned in-app items. For each purchased plc_tester_pro item, it clears the saved
	 * license value and consumes the purchase. It offers a restart when the consume succeeds and
	 * shows an error popup on failure only while mShowProgress is set.
	 */
	public void onConsumePlcLicense() {
		Log.d(TAG, "onConsumePlcLicense()");
		try {
    		Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), INAPP, null);
    	    int response = ownedItems.getInt("RESPONSE_CODE");
    	    if (response == BILLING_RESPONSE_RESULT_OK) {
    	    	ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    	    	ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    	    	ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
    	    	String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
    	    	Log.d(TAG, "continuationToken : "+continuationToken);
    	    	String[] tokenList = new String[purchaseDataList.size()];

    	    	for (int i = 0; i < purchaseDataList.size(); ++i) {
    	    		String purchaseData = purchaseDataList.get(i);
    	            JSONObject jo = new JSONObject(purchaseData);
    	            Log.d(TAG, "----------------------------");
    	            Log.d(TAG, jo.toString());
    	            Log.d(TAG, "----------------------------");
    	            tokenList[i] = jo.getString("purchaseToken");
    	            String productId = jo.getString("productId");
    	            Log.d(TAG, "productId : "+productId);
    	            String purchaseState = jo.getString("purchaseState");
    	            Log.d(TAG, "purchaseState : "+purchaseState);
    	            // In billing v3 purchase JSON, a purchaseState of 0 means purchased. getString
    	            // returns the number in text form, so it is compared with "0".
    	            if(purchaseState.compareToIgnoreCase("0")==0&& productId.equals("plc_tester_pro")) {
    	            	String saved = mPreference.getString("plc_tester_pro");
    	            	Log.d(TAG, "saved : " + saved);
     	            	// Clearing the saved value before consuming means getPurchases treats the
     	            	// item as not yet recorded if it is still owned later.
     	            	mPreference.savePreferences("plc_tester_pro", "");

    	            	// consume purchase
     	    			int responseCode = mService.consumePurchase(API_VERSION, mContext.getPackageName(), jo.getString("purchaseToken"));
    	    			Log.d(TAG, "consumePurchase responseCode : "+responseCode);
    	    			if(responseCode != BILLING_RESPONSE_RESULT_OK) {
    	    				Log.d(TAG, "consumePurchase error : "+responseCode);
    	    				if(mShowProgress) {
    	    					showPurchaseErrorPopup();
    	    				}
    	    			} else {
    	    				Log.d(TAG, "consumePurchase success");
    	    					showRestartPopup();
    	    			}
    	    		}
    	     	}
    	   }
		} catch (Exception e) {                     
			e.printStackTrace();
		}
	}

    /**
     * Runs after the billing service connects. It scans the owned items in order and stops at the
     * first one that needs work: a purchased item_license_1 resumes at readyLicenseBuy. A
     * purchased plc_tester_pro whose saved value is missing or differs from
     * WEMXViewUtil.getLicenseString goes to requsetHMXPurcharse. If no owned plc_tester_pro
     * matched, the method finally asks the server for the HMX time.
     */
    private void getPurchases() {
    	Log.d(TAG, "getPurchases()");

    	boolean isBuyHMX = false;
        try {
    		Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), INAPP, null);
    	    int response = ownedItems.getInt("RESPONSE_CODE");
    	    if (response == BILLING_RESPONSE_RESULT_OK) {
    	    	ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
    	    	ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    	    	ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
    	    	String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
    	    	Log.d(TAG, "continuationToken : "+continuationToken);
    	    	String[] tokenList = new String[purchaseDataList.size()];

    	    	for (int i = 0; i < purchaseDataList.size(); ++i) {
    	    		String purchaseData = purchaseDataList.get(i);
    	            JSONObject jo = new JSONObject(purchaseData);
    	            Log.d(TAG, "----------------------------");
    	            Log.d(TAG, jo.toString());
    	            Log.d(TAG, "----------------------------");
    	            tokenList[i] = jo.getString("purchaseToken");
    	            String productId = jo.getString("productId");
    	            Log.d(TAG, "productId : "+productId);
    	            String purchaseState = jo.getString("purchaseState");
    	            Log.d(TAG, "purchaseState : "+purchaseState);
    	            // An owned, unconsumed item_license_1 has not gone through consumePurchase.
    	            // Its processing is resumed from readyLicenseBuy, and scanning stops there.
    	            if(purchaseState.compareToIgnoreCase("0")==0&& productId.equals("item_license_1")){
    	            	mJson = jo;
  	            	  	readyLicenseBuy();
  	            	  	return;
    	            }else if(purchaseState.compareToIgnoreCase("0")==0&& productId.equals("plc_tester_pro")) {
    	            	mJson = jo;
    	            	String saved = mPreference.getString("plc_tester_pro");
    	            	Log.d(TAG, "saved : " + saved);

    	            	// The literal "null" is treated like a missing value, so a value stored
    	            	// from a null string also triggers the server check.
    	            	if(saved == null || saved.isEmpty() || saved.equals("null")) {
        	            	requsetHMXPurcharse(productId);
         	            	return;
    	            	} else {
        	            	String create = WEMXViewUtil.getLicenseString(mContext);
        	            	Log.d(TAG, "create : " + create);
        	            	if(create.equals(saved)) {
        	            		// A matching value marks the HMX license as already recorded here,
        	            		// which suppresses the sendGetHMXTime call below.
        	            		isBuyHMX = true;
        	            	} else {
        	            		Log.d(TAG, "is different ");
        	            		requsetHMXPurcharse(productId);
         	            		return;
        	            	}
    	            	}

    	            }
    	     	}
    	    }
        } catch (Exception e) {                     
            e.printStackTrace();
        }

        // Reached when no owned item caused an early return. The time lookup is skipped only when
        // plc_tester_pro matched its saved value.
        if(!isBuyHMX) {
        	sendGetHMXTime("plc_tester_pro");
        }
    }
    
    /**
     * Returns NOFILE when the file is absent or cannot be read, and VALID when its contents equal
     * getLicenseString. Otherwise it returns INVALID. For example, after an app update changes
     * versionName, the hash changes and the old file becomes INVALID. mIsRegister is set to true
     * on VALID and to false on a read error. On INVALID this method leaves it unchanged.
     */
    public FileCheck onCheckLicenseFile() {
    	Log.d(TAG, "onCheckLicenseFile()");
    	FileCheck fileCheck = FileCheck.NOFILE;
    	File sdcard = new File(mWEMXLicenseFilePath);
    	String text = null;
        int size;
		if(sdcard.exists()){
			try{
	            InputStream is = new FileInputStream(mWEMXLicenseFilePath);
	            // For a FileInputStream on a local file, available() gives the remaining length,
	            // and the single read is expected to fill the buffer with the whole file.
	            size = is.available();
	            byte[] buffer = new byte[size];
	            is.read(buffer);
	            is.close();
	       
	            // Decoded with the default charset. The file holds only the ASCII hex written by
	            // createLicenseFile, so decoding does not change the comparison.
	            text = new String(buffer);
			}catch (IOException e) {
				Log.d(TAG, "FileCheck.NOFILE");
				mIsRegister = false;
				fileCheck = FileCheck.NOFILE;
				return fileCheck;
			}

	        String create = getLicenseString();
	        if(create.equals(text)) {
	        	fileCheck = FileCheck.VALID;
	        	mIsRegister = true;
	        } else {
	        	fileCheck = FileCheck.INVALID;
	        }
		}

		Log.d(TAG, "check File result: " + fileCheck);
    	return fileCheck;
    }

	public void onCheckLicenseServer() {
    	Log.d(TAG, "onCheckLicenseServer()");
    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
       	mLicenseCheckerCallback = new WEMXLicenseCheckerCallback();
    	mChecker = new WEMXLicenseChecker(mContext, new ServerManagedPolicy(mContext, 
    			new AESObfuscator(SALT, mContext.getPackageName(), deviceId)),
    			BASE64_PUBLIC_KEY);
    	mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
	/**
	 * Returns the userId stored in preferences right away. As a side effect, it starts a license
	 * check whose DummyLicenseCheckerCallback later refreshes the registration state and starts
	 * billing. Every caller, including the dialog buttons, therefore starts a new check.
	 */
	public String getUserID() {
    	Log.d(TAG, "getUserId()");
    	String userId = mPreference.getString("userId");
    	Log.d(TAG, "userId: "+userId);

    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
       	DummyLicenseCheckerCallback licenseCheckerCallback = new DummyLicenseCheckerCallback();
    	mChecker = new WEMXLicenseChecker(mContext, new ServerManagedPolicy(mContext, 
    			new AESObfuscator(SALT, mContext.getPackageName(), deviceId)),
    			BASE64_PUBLIC_KEY);
    	mChecker.checkAccess(licenseCheckerCallback);
    	
    	return userId;
    }
    
    /**
     * LicenseChecker calls these methods on a background thread. Each one first checks whether the
     * activity is finishing, then posts LicenseResult to mViewHandler. applicationError is handled
     * the same way as a denial.
     */
    private class WEMXLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow(int reason) {
    		if(mHideListener.isActivityFinishing()) {
        		return;
        	}

    		mViewHandler.post(new Runnable() {
    			@Override
    			public void run() {
        			Log.d(TAG, "LicenseResult(true)");
    				LicenseResult(true);
    			}
    		});
		}

		@Override
		public void dontAllow(int reason) {
    		if(mHideListener.isActivityFinishing()) {
        		return;
        	}

    		mViewHandler.post(new Runnable() {
    			@Override
    			public void run() {
        			Log.d(TAG, "LicenseResult(false)");
    				LicenseResult(false);
    			}
    		});
		}

		@Override
		public void applicationError(int errorCode) {
    		if(mHideListener.isActivityFinishing()) {
        		return;
        	}

    		mViewHandler.post(new Runnable() {
    			@Override
    			public void run() {
        			Log.d(TAG, "LicenseResult(false)");
    				LicenseResult(false);
    			}
    		});
		}
    }

    /**
     * All three outcomes do the same work and ignore the license server's verdict. Each one
     * recomputes registration from the license file, saves isRegistered, notifies the listener and
     * starts billing. allow and dontAllow do this inside a posted runnable. applicationError runs
     * on the calling thread.
     */
    private class DummyLicenseCheckerCallback implements LicenseCheckerCallback {
		@Override
		public void allow(int reason) {
    		mViewHandler.post(new Runnable() {
    			@Override
    			public void run() {
            		if(mHideListener.isActivityFinishing()) {
                		return;
                	}

                	Log.d(TAG, "DummyLicenseCheckerCallback()");
            		// onCheckLicenseFile sets the flag only on VALID or a read error. The
            		// assignments here make sure INVALID also clears it.
            		FileCheck fileCheck = onCheckLicenseFile();
            		if(fileCheck == FileCheck.VALID){
            			mIsRegister = true;
            			mPreference.savePreferences("isRegistered", true);
            		} else {
            			mIsRegister = false;
            			mPreference.savePreferences("isRegistered", false);
            		}

            		mLicenseListener.onChanged();
                	startBillingThread();
    			}
    		});
		}

		@Override
		public void dontAllow(int reason) {
    		mViewHandler.post(new Runnable() {
    			@Override
    			public void run() {
            		if(mHideListener.isActivityFinishing()) {
                		return;
                	}

            		FileCheck fileCheck = onCheckLicenseFile();
            		if(fileCheck == FileCheck.VALID){
            			mIsRegister = true;
            			mPreference.savePreferences("isRegistered", true);
            		} else {
            			mIsRegister = false;
            			mPreference.savePreferences("isRegistered", false);
            		}

            		mLicenseListener.onChanged();
                	startBillingThread();
    			}
    		});
		}

		@Override
		public void applicationError(int errorCode) {
    		if(mHideListener.isActivityFinishing()) {
        		return;
        	}

    		FileCheck fileCheck = onCheckLicenseFile();
    		if(fileCheck == FileCheck.VALID){
    			mIsRegister = true;
    			mPreference.savePreferences("isRegistered", true);
    		} else {
    			mIsRegister = false;
    			mPreference.savePreferences("isRegistered", false);
    		}

    		mLicenseListener.onChanged();
        	startBillingThread();
		}
    }

    /**
     * Goes ahead only if Play services are available and a userId is stored. When the billing
     * service is already connected, in-app billing must also be supported. It then records the
     * product and sets mShowProgress so later steps show progress and errors. Product matching is
     * case-insensitive, so "PLC_TESTER_PRO" opens the HMX popup, but mProductIDString keeps the
     * case it was given.
     */
    public void onShowPurchaseLicensePopup(String productId, String title) {
    	Log.d(TAG, "onShowPurchaseLicensePopup()");

        if (WEMXViewUtil.checkGooglePlayService(mContext)) {
            String userId = mPreference.getString("userId");
            if (userId == null || userId.isEmpty()) {
            	showWarningForUserId();
            } else {
                if(mService != null) {
                    // Starts at -1 so that a RemoteException is treated as unsupported billing and
                    // shows the version warning.
                    int response = -1;
                    try {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), INAPP);
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException while setting up in-app billing.");
                    }
                    
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                    	showGooglePlayerVersionWarning();

                        return;
                    }
                }
            	
            	mProductIDString = productId;
            	mShowProgress = true;
            	if(productId.compareToIgnoreCase("item_license_1")==0){
            		showPurchaseLicenseForApp();
            	} else if(productId.compareToIgnoreCase("plc_tester_pro")==0){
            		showPurchaseLicenseForHMX(title);
            	} else {
            		Log.d(TAG, "Not found productId.");
            	}
            }
        }
    }
    
    /**
     * Asks for confirmation. On OK, it registers this device's ANDROID_ID under the stored userId.
     * Because getUserID is called, OK also starts a new license check.
     */
    public void onShowRegisterDevicePopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.register_device_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        registerDevice(getUserID(), Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                    }
                });

		mWEMXDialog.show();
    }

    /**
     * Same flow as the register popup, but OK calls unregisterDevice, which removes the license
     * file once the server answers.
     */
    public void onShowUnregisterDevicePopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.unregister_device_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        unregisterDevice(getUserID(), Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                    }
                });

		mWEMXDialog.show();
    }

    /**
     * On OK, asks the server to clear all devices of the stored user. The count returned by the
     * server decides the next popup.
     */
    public void onShowClearDevicePopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.clear_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        clearDevices(getUserID());
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                    }
                });

		mWEMXDialog.show();
    }

    /**
     * Fetches a payload for this user and device, then shows usage and limit from preferences, the
     * user and device ids, and a contact line. mUserID and mDeviceID are stored so the email link
     * can read them later.
     */
    public void onShowInformation() {    	
    	String userId = getUserID();
    	mUserID = userId;
    	mDeviceID = Settings.Secure.getString(mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
    	mPayload = null;
    	mProgress.show();
    	WEMXServerConnector.getInstance().getPayload(userId, mDeviceID, new WEMXServerCallback() {
			@Override
			public void onResult(String result) {
				mProgress.dismiss();
				mPayload = result;

	            // Long.parseLong throws NumberFormatException for null or non-numeric text, so
	            // missing values show as 0. For example, limit "3" and usage "1" show as "1/3".
	            long limit = 0;
	            long usage = 0;
	    		try {
	    	    	limit = Long.parseLong(mPreference.getString("limit"));
	    	    	usage = Long.parseLong(mPreference.getString("usage"));
	    		} catch (NumberFormatException e) {
	    		}

	            StringBuffer strBuffer = new StringBuffer();

	            strBuffer.append(mContext.getResources().getString(R.string.used_license_text) + ": ");
	            strBuffer.append(usage);
	            strBuffer.append("/");
	            strBuffer.append(limit);
	            strBuffer.append("\n\n");
	              
	            strBuffer.append(mContext.getResources().getString(R.string.user_id) + ": ");
	            strBuffer.append(mUserID);
	            strBuffer.append("\n\n");

	            strBuffer.append(mContext.getResources().getString(R.string.device_id) + ": ");
	            strBuffer.append(mDeviceID);
	            strBuffer.append("\n\n");
	              
	            strBuffer.append(mContext.getResources().getString(R.string.info_mail));

				mWEMXDialog = new WEMXDialog(mContext,
						mContext.getResources().getString(R.string.app_name),
						strBuffer.toString(),
		                new View.OnClickListener() {
		                    @Override
		                    public void onClick(View v) {
		                        mWEMXDialog.dismiss();
		                    }
		                });

				// Tapping a link in the dialog text opens an email. The message template is filled
				// with the user id and then the device id.
				mWEMXDialog.setOnTextLinkClickListener(new TextLinkClickListener() {
		    		@Override
		    		public void onTextLinkClick(View textView, String clickedString) {
		    			String subject = mContext.getResources().getString(R.string.info_email_subject);
		    			String message = mContext.getResources().getString(R.string.info_email_message);
		    			message = String.format(message, mUserID, mDeviceID);
		    			WEMXViewUtil.sendEmail(mContext, clickedString, subject, message);
		    		}
		        });
				mWEMXDialog.show();			}    		
    	});
    }
    
    /**
     * Shows the purchase dialog with no item list. OK does nothing while no radio button is
     * checked (index below 0). Otherwise it fetches a payload, and an empty payload shows the
     * error popup while a non-empty one starts the item_license_1 purchase.
     */
    private void showPurchaseLicenseForApp() {
    	String[] licenseItems = null;
		mWEMXDialog = new WEMXDialog(mContext,
			mContext.getResources().getString(R.string.app_name),
			mContext.getResources().getString(R.string.purchase_info_msg),
			licenseItems,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	int selCount = mWEMXDialog.getCheckedRadioButtonIndex();
                	if(selCount <0) return;
                	
                	mWEMXDialog.dismiss();
                	mProgress.show();
                	WEMXServerConnector.getInstance().getPayload(getUserID(),
        			           Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID), 
        			           new WEMXServerCallback() {
						@Override
						public void onResult(String result) {
		                	mProgress.dismiss();
							if(!result.equals("")){
								startBillingFlowForApp(result);
							} else {
								showPurchaseErrorPopup();
							}
						}
                	});
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWEMXDialog.dismiss();
                }
            });

		mWEMXDialog.setOnTextLinkClickListener(new TextLinkClickListener() {
    		@Override
    		public void onTextLinkClick(View textView, String clickedString) {
    			WEMXViewUtil.sendEmail(mContext, clickedString, "", "");
    		}
        });
        
		mWEMXDialog.show();    	
    }

    /**
     * Same flow as showPurchaseLicenseForApp, but the title is formatted into the message and the
     * purchase uses mProductIDString through startBillingFlow.
     */
    private void showPurchaseLicenseForHMX(String title) {
    	String[] licenseItems = null;
		mWEMXDialog = new WEMXDialog(mContext,
			mContext.getResources().getString(R.string.app_name),
			mContext.getResources().getString(R.string.purchase_hmx_info_msg, title),
			licenseItems,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	int selCount = mWEMXDialog.getCheckedRadioButtonIndex();
                	if(selCount <0) return;
                	
                	mWEMXDialog.dismiss();
                	mProgress.show();
                	WEMXServerConnector.getInstance().getPayload(getUserID(),
        			           Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID), 
        			           new WEMXServerCallback() {
						@Override
						public void onResult(String result) {
		                	mProgress.dismiss();
							if(!result.equals("")){
								startBillingFlow(result);
							} else {
								showPurchaseErrorPopup();
							}
						}
                	});
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWEMXDialog.dismiss();
                }
            });

		mWEMXDialog.show();    	
    }

    /**
     * Always buys item_license_1. The parsed limit and addCount are only logged.
     */
    private void startBillingFlowForApp(String result) {
    	String choosedItem = "item_license_1";
    	int addCount = 1;

    	String limit  = mPreference.getString("limit");
    	int alreadyUsedCount = 0;
    	try {
    		alreadyUsedCount = Integer.parseInt(limit);
    	} catch (NumberFormatException e) {
    		// limit is not stored before the device is registered
    	}
    	Log.d(TAG, "startBillingFlow::alreadyUsedCount = " + alreadyUsedCount);
    	Log.d(TAG, "startBillingFlow::addCount = " + addCount);

    	Buy(result, choosedItem);
    }

    /**
     * Buys the product recorded in mProductIDString by onShowPurchaseLicensePopup.
     */
    private void startBillingFlow(String result) {
		Buy(result, mProductIDString);
    }
    
    /**
     * OK passes TYPE_RESTART to the event listener, if there is one.
     */
    public void showRestartPopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.restart_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        if(mEventListener != null){
    		               mEventListener.onSelect(TYPE_RESTART);
                        }
                    }
                });

		mWEMXDialog.show();
    }
    
    private void showWarningForUserId() {
		mWEMXDialog = new WEMXDialog(mContext,
					mContext.getResources().getString(R.string.app_name),
					mContext.getResources().getString(R.string.google_account_error),
		            new View.OnClickListener() {
		                @Override
		                public void onClick(View v) {
		                    mWEMXDialog.dismiss();
		                }
		            });

		mWEMXDialog.show();
    }

    private void showGooglePlayerVersionWarning() {
		mWEMXDialog = new WEMXDialog(mContext,
			mContext.getResources().getString(R.string.app_name),
			mContext.getResources().getString(R.string.google_player_version_not_compatible_error),
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWEMXDialog.dismiss();
                }
            });

		mWEMXDialog.show();
    }

    /**
     * Gets a buy intent for the item with the server payload attached and remembers the payload
     * for onActivityResult. It then asks the host to launch the intent with RC_REQUEST, and the
     * progress dialog stays up until onActivityResult dismisses it. When the bundle has no
     * BUY_INTENT, for example because the item is already owned, the owned items are consumed
     * instead, and the user has to start the purchase again.
     */
    private void Buy(String payload, String id_item) {
    	try {
    		PendingIntent pendingIntent;
	    	Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
	            id_item, INAPP, payload);
	    	pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	    	Log.d(TAG, "Buy:prepareIntent = " + id_item);
	    	Log.d(TAG, "Buy:payload = " + payload);
	    	mDeveloperPayload = new String(payload);

	    	if(pendingIntent != null){
    			mProgress.show();
	    		if(mSenderIntent != null){
	    			mSenderIntent.onSendIntent(pendingIntent.getIntentSender(), RC_REQUEST, 
	                    new Intent(), Integer.valueOf(0), Integer.valueOf(0), 
	                    Integer.valueOf(0));
	    		}
	    	} else {
	    		Log.d(TAG, "Buy:pendingIntent is null");
	    		AlreadyPurchaseItems();
	    	}
    	} catch (Exception e) {
    		Log.d(TAG, "Buy:Exception = " + id_item);
    		e.printStackTrace();
    	}
    }
    
    /**
     * The exception is thrown and caught only to print the current call stack to the log before
     * the dialog is shown.
     */
    private void showFailToReceiveMessagePopup() {
    	try{
    		throw new Exception();
    	}catch(Exception e){
    		e.printStackTrace();

    		mWEMXDialog = new WEMXDialog(mContext,
    				mContext.getResources().getString(R.string.app_name),
    				mContext.getResources().getString(R.string.receive_fail_msg),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWEMXDialog.dismiss();
                        }
                    });

    		mWEMXDialog.show();
    	}
    }

    /**
     * The email link fills the template with the device id and mPayload. Both are set only by
     * onShowInformation, so either can print as "null".
     */
    private void showPurchaseErrorPopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.purchase_error),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                    }
                });

		mWEMXDialog.setOnTextLinkClickListener(new TextLinkClickListener() {
    		@Override
    		public void onTextLinkClick(View textView, String clickedString) {
    			String subject = mContext.getResources().getString(R.string.info_email_subject);
    			String message = mContext.getResources().getString(R.string.info_email_message);
    			message = String.format(message, mDeviceID, mPayload);
    			WEMXViewUtil.sendEmail(mContext, clickedString, subject, message);
    		}
        });

		mWEMXDialog.show();
    }

	private void showDoneHMXBuyMessagePopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.done_hmx_buy_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                    }
                });

		mWEMXDialog.show();
	}

	/**
	 * The server replies with a device count. A positive count removes the license file, resets
	 * usage and the advertising counters, and shows a restart popup. For example, "2" is formatted
	 * into clear_complete_msg. An empty reply or "INVALID" shows the failure popup, and other
	 * non-positive or non-numeric replies show nothing. The method always returns true because the
	 * outcome arrives later.
	 */
	private boolean clearDevices(String userId) {
    	mProgress.show();
    	WEMXServerConnector.getInstance().clearDevices(userId,
	           new WEMXServerCallback() {
		   @Override
		   public void onResult(String result) {
			   mProgress.dismiss();
				if(!result.equals("")){
					int usageCnt = -1;
					try{
						usageCnt = Integer.parseInt(result);
					}catch(NumberFormatException e){
						Log.d(TAG, "Usage Cnt NumberFormatException Occurred!!!");
					}

					if(usageCnt > 0){
						removeLicenseFile();

						try {
							mPreference.savePreferences("usage","0");
							mPreference.savePreferences("init_adverting_set",2L);
							mPreference.savePreferences("init_adverting",0L);
						} catch (Exception e) {
							e.printStackTrace();
						}

						showClearRestartPopup(result);
					} else if(result.equals("INVALID")){
						showFailToReceiveMessagePopup();
					}
				} else {
					showFailToReceiveMessagePopup();
				}
			}
	   });
	   
	   return true;
    }
    
    /**
     * The count text is inserted with String.format into clear_complete_msg.
     */
    private void showClearRestartPopup(String count) {
    	String str = mContext.getResources().getString(R.string.clear_complete_msg);
    	str = String.format(str, count);
    	
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				str,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        if(mEventListener != null){
    		            	mEventListener.onSelect(TYPE_RESTART);
                        }
                    }
                });

		mWEMXDialog.show();
    }

    private void showRegisterDevicePopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.register_device_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        registerDevice(getUserID(), Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                    }
                });

		mWEMXDialog.show();
    }
    
	private void showUnregisterDevicePopup() {
		mWEMXDialog = new WEMXDialog(mContext,
				mContext.getResources().getString(R.string.app_name),
				mContext.getResources().getString(R.string.unregister_device_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        unregisterDevice(getUserID(), Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                    }
                });

		mWEMXDialog.show();
	}

	/**
	 * Deletes the file if it exists. It returns false in every case, so its result says nothing
	 * about the deletion.
	 */
	public boolean removeLicenseFile(){
		Log.d(TAG, "removeLicenseFile");
		File sdcard = new File(mWEMXLicenseFilePath);
		if(sdcard.exists()){	
			try {
				sdcard.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}

	/**
	 * Deletes any old file, then writes the current getLicenseString hash. It returns true only
	 * when the write finished without an IOException.
	 */
	private boolean createLicenseFile() {
		File file;
		boolean result = false;
		try {
			file = new File(mWEMXLicenseFilePath);
			if(file.exists()){
				file.delete();
			}
			
			OutputStream out = new FileOutputStream(mWEMXLicenseFilePath);
			byte buf[] = getLicenseString().getBytes();
			out.write(buf);
			out.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Writes the license file whenever the server reply is non-empty. It then reads the reply's
	 * limit and use fields and stores them with isRegistered set to true, keeping "0" for any
	 * field that cannot be read. For example, {"limit":3,"use":1} stores limit "3" and usage "1".
	 * The restart popup appears even when the reply is not valid JSON. An empty reply shows the
	 * failure popup.
	 */
	private boolean registerDevice(String userId, String deviceId) {
		Log.d(TAG, "Register Device");
   	    mProgress.show();
   	    WEMXServerConnector.getInstance().registerDevice(userId, deviceId,
   	           new WEMXServerCallback() {
   		   @Override
   		   public void onResult(String result) {
				mProgress.dismiss();
   			   if(!result.equals("")){
   				   createLicenseFile();
				   try {
					   JSONObject json = new JSONObject(result);
					   String limit = "0";
					   String usage = "0";
					   try{
						   long l = json.getLong("limit");
						   long u = json.getLong("use");
						   limit = String.valueOf(l);
						   usage = String.valueOf(u);
					   }catch(Exception e){
						   e.printStackTrace();
					   }

					   Log.d(TAG, "User limit = " + limit);
					   Log.d(TAG, "User useage = " + usage);

					   mPreference.savePreferences("limit", limit);
					   mPreference.savePreferences("usage", usage);
					   mPreference.savePreferences("isRegistered", true);
					   mPreference.savePreferences("init_adverting_set",2L);
					   mPreference.savePreferences("init_adverting",0L);
	   				   createLicenseFile();
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
   				   showRestartPopup();
   			   } else {
   				   showFailToReceiveMessagePopup();
   			   }
   		   }
   	    });
   	   
   	    return true;
    }

    /**
     * Mirrors registerDevice: it removes the license file and stores the counts. isRegistered is
     * set to false only when the reply parses as JSON, while the advertising counters and the
     * restart popup follow on any non-empty reply.
     */
    private boolean unregisterDevice(String userId, String deviceId) {
		Log.d(TAG, "Unregister Device");
   	    mProgress.show();
   	    WEMXServerConnector.getInstance().unregisterDevice(userId, deviceId,
   	           new WEMXServerCallback() {
   		   @Override
   		   public void onResult(String result) {
				mProgress.dismiss();
   			   if(!result.equals("")){
   				    removeLicenseFile();
				    try {
						JSONObject json = new JSONObject(result);
						String limit = "0";
						String usage = "0";
						try{
							long l = json.getLong("limit");
							long u = json.getLong("use");
							limit = String.valueOf(l);
							usage = String.valueOf(u);
						}catch(Exception e){
							e.printStackTrace();
						}

						Log.d(TAG, "User limit = " + limit);
						Log.d(TAG, "User useage = " + usage);

						mPreference.savePreferences("limit", limit);
						mPreference.savePreferences("usage", usage);
						mPreference.savePreferences("isRegistered", false);
				    } catch (Exception e) {
						e.printStackTrace();
				    }

					mPreference.savePreferences("init_adverting_set",2L);
					mPreference.savePreferences("init_adverting",0L);
					showRestartPopup();
   			   } else {
   				   showFailToReceiveMessagePopup();
   			   }
   		   }
   	    });

   	   return true;
    }
	
	/**
	 * Consumes every owned in-app purchase so the items can be bought again. It then consumes the
	 * token of the billing test product android.test.purchased. It does not call Buy again.
	 */
	private void AlreadyPurchaseItems(){
		Log.d(TAG, "AlreadyPurchaseItems");
        try {
    		Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), INAPP, null);
    	    int response = ownedItems.getInt("RESPONSE_CODE");
    	    if (response == BILLING_RESPONSE_RESULT_OK) {
    	    	ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
    	    	String[] tokenList = new String[purchaseDataList.size()];

    	    	for (int i = 0; i < purchaseDataList.size(); ++i) {
    	    		String purchaseData = purchaseDataList.get(i);
    	            JSONObject jo = new JSONObject(purchaseData);
    	            tokenList[i] = jo.getString("purchaseToken");
    	            mService.consumePurchase(API_VERSION, mContext.getPackageName(), tokenList[i]);
    	     	}
    	    }

    	    mService.consumePurchase(API_VERSION, mContext.getPackageName(), 
    	    		"inapp:"+ mContext.getPackageName() +":android.test.purchased");
        } catch (Exception e) {                     
            e.printStackTrace();
        }
	}

	/**
	 * Returns a SHA-256 hash of ANDROID_ID followed by versionName as 64 lowercase hex characters.
	 * It returns null if the algorithm or package info cannot be found. The same hash ties the
	 * license file and the stored HMX value to this device and app version.
	 */
	private String getLicenseString() {
        String SHA = null;
        try {
        	PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
            String version = pInfo.versionName;
        	String str = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID) + version;
            MessageDigest sh = MessageDigest.getInstance("SHA-256");
            sh.update(str.getBytes()); 
            byte byteData[] = sh.digest();
            StringBuffer sb = new StringBuffer();

            for (byte aByteData : byteData) {
                // Adding 0x100 always gives three hex digits, so substring(1) keeps two digits
                // with any leading zero. For example, byte 0x0a gives 266, "10a", then "0a", and
                // byte -1 gives 511, "1ff", then "ff".
                sb.append(Integer.toString((aByteData & 0xff) + 0x100, 16).substring(1));
            }

            SHA = sb.toString();
        } catch (NoSuchAlgorithmException e) { 
            e.printStackTrace(); 
            SHA = null; 
        } catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			SHA = null; 
		} 

        return SHA;
    }
	
    /**
     * Last step after a license item is consumed: it reports mJson to the server. A
     * case-insensitive "Ok" result either registers the device, when the file check has not
     * registered it, or stores limit, use and clearCount and offers a restart. Other results, a
     * malformed reply or an empty reply show the failure popup only while mShowProgress is set.
     */
    private void doneLicenseBuy() {
    	Log.d(TAG, "doneLicenseBuy()");
    	if(mJson==null) {
    		Log.d(TAG, "doneLicenseBuy() : json is null");
			return;
    	}
    	
    	if(mShowProgress) mProgress.show();
    	String userId = mPreference.getString("userId") ;
    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
    		                  Settings.Secure.ANDROID_ID) ;
    	
    	WEMXServerConnector.getInstance().sendDoneLicenseBuy(userId, deviceId, mJson, new WEMXServerCallback() {
				@Override
				public void onResult(String result) {
					if(mShowProgress) mProgress.dismiss();
    	        	if(!result.equals("")){
    	        		try {
    						JSONObject json = new JSONObject(result);
    						// json.get throws JSONException when "result" is missing, which is
    						// handled by the catch below.
    						String r = (String) json.get("result");
    						if(r == null || r.isEmpty() || r.compareToIgnoreCase("Ok")!=0) {
    							Log.d(TAG, "doneLicenseBuy() : response is empty or wrong");
    							// Response result is not Ok
    							if(mShowProgress)  showFailToReceiveMessagePopup();
    						} else {
    							Log.d(TAG, "doneLicenseBuy() is success");
    							if(!mIsRegister){
    								registerDevice(mPreference.getString("userId"),
    									Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
    							} else {
									try {
										long limit = json.getLong("limit");
										long use   = json.getLong("use");
										long clearCount = json.getLong("clearCount");

										Context context = mContext;
										// These values go straight to the SharedPreferences file
										// named "pref", with commit writing them synchronously,
										// instead of through mPreference.
										SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
										SharedPreferences.Editor edit = pref.edit();

										edit.putString("limit", String.valueOf(limit));
										edit.putString("usage", String.valueOf(use));
										edit.putString("clearCount", String.valueOf(clearCount));
										edit.commit();
									}  catch (Exception e) {
										e.printStackTrace();
									}

    								showRestartPopup();
    							}
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
							Log.d(TAG, "doneLicenseBuy() : wrong reponse");
	    					if(mShowProgress)  showFailToReceiveMessagePopup();
    					}
    	        	} else {
						Log.d(TAG, "doneLicenseBuy():onResult() is empty");
    					if(mShowProgress)  showFailToReceiveMessagePopup();
    	        	}
				}
			});
    }

    /**
        Consumes the purchase held in mJson and, on success, reports the license purchase to the server.
     */
    private void consumePurchase() {
    	// Precondition: mJson holds a purchase record. consumePurchase then calls doneLicenseBuy,
    	// so consuming comes before the server is told the purchase is done.
    	Log.d(TAG, "consumePurchase()");
    	
    	if( mService != null) {
    		try {
    			String tocken = mJson.getString("purchaseToken");
    			// The value is discarded. Reading it makes a record without productId throw
    			// JSONException and take the error path before anything is consumed.
    			mJson.getString("productId");

    			// Consuming the item lets item_license_1 be bought again for a further license.
    			int responseCode = mService.consumePurchase(API_VERSION, mContext.getPackageName(), tocken);
    			Log.d(TAG, "consumePurchase responseCode : "+responseCode);
    			if(responseCode != BILLING_RESPONSE_RESULT_OK) {
    				Log.d(TAG, "consumePurchase error : "+responseCode);
    				if(mShowProgress) {
    					showPurchaseErrorPopup();
    				}
    			} else {
    				Log.d(TAG, "consumePurchase success");
    				doneLicenseBuy();
    			}
			} catch (RemoteException e) {
				e.printStackTrace();
  				if(mShowProgress) {
  					showPurchaseErrorPopup();
  				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "consumePurchase() json parsing error : "+mJson.toString());
				if(mShowProgress) {
					showPurchaseErrorPopup();
				}
			}
    	} else {
    		Log.d(TAG, "consumePurchase() google pay server is not connected.");
    		if(mShowProgress) {
    			showPurchaseErrorPopup();
    		}
    	}
    }

    /**
     * Needs a stored userId, and without one it returns silently. It sends mJson to the server and
     * consumes the purchase when the result is "Ok" or "Fail duplicate", so a purchase the server
     * already holds still goes on to the consume step. Other results show the purchase error popup
     * only while mShowProgress is set.
     */
    private void readyLicenseBuy() {
    	Log.d(TAG, "readyLicenseBuy()");
		
		String userId = mPreference.getString("userId");
    	if(userId == null || userId.isEmpty()){
    		Log.d(TAG, "userId is empty");
    		return;
    	}

    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
    	
    	if(mShowProgress) mProgress.show();
    	WEMXServerConnector.getInstance().sendReadyLicenseBuy(userId, deviceId, mJson, new WEMXServerCallback() {
			@Override
			public void onResult(String result) {
				if(mShowProgress) mProgress.dismiss();
	        	if(!result.equals("")){
	        		try {
	    				JSONObject json = new JSONObject(result);
	    				String r = (String) json.get("result");
	    				if((r != null &&  !r.isEmpty() && r.compareToIgnoreCase("Ok")==0) || 
	    						r.compareToIgnoreCase("Fail duplicate")==0){
	    					Log.d(TAG, "readyLicenseBuy() is success");
	    					consumePurchase();
	
	    				} else {
	    					Log.d(TAG, "readyLicenseBuy() : response is empty or wrong");
	    					// Response result is not Ok
	    					if(mShowProgress)  showPurchaseErrorPopup();
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
						Log.d(TAG, "readyLicenseBuy() : wrong reponse");
    					if(mShowProgress)  showPurchaseErrorPopup();
	    			}
	        	} else {
					Log.d(TAG, "readyLicenseBuy():onResult() is empty");
					
					if(mShowProgress)  showPurchaseErrorPopup();
	        	}
			}
		});
    }

    /**
     * Reports the HMX purchase in mJson. On "Ok" or "Fail duplicate", it saves getLicenseString
     * under the key mProductIDString and offers a restart. An empty result, another result, a
     * malformed reply or an empty reply shows the error popup only while mShowProgress is set.
     */
    private void completeHMXPurchase() {
    	Log.d(TAG, "completeHMXPurchase()");
    	String userId = mPreference.getString("userId") ;
    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
    	                      Settings.Secure.ANDROID_ID) ;
    	
    	if(mShowProgress) mProgress.show();
    	WEMXServerConnector.getInstance().sendHMXBuy(userId, deviceId, mJson, new WEMXServerCallback() {
				@Override
				public void onResult(String result) {
					if(mShowProgress) mProgress.dismiss();
    	        	if(!result.equals("")){
    	        		try {
    						JSONObject json = new JSONObject(result);
    						String r = (String) json.get("result");
    						if(r == null || r.isEmpty()) {
    							Log.d(TAG, "completeHMXPurchase() : response is empty or wrong");
    							// Response result is not Ok
    							if(mShowProgress)  showPurchaseErrorPopup();
    						} else if(r.compareToIgnoreCase("Ok")==0 || r.compareToIgnoreCase("Fail duplicate")==0){
    							Log.d(TAG, "completeHMXPurchase() is success");
    							mPreference.savePreferences(mProductIDString, getLicenseString());
    							showRestartPopup();
    						} else {
    							Log.d(TAG, "completeHMXPurchase() : response is empty or wrong : "+r);
    							// Response result is not Ok
    							if(mShowProgress)  showPurchaseErrorPopup();
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
							Log.d(TAG, "completeHMXPurchase() : wrong reponse");
	    					if(mShowProgress)  showPurchaseErrorPopup();
    					}
    	        	} else {
						Log.d(TAG, "completeHMXPurchase():onResult() is empty");
    					if(mShowProgress)  showPurchaseErrorPopup();
    	        	}
				}
			});
    }
    
    /**
     * Asks the server, passing "IGNORE" as the device id, whether the user already holds the
     * product. An "Ok" result with a productId saves the license value and offers a restart. Any
     * other parsed result goes on to completeHMXPurchase, and a JSON error posts that call to
     * mViewHandler. mJson is replaced by the server reply here, so completeHMXPurchase sends that
     * reply.
     */
    private void requsetHMXPurcharse(String productId) {
    	Log.d(TAG, "requsetHMXPurcharse()");
		
		String userId = mPreference.getString("userId");
    	if(userId == null || userId.isEmpty()) {
    		Log.d(TAG, "userId is empty");
    		return;
    	}

    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
    	mProductIDString = productId;
    	if(mShowProgress) mProgress.show();
    	WEMXServerConnector.getInstance().sendHMXBuyInfo(userId, "IGNORE", productId, new WEMXServerCallback() {
			@Override
			public void onResult(String result) {
				if(mShowProgress) mProgress.dismiss();
	        	if(!result.equals("")){
	        		try {
	        			mJson = new JSONObject(result);
	    				if(((String)mJson.get("result")).compareToIgnoreCase("Ok") == 0){
	    					String p = (String)mJson.get("productId");
	    					if(p == null || p.isEmpty()) {
	        	        		//Fail to check. Try complete process.
	        	        		Log.d(TAG, "requsetHMXPurcharse() : response is empty or wrong");
	        	        		completeHMXPurchase();
	    					} else {
    	    					Log.d(TAG, "requsetHMXPurcharse() is success");
    	    					mPreference.savePreferences(mProductIDString, getLicenseString());
    	    					showRestartPopup();
	    					}
	    				} else {
	        				Log.d(TAG, "requsetHMXPurcharse() : not register server");
    	        			// Response result is not Ok
        	        		//Fail to check. Try complete process.
    	        			completeHMXPurchase();
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	        		   mViewHandler.post(new Runnable() {
		        			@Override
		        			public void run() {
    	        	    		completeHMXPurchase();
		        			}
		        	   });
	    			}
	        	} else {
					Log.d(TAG, "requsetHMXPurcharse():onResult() is empty");
					if(mShowProgress)  showFailToReceiveMessagePopup();
	        	}
			}
		});
    }
    
    /**
     * Called after the payload is verified. item_license_1 goes through readyLicenseBuy, which
     * consumes it. Every other product goes to completeHMXPurchase.
     */
    public void completePurchase(String productId) {
    	Log.d(TAG, "completePurchase()");

    	mProgress.dismiss();
    	try {
			Log.d(TAG, "completePurchase() productId : " + productId);
			if(productId.equals("item_license_1")) {
		    	readyLicenseBuy();
			} else {
				completeHMXPurchase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	/**
	 * Returns true whenever handling ends without an exception, even when an error popup was shown
	 * or the request code did not match. It returns false only when no payload was available or an
	 * exception was caught.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean receive = false;
		Log.d(TAG, "onActivityResult()");

		try {
			if (data != null && requestCode == RC_REQUEST) {
				if (resultCode == RESULT_OK) {
					int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
					String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
					data.getStringExtra("INAPP_DATA_SIGNATURE");
					Log.d(TAG, "onActivityResult:requestCode : " + requestCode);
					Log.d(TAG, "onActivityResult:resultCode : " + resultCode);
					Log.d(TAG, "onActivityResult:responseCode : " + responseCode);

					if (responseCode == BILLING_RESPONSE_RESULT_OK) {
						mJson = new JSONObject(purchaseData);
						Log.d(TAG, "INAPP_PURCHASE_DATA : " + mJson.toString());

						String deveorpayment = null;
						// The payload inside the purchase JSON takes priority. If it is missing,
						// the one remembered by Buy is used, and if neither exists the error popup
						// is shown.
						if (!mJson.has("developerPayload")) {
							if (mDeveloperPayload == null) {
								mProgress.dismiss();
								showPurchaseErrorPopup();
								return receive;
							}
							deveorpayment = new String(mDeveloperPayload);
						} else {
							deveorpayment = mJson.getString("developerPayload");
						}

						// Only the exact reply "TRUE" continues to completePurchase with the
						// record's productId. Any other reply dismisses progress and shows the
						// error popup.
						WEMXServerConnector.getInstance().verifyPayload(
								getUserID(),
								Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID),
								deveorpayment,
								new WEMXServerCallback() {
									@Override
									public void onResult(String result) {
										if (result.equals("TRUE")) {
											try {
												completePurchase(mJson.getString("productId"));
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											mProgress.dismiss();
											showPurchaseErrorPopup();
										}
									}
								});
						// Cleared right after the request is sent, before the verification reply
						// arrives.
						mDeveloperPayload = null;
					} else {
						Log.d(TAG, "onActivityResult:responseCode = " + responseCode);
						mProgress.dismiss();

						// Billing v3 response codes: 2 service unavailable, 3 billing unavailable,
						// 4 item unavailable, 5 developer error, 6 error, 7 item already owned, 8
						// item not owned. Codes not listed, such as 1 for user canceled, show no
						// popup.
						switch (responseCode) {
							case 2:
								showFailToReceiveMessagePopup();
								break;
							case 3:
								showPurchaseErrorPopup();
								break;
							case 4:
								showPurchaseErrorPopup();
								break;
							case 5:
								showPurchaseErrorPopup();
								break;
							case 6:
								showPurchaseErrorPopup();
								break;
							case 7:
								// For item_license_1 already owned, this consumes the record
								// currently held in mJson, which the returned data did not set in
								// this branch.
								if (mProductIDString != null && mProductIDString.compareToIgnoreCase("item_license_1") == 0) {
									consumePurchase();
								} else {
									showPurchaseErrorPopup();
								}
								break;
							case 8:
								showPurchaseErrorPopup();
								break;
						}
					}
				} else {
					// A cancelled or failed activity result still carries a response code in the
					// data Intent, so the same code switch applies.
					Log.d(TAG, "onActivityResult:resultCode = " + resultCode);

					mProgress.dismiss();
					if (data != null) {
						int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
						String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

						Log.d(TAG, "onActivityResult:responseCode = " + responseCode);
						Log.d(TAG, "onActivityResult() purchaseData : " + purchaseData);

						switch (responseCode) {
							case 2:
								showFailToReceiveMessagePopup();
								break;
							case 3:
								showPurchaseErrorPopup();
								break;
							case 4:
								showPurchaseErrorPopup();
								break;
							case 5:
								showPurchaseErrorPopup();
								break;
							case 6:
								showPurchaseErrorPopup();
								break;
							case 7:
								Log.d(TAG, "mProductIDString : " + mProductIDString);
								if (mProductIDString != null && mProductIDString.compareToIgnoreCase("item_license_1") == 0) {
									// In this branch, the owned record comes from the returned
									// purchase data, and an empty record shows the error popup.
									if (purchaseData != null && !purchaseData.isEmpty()) {
										mJson = new JSONObject(purchaseData);
										consumePurchase();
									} else {
										showPurchaseErrorPopup();
									}
								} else {
									showPurchaseErrorPopup();
								}
								break;
							case 8:
								showPurchaseErrorPopup();
								break;
						}
					} else {
						showPurchaseErrorPopup();
					}
				}
			} else {
				mProgress.dismiss();
				showPurchaseErrorPopup();
			}
			receive = true;
		} catch (Exception e) {
			e.printStackTrace();
			mProgress.dismiss();
			showPurchaseErrorPopup();
		}

		return receive;
	}
	
    /**
     * An allowed result writes the license file and offers a restart. A denied result deletes the
     * file, clears the flag, notifies the listener and posts startApp(true) to mLicenseHandler.
     */
    private void LicenseResult(boolean result){
    	Log.d(TAG, "LicenseResult() : " + result);
    	if(result){
    		createLicenseFile();
    		showRestartPopup();
    	} else {
    		removeLicenseFile();

			mIsRegister = result;
			mLicenseListener.onChanged();
    		mLicenseHandler.post(new Runnable() {
    			@Override
    			public void run() {
        			mHideListener.startApp(true);
    			}
    		});
    	}
    }

    /**
     * Needs a stored userId. It sends the current time in epoch milliseconds. On "Ok", it stores
     * the server's "time" field, or 0 when that field cannot be read, under the key returned by
     * WEMXViewUtil.getFindDirectory for the product.
     */
    private void sendHMXTime(String productId) {
    	Log.d(TAG, "sendHMXTime() : " + productId);
		
		String userId = mPreference.getString("userId");
    	if(userId == null || userId.isEmpty()) {
    		return;
    	}

    	mProductID = productId;
    	long t = System.currentTimeMillis();
    	String time = Long.toString(t);
    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);
    	WEMXServerConnector.getInstance().sendSetHMXTime(userId, deviceId, productId, time, new WEMXServerCallback() {
			@Override
			public void onResult(String result) {
	        	if(!result.equals("")){
	        		try {
	    				JSONObject json = new JSONObject(result);
	    				String r = (String) json.get("result");
	    				if(r != null &&  !r.isEmpty() && r.compareToIgnoreCase("Ok")==0 ){
	    					Log.d(TAG, "sendHMXTime() is success");
	    					
	    					long t = 0;
	    					try{
		    					t = json.getLong("time");
			    				Log.d(TAG, "t : " + t);
	    					}catch(Exception e){
	    						e.printStackTrace();
	    						Log.e(TAG, "sendHMXTime() exception");
	    					}
	    					
	    					String directory = WEMXViewUtil.getFindDirectory(mContext, mProductID);
	    					Log.d(TAG, "directory : " + directory);
		    				mPreference.savePreferences(directory, t);
	    				} else {
	    					Log.d(TAG, "sendHMXTime() : response is empty or wrong");
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
						Log.d(TAG, "sendHMXTime() : wrong reponse");
	    			}
	        	} else {
					Log.d(TAG, "sendHMXTime():onResult() is empty");
	        	}
			}
		});
    }
    
    /**
     * Asks the server for the stored time of the product. A positive time is saved under the
     * product's directory key. Zero or a negative value makes sendHMXTime register the current
     * time instead.
     */
    private void sendGetHMXTime(String productId) {
		String userId = mPreference.getString("userId");
    	if(userId == null || userId.isEmpty()) {
    		return;
    	}

    	String deviceId = Settings.Secure.getString(mContext.getContentResolver(), 
                Settings.Secure.ANDROID_ID);

    	mProductID = productId;
    	WEMXServerConnector.getInstance().sendGetHMXTime(userId, deviceId, productId, new WEMXServerCallback() {
			@Override
			public void onResult(String result) {
	        	if(!result.equals("")){
	        		try {
	    				JSONObject json = new JSONObject(result);
	    				String r = (String) json.get("result");
	    				if(r != null &&  !r.isEmpty() && r.compareToIgnoreCase("Ok")==0 ){
	    					Log.d(TAG, "sendGetHMXTime() is success");
	    					
	    					// getLong throws JSONException when "time" is missing, so no time is
	    					// saved or sent in that case.
	    					long t = json.getLong("time");
	    					if(t > 0){
			    				mPreference.savePreferences(WEMXViewUtil.getFindDirectory(mContext, mProductID), t);
	    					} else {
			    				sendHMXTime(mProductID);
	    					}
	    				} else {
	    					Log.d(TAG, "sendGetHMXTime() : response is empty or wrong");
	    				}
	    			} catch (JSONException e) {
	    				e.printStackTrace();
						Log.d(TAG, "sendGetHMXTime() : wrong reponse");
	    			}
	        	} else {
					Log.d(TAG, "sendGetHMXTime():onResult() is empty");
	        	}
			}
		});
    }
}
