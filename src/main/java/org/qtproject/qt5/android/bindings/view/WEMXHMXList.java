/*
 * Builds and drives a list view of HMX projects and keeps its rows in mItems, which the adapter
 * shares and redraws after every change. Bundled projects come from parallel resource arrays and
 * are matched by index to private folders named by the md5 of each directory entry. User projects
 * come from subfolders of mBaseWEMXPath that hold an AromaHMI.ini. A row click confirms a switch
 * and asks the listener for a restart; a row-button click installs, buys or deletes according to
 * the row's button type. Paid projects check a stored license string and sync an install time with
 * a server, keyed in preferences by the md5 folder name.
 */
package org.qtproject.qt5.android.bindings.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.ixmevex.dialog.WEMXDialog;
import com.ixmevex.server.WEMXServerCallback;
import com.ixmevex.server.WEMXServerConnector;
import com.ixmevex.wemxplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.qtproject.qt5.android.bindings.util.HMXUncompress;
import org.qtproject.qt5.android.bindings.util.IniFile;

public class WEMXHMXList extends WEMXBase {
    private final static String TAG = "WEMXHMXList";

    /**
     * Button types stored on each row; both click listeners and deleteHMX branch on them, and
     * makeItem enables or disables controls by them.
     */
    public static final int TYPE_HMX_INSTALL = 1;
    public static final int TYPE_HMX_BUY = 2;
    public static final int TYPE_HMX_DELETE = 3;

    private static String directory;

    private View mView = null;
    /**
     * Written by sendHMXTime and sendGetHMXTime and read inside their callbacks, so a reply is
     * filed under the product id of the most recent request when it arrives.
     */
    private String mProductID;
    /**
     * Same list instance handed to the adapter, so it is mutated in place and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<WEMXHMXListItem> mItems = null;
    private IInAppBillingService mService = null;
    /**
     * Set when a bundled or user row matches mRunningHMXName; if it is still false after
     * makeItemList, that method appends a row for the running project.
     */
    private boolean mFindRunningHMX = false;
    /**
     * Running project name without its extension, compared case-insensitively with hmx_directory
     * entries and with the hmxName values read from ini files.
     */
    private String mRunningHMXName;
    private WEMXPreferences mPreference;
    private WEMXEventListener mEventListener = null;
    private WEMXHMXListAdapter mAdapter;

    private WEMXHideListener mHideListener = null;
    /**
     * Event codes passed to mEventListener.onSelect: PREVIOUS when the list background is touched,
     * RESTART once a project switch or restart is confirmed.
     */
    public static final int TYPE_HMX_PREVIOUS = 9;
    public static final int TYPE_HMX_RESTART = 10;
    /**
     * Handles a tap on the row itself: install-type rows are ignored, a running row gets an
     * information dialog, and any other row gets a confirm dialog that switches projects.
     */
    private WEMXHMXListAdapter.ListClickListener mItemListener = new WEMXHMXListAdapter.ListClickListener() {
        @Override
        public void onClick(int position) {
            WEMXHMXListItem item = mItems.get(position);
            if (item.getButtonType() == TYPE_HMX_INSTALL) {
                Log.d(TAG, "this item is not installed");
            } else {
                if (item.getRunning()) {
                    mWEMXDialog = new WEMXDialog(mContext,
                            mContext.getResources().getString(R.string.app_name),
                            mContext.getResources().getString(R.string.running_hmx_info, item.getTitle()),
                            new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWEMXDialog.dismiss();
                        }
                    });
                    mWEMXDialog.show();
                } else {
                    // Copied into fields because the confirm handler runs later, after the click
                    // has returned; each new row click overwrites them.
                    mDirectory = item.getDirectory();
                    mPreload = item.getPreload();

                    mWEMXDialog = new WEMXDialog(mContext,
                            mContext.getResources().getString(R.string.app_name),
                            mContext.getResources().getString(R.string.restart_for_hmx, item.getTitle()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWEMXDialog.dismiss();
                            WEMXPreferences pref = new WEMXPreferences(mContext);
                            // The next start reads these keys: last_hmx holds the md5 folder name
                            // for bundled rows or the folder name for user rows, and preload_app
                            // holds "true" or "false".
                            pref.savePreferences("last_hmx", mDirectory);
                            pref.savePreferences("preload_app", mPreload);
                            // hmx_md5_list and hmx_list are parallel by index, so the zip name
                            // sits at the same index as the matched md5; if nothing matches,
                            // hmx_zip_name keeps its earlier value.
                            if (mPreload.compareToIgnoreCase("true") == 0) {
                                String[] hmxList = mContext.getResources().getStringArray(R.array.hmx_list);
                                String[] md5List = mContext.getResources().getStringArray(R.array.hmx_md5_list);
                                for (int i = 0; i < md5List.length; ++i) {
                                    if (mDirectory.compareToIgnoreCase(md5List[i]) == 0) {
                                        pref.savePreferences("hmx_zip_name", hmxList[i]);
                                        break;
                                    }
                                }
                            }
                            if (mEventListener != null)
                                mEventListener.onSelect(TYPE_HMX_RESTART);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mWEMXDialog.dismiss();
                        }
                    });
                    mWEMXDialog.show();
                }
            }
        }
    };

    /**
     * mDirectory and mPreload carry a row's values into the restart dialog; mPosition is set by a
     * row-button click and read later by the install dialog and showDeletePopup.
     */
    private String mDirectory;
    private String mPreload;
    private int mPosition;
    /**
     * Handles the row's button and dispatches on its type: install unpacks the bundled archive,
     * buy opens the purchase popup, delete asks for confirmation.
     */
    private WEMXHMXListAdapter.ListClickListener mSettingListner = new WEMXHMXListAdapter.ListClickListener() {
        @Override
        public void onClick(int position) {

            WEMXHMXListItem item = mItems.get(position);
            mPosition = position;
            if (item.getButtonType() == TYPE_HMX_INSTALL) {
                // The unpack below runs on the calling thread between show and dismiss, and the
                // progress dialog cannot be cancelled while it runs.
                mProgress.setCancelable(false);
                mProgress.show();

                // Bundled archives are found by row title, for example title X resolves to
                // dataDir/qt-reserved-files/defaultHMI/X.hmx.
                String hmxFilePath =
                        mContext.getApplicationInfo().dataDir + "/qt-reserved-files/defaultHMI/"
                                + item.getTitle() + ".hmx";
                Log.d(TAG, "install : " + hmxFilePath);

                // The target is wemx/<md5> under the private base path, the same folder
                // makePrivateItemList checks for AromaHMI.ini.
                String unzipDirectory = mPrivateBaseWEMXPath + "/wemx/" + item.getDirectory();
                HMXUncompress uncompress = new HMXUncompress(hmxFilePath, unzipDirectory + "/");
                uncompress.unzipFull();

                try {
                    PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    String version = Integer.toString(pInfo.versionCode);

                    // Writes the app versionCode as decimal text into a file named dummy inside
                    // the unpacked folder (versionCode 42 gives the two bytes "42"); failures are
                    // only printed.
                    File file = new File(unzipDirectory + "/dummy");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(version.getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                mPreference.savePreferences("first_run", "run");

                mProgress.dismiss();
                mWEMXDialog = new WEMXDialog(mContext,
                        mContext.getResources().getString(R.string.app_name),
                        mContext.getResources().getString(R.string.hmx_installed, item.getTitle()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is fetched again through mPosition rather than captured, so it
                        // is whatever mPosition holds when OK is pressed.
                        mWEMXDialog.dismiss();
                        WEMXHMXListItem item = mItems.get(mPosition);
                        int price = item.getPrice();
                        item.setTitleColor(mContext.getResources().getColor(R.color.hmx_preload_installed));
                        // Paid rows become delete-type once licensed, otherwise buy-type; free
                        // rows, which includes a price that failed to parse as 0, go straight to
                        // delete-type.
                        if (price > 0) {
                            String id = getFindProductId(item.getDirectory());
                            if (isPayHMXByProductId(id)) {
                                item.setButtonType(TYPE_HMX_DELETE);
                                item.setButton(mContext.getString(R.string.btn_delete));
                            } else {
                                long t = mPreference.getLong(item.getDirectory());
                                // A stored time of zero or less counts as unrecorded, so the
                                // current millisecond time is saved under the md5 folder key and
                                // reported to the server.
                                if (t <= 0) {
                                    t = System.currentTimeMillis();
                                    String directory = item.getDirectory();
                                    Log.d(TAG, "directory : " + directory + " , t : " + t);
                                    mPreference.savePreferences(directory, t);
                                    sendHMXTime(getFindProductId(item.getDirectory()));
                                }
                                item.setButtonType(TYPE_HMX_BUY);
                                item.setButton(mContext.getString(R.string.purchase_text));
                            }
                        } else {
                            item.setButtonType(TYPE_HMX_DELETE);
                            item.setButton(mContext.getString(R.string.btn_delete));
                        }
                        // The time label is taken from the ini file just unpacked, matching what
                        // makePrivateItemList shows for installed rows.
                        String path = mPrivateBaseWEMXPath + "/wemx/" + item.getDirectory() + "/AromaHMI.ini";
                        String t = WEMXViewUtil.getTimeString(path);
                        item.setTime(t);

                        mItems.set(mPosition, item);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                mWEMXDialog.show();
            } else if (item.getButtonType() == TYPE_HMX_BUY) {
                // getFindProductId returns an empty string when the md5 is not listed, and that
                // empty id is what the purchase popup then receives.
                String productId = getFindProductId(item.getDirectory());
                mPurchaseListener.onShowPurchaseLicensePopup(productId, item.getTitle());

            } else if (item.getButtonType() == TYPE_HMX_DELETE) {
                showDeletePopup(position, item.getDirectory());
            }
        }
    };
    private WEMXPurchaseInterface mPurchaseListener = null;
    private int mSelectPos  = 0;
    private String mSelectDirectory = "";
    /**
     * Constructor
    * */
    @SuppressLint("InflateParams")
    public WEMXHMXList(Context context, ComponentName component, String hmx, WEMXEventListener listener,
                       WEMXHideListener hide, WEMXPurchaseInterface purcharse) {
        // The order matters: preferences and the running name must exist before loadItems reads
        // them, and mItems must be filled before the adapter receives it.
        super(context, component);
        mEventListener = listener;
        mHideListener = hide;
        mPurchaseListener = purcharse;
        mPreference = new WEMXPreferences(mContext);
        mRunningHMXName = WEMXViewUtil.removeHMXExtention(hmx);
        Log.d(TAG, "mRunningHMXName : " + mRunningHMXName);

        LayoutInflater mSystemLayoutService = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout parameters from the root of hmx_list are not applied;
        // the SuppressLint annotation covers that warning.
        mView = mSystemLayoutService.inflate(R.layout.hmx_list, null);

        loadItems();

        mAdapter = new WEMXHMXListAdapter(mContext,
                R.layout.hmx_list_item, mItems, mItemListener, mSettingListner);

        ListView listview = (ListView) mView.findViewById(R.id.hmx_list_view);
        listview.setAdapter(mAdapter);

        // Attaches the background touch handler that sends TYPE_HMX_PREVIOUS.
        hideView();
    }

    /**
     * True when mRunningHMXName equals any hmx_directory entry, ignoring case.
     */
    private boolean isPreloadHMX() {
        Log.d(TAG, "isPreloadHMX()");
        boolean flag = false;
        String[] directoryList = mContext.getResources().getStringArray(R.array.hmx_directory);
        for (String directory : directoryList) {
            if (directory.compareToIgnoreCase(mRunningHMXName) == 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void setService(IInAppBillingService service) {
        mService = service;
    }

    /**
     * hmx_md5_list and hmx_product_id are parallel arrays; a match at index 2 returns
     * productIdList[2], and no match returns an empty string.
     */
    private String getFindProductId(String md5) {
        Log.d(TAG, "getFindProductId() : " + md5);
        String[] directoryList = mContext.getResources().getStringArray(R.array.hmx_md5_list);
        String[] productIdList = mContext.getResources().getStringArray(R.array.hmx_product_id);
        for (int i = 0; i < directoryList.length; i++) {
            String dic = directoryList[i];
            if (dic.compareToIgnoreCase(md5) == 0) {
                return productIdList[i];
            }
        }
        Log.d(TAG, "getFindProductId() is null");
        return "";
    }

    /**
     * Same index lookup as getFindProductId, but it matches hmx_directory entries against the
     * running name; returns an empty string when none matches.
     */
    public String getCurrentProductId() {
        String[] directoryList = mContext.getResources().getStringArray(R.array.hmx_directory);
        String[] productIdList = mContext.getResources().getStringArray(R.array.hmx_product_id);
        for (int i = 0; i < directoryList.length; i++) {
            String directory = directoryList[i];
            if (directory.compareToIgnoreCase(mRunningHMXName) == 0) {
                return productIdList[i];
            }
        }
        return "";
    }

    /**
     * A project counts as paid only if its name is listed, a non-empty string is stored under its
     * product id, and that string equals WEMXViewUtil.getLicenseString; every other case returns
     * false.
     */
    public boolean isPayHMX() {
        Log.d(TAG, "isPayHMX()");
        boolean flag = false;
        String[] directoryList = mContext.getResources().getStringArray(R.array.hmx_directory);
        String[] productIdList = mContext.getResources().getStringArray(R.array.hmx_product_id);
        for (int i = 0; i < directoryList.length; i++) {
            String directory = directoryList[i];
            if (directory.compareToIgnoreCase(mRunningHMXName) == 0) {
                String pos = productIdList[i];
                String text = mPreference.getString(pos);
                if (text != null && !text.isEmpty()) {
                    String license = WEMXViewUtil.getLicenseString(mContext);
                    if (license.equals(text)) {
                        flag = true;
                        Log.d(TAG, "isPayHMX() license is valid");
                    } else {
                        Log.d(TAG, "isPayHMX() license is invalid");
                    }
                } else {
                    Log.d(TAG, "isPayHMX() is false");
                }
                return flag;
            }
        }
        Log.d(TAG, "isPayHMX() not found hmx");
        return flag;
    }

    /**
     * Returns 0 when no userId is stored or the running name is not listed; otherwise it returns
     * the time stored under the md5 at the matching index.
     */
    public long getHMXInstalledTime() {
        Log.d(TAG, "getHMXInstalledTime()");
        long t = 0;
        String userId = mPreference.getString("userId");
        if (userId == null || userId.isEmpty())
            return t;

        String[] directoryList = mContext.getResources().getStringArray(R.array.hmx_directory);
        String[] md5List = mContext.getResources().getStringArray(R.array.hmx_md5_list);
        for (int i = 0; i < directoryList.length; i++) {
            String directory = directoryList[i];
            if (directory.compareToIgnoreCase(mRunningHMXName) == 0) {
                Log.d(TAG, "getHMXInstalledTime() found hmx : " + md5List[i] + " , t : " + mPreference.getLong(md5List[i]));
                return mPreference.getLong(md5List[i]);
            }
        }
        Log.d(TAG, "getHMXInstalledTime() not found hmx");
        return t;
    }

    /**
     * Any touch on the background view consumes the event by returning true; only ACTION_DOWN
     * sends TYPE_HMX_PREVIOUS, so one gesture produces one event.
     */
    private void hideView() {
        View dummyView = mView.findViewById(R.id.hmx_list_main_view);
        dummyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mEventListener != null)
                            mEventListener.onSelect(TYPE_HMX_PREVIOUS);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds in the same order as loadItems (bundled rows, then user rows, then the fallback
     * running row), resetting mFindRunningHMX so the fallback row is decided afresh;
     * initBaseDirectory is not called again.
     */
    public void reload() {
        Log.d(TAG, "reload()");
        mItems.clear();

        mFindRunningHMX = false;
        makePrivateItemList("true");
        makeItemList(mBaseWEMXPath, "false");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the list only on first use and does not clear existing rows, unlike reload; the
     * result is never changed from true.
     */
    public boolean loadItems() {
        boolean result = true;

        // Keeps the same list instance once created, because the adapter holds a reference to it.
        if (mItems == null)
            mItems = new ArrayList<WEMXHMXListItem>();

        initBaseDirectory();

        makePrivateItemList("true");
        makeItemList(mBaseWEMXPath, "false");

        return result;
    }

    /**
     * Licensed when the string stored under the product id is non-empty and equals
     * WEMXViewUtil.getLicenseString; an empty or unknown id gives false.
     */
    private boolean isPayHMXByProductId(String productId) {
        Log.d(TAG, "isPayHMXByProductId()");
        boolean flag = false;

        String text = mPreference.getString(productId);
        if (text != null && !text.isEmpty()) {
            String license = WEMXViewUtil.getLicenseString(mContext);
            if (license.equals(text)) {
                flag = true;
                Log.d(TAG, "isPayHMXByProductId() license is valid");
            } else {
                Log.d(TAG, "isPayHMXByProductId() license is invalid");
            }
        }
        return flag;
    }

    /**
     * Adds one row per bundled entry, where index i ties name, directory and price together and
     * the row's directory is the md5 of the directory entry.
     */
    private void makePrivateItemList(String preload) {
        boolean running;
        // hide_hmx_list equal to 2 suppresses install-type rows only; running and installed rows
        // are still added.
        long value = mPreference.getLong("hide_hmx_list");
        Log.d(TAG, "HID_HMX_LIST : " + value);
        String settingPreload = mPreference.getString("preload_app");
        Log.d(TAG, "settingPreload : " + settingPreload);

        String[] nameList = mContext.getResources().getStringArray(R.array.hmx_list);
        String[] directoryList = mContext.getResources().getStringArray(R.array.hmx_directory);
        String[] priceList = mContext.getResources().getStringArray(R.array.hmx_price_list);
        for (int i = 0; i < directoryList.length; i++) {
            String directory = directoryList[i];
            running = false;
            Log.d(TAG, "directory : " + directory);
            String md5 = WEMXViewUtil.makeMd5(directory);
            Log.d(TAG, "md5 : " + md5);

            String path = mPrivateBaseWEMXPath + "/wemx/" + md5;
            Log.d(TAG, "path : " + path);
            // A bundled row is marked running only when the last choice was a bundled project
            // (preload_app is "true") and its directory entry equals the running name.
            if (settingPreload != null && settingPreload.compareToIgnoreCase("true") == 0) {
                if (directory.compareToIgnoreCase(mRunningHMXName) == 0) {
                    running = true;
                    mFindRunningHMX = true;
                    Log.d(TAG, "running : " + running);
                }
            }

            File file = new File(path);
            // A missing folder gives a delete-type row stamped with the current time if the
            // project is running, otherwise an install row unless hidden.
            if (file == null || !file.isDirectory()) {
                if (running) {
                    makeItem(nameList[i], WEMXViewUtil.getCurrentTimeString(), md5, preload, priceList[i], running,
                            R.string.btn_delete,
                            R.color.hmx_preload_installed, TYPE_HMX_DELETE);
                } else {
                    if (value != 2)
                        makeItem(nameList[i], "", md5, preload, priceList[i], running,
                            R.string.btn_install,
                            R.color.hmx_preload_uninstalled, TYPE_HMX_INSTALL);
                }
                continue;
            }

            String name = file.getName();
            if (name == null || name.isEmpty() || name.compareToIgnoreCase("null") == 0) {
                if (value != 2)
                    makeItem(nameList[i], "", md5, preload, priceList[i], running,
                        R.string.btn_install,
                        R.color.hmx_preload_uninstalled, TYPE_HMX_INSTALL);
                continue;
            }

            // The doubled separator resolves to the same file under the platform's path rules.
            String path2 = path + "//AromaHMI.ini";
            if (WEMXViewUtil.isFileExists(path2)) {
                Log.d(TAG, "Exist " + path2 + " file.");
                String time = WEMXViewUtil.getTimeString(path2);

                int price = 0;
                // A price that fails to parse stays 0, so the row is treated as free and shown as
                // delete-type.
                try {
                    price = Integer.parseInt(priceList[i]);
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }
                if (price == 0) {
                    makeItem(nameList[i], time, md5, preload, priceList[i], running,
                            R.string.btn_delete,
                            R.color.hmx_preload_installed, TYPE_HMX_DELETE);
                } else {
                    String pos = getFindProductId(md5);
                    Log.d(TAG, md5 + " : " + mPreference.getLong(md5));
                    // With no stored install time, the server is asked for one; its reply is saved
                    // asynchronously and the row is built now without waiting.
                    if (mPreference.getLong(md5) <= 0) {
                        sendGetHMXTime(pos);
                    }

                    if (isPayHMXByProductId(pos)) {
                        makeItem(nameList[i], time, md5, preload, priceList[i], running,
                                R.string.btn_delete,
                                R.color.hmx_preload_installed, TYPE_HMX_DELETE);
                    } else {
                        makeItem(nameList[i], time, md5, preload, priceList[i], running,
                                R.string.purchase_text,
                                R.color.hmx_preload_installed, TYPE_HMX_BUY);
                    }
                }
            } else {
                // A folder without AromaHMI.ini is handled exactly like a missing folder.
                if (running) {
                    makeItem(nameList[i], WEMXViewUtil.getCurrentTimeString(), md5, preload, priceList[i], running,
                            R.string.btn_delete,
                            R.color.hmx_preload_installed, TYPE_HMX_DELETE);
                } else {
                    if (value != 2)
                        makeItem(nameList[i], "", md5, preload, priceList[i], running,
                            R.string.btn_install,
                            R.color.hmx_preload_uninstalled, TYPE_HMX_INSTALL);
                }
            }
        }
    }

    /**
     * Scans the subfolders of path, skipping "temp" and "null" and any folder whose AromaHMI.ini
     * lacks [Project] hmxName; every surviving folder becomes a free delete-type row.
     */
    private void makeItemList(String path, String preload) {
        Log.d(TAG, "makeItemList()");
        String sDirectory;
        String sCurrentFile = "";
        String text;
        String time;
        boolean running;
        String settingPreload = mPreference.getString("preload_app");

        File directoryList = new File(path);
        File[] files = directoryList.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    sDirectory = file.getName();
                    if (sDirectory == null || sDirectory.isEmpty() || sDirectory.compareToIgnoreCase("null") == 0 ||
                            sDirectory.compareToIgnoreCase("temp") == 0)
                        continue;

                    Log.d(TAG, "Dicrtory name : " + sDirectory);

                    // The ini path is built from mBaseWEMXPath rather than the path argument; the
                    // two are the same for both shown callers.
                    String path2 = mBaseWEMXPath + "/" + sDirectory;
                    sCurrentFile = path2 + "/AromaHMI.ini";
                    if (!WEMXViewUtil.isFileExists(sCurrentFile))
                        continue;

                    Log.d(TAG, "Exist " + sCurrentFile + " file.");
                    IniFile ini = new IniFile(sCurrentFile);

                    text = ini.getString("Project", "hmxName", "");
                    if (text == null || text.isEmpty())
                        continue;

                    String temp = WEMXViewUtil.removeHMXExtention(text);
                    Log.d(TAG, "temp : " + temp);
                    // temp keeps the raw name for comparing with the running name, while the
                    // getUnicode result is what the row displays.
                    text = WEMXViewUtil.getUnicode(temp);
                    Log.d(TAG, "hmxName : " + text);

                    time = WEMXViewUtil.getTimeString(sCurrentFile);
                    running = false;
                    Log.d(TAG, "mRunningHMXName : " + mRunningHMXName);
                    // User rows are matched as running only when preload_app is stored and is not
                    // "true"; if the preference is absent, no user row is marked running.
                    if (settingPreload != null && settingPreload.compareToIgnoreCase("true") != 0) {
                        if (temp.compareToIgnoreCase(mRunningHMXName) == 0) {
                            running = true;
                            mFindRunningHMX = true;
                        }
                    }
                    makeItem(text, time, sDirectory, preload, "0", running,
                            R.string.btn_delete,
                            R.color.hmx_list_title, TYPE_HMX_DELETE);
                }
            }
        }

        // If no row matched, a running row is appended, using the md5 of the raw name as its
        // directory and the current time; dic2 is only logged.
        if (!mFindRunningHMX) {
            time = WEMXViewUtil.getCurrentTimeString();
            String directory = WEMXViewUtil.makeMd5(mRunningHMXName);
            Log.d(TAG, "mFindRunningHMX dic : " + directory);
            String dic2 = WEMXViewUtil.makeMd5(WEMXViewUtil.getUnicode(mRunningHMXName));
            Log.d(TAG, "mFindRunningHMX dic2 : " + dic2);
            String hmxName = WEMXViewUtil.getUnicode(mRunningHMXName);
            makeItem(hmxName, time, directory, preload, "0", true,
                    R.string.btn_delete,
                    R.color.hmx_list_title, TYPE_HMX_DELETE);
        }
    }

    /**
     * Appends to mItems, so the call order sets the display order.
     */
    private void makeItem(String title, String time, String directory, String pre, String price, boolean running,
                          int stringId, int colorId, int btnType) {
        WEMXHMXListItem item = new WEMXHMXListItem();
        item.setMainIcon(mContext.getResources().getDrawable(R.drawable.hmx_main_icon));
        item.setTitle(title);
        item.setTime(time);
        item.setTitleColor(mContext.getResources().getColor(colorId));
        item.setTimeColor(mContext.getResources().getColor(R.color.hmx_list_title_sub));
        item.setButton(mContext.getString(stringId));
        item.setDirectory(directory);
        item.setButtonType(btnType);
        item.setPreload(pre);
        item.setPrice(price);
        item.setRunning(running);
        // Delete buttons are disabled on running rows and on bundled rows, and install-type rows
        // get setEnable(false).
        if (running || pre.equals("true")) {
            if (btnType == TYPE_HMX_DELETE)
                item.setBtnEanble(false);
        }

        if (btnType == TYPE_HMX_INSTALL)
            item.setEnable(false);

        mItems.add(item);
    }

    public void setVisibility(int type) {
        if (mView != null)
            mView.setVisibility(type);
    }

    public int getVisibility() {
        // Reports VISIBLE while no view exists.
        int visibility = View.VISIBLE;
        if (mView != null)
            visibility = mView.getVisibility();

        return visibility;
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
     * Single-button dialog showing purchase_error; its button only dismisses it.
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
        mWEMXDialog.show();
    }

    /**
     * Does nothing without a stored userId. It sends the current millisecond time with the
     * ANDROID_ID and product id; on a reply whose result is "ok" in any case, it stores the
     * returned time under the folder found for mProductID.
     */
    private void sendHMXTime(String productId) {
        Log.d(TAG, "sendHMXTime() : " + productId);
        String userId = mPreference.getString("userId");
        if (userId == null || userId.isEmpty())
            return;

        mProductID = productId;
        long t = System.currentTimeMillis();
        String time = Long.toString(t);
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        WEMXServerConnector.getInstance().sendSetHMXTime(userId, deviceId, productId, time, new WEMXServerCallback() {
            @Override
            public void onResult(String result) {
                if (!result.equals("")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String r = (String) json.get("result");
                        if (r != null && !r.isEmpty() && r.compareToIgnoreCase("Ok") == 0) {
                            Log.d(TAG, "sendHMXTime() is success");
                            // This local t shadows the sent time; if "time" is missing or not a
                            // number it stays 0, and 0 is what gets stored.
                            long t = 0;
                            try {
                                t = json.getLong("time");
                                Log.d(TAG, "t : " + t);
                            } catch (Exception e) {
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
     * Without a userId it zeroes the stored time for the previous mProductID, not the argument,
     * and returns. Otherwise it asks the server: a positive time, for example 5000, is stored
     * under the folder key, while 0 or less triggers sendHMXTime to register the current time.
     */
    private void sendGetHMXTime(String productId) {
        String userId = mPreference.getString("userId");
        if (userId == null || userId.isEmpty()) {
            if (mProductID != null && !mProductID.isEmpty()) {
                long t = mPreference.getLong(WEMXViewUtil.getFindDirectory(mContext, mProductID));
                if (t != 0)
                    mPreference.savePreferences(WEMXViewUtil.getFindDirectory(mContext, mProductID), 0L);
            }
            return;
        }

        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        mProductID = productId;
        WEMXServerConnector.getInstance().sendGetHMXTime(userId, deviceId, productId, new WEMXServerCallback() {
            @Override
            public void onResult(String result) {
                if (!result.equals("")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String r = (String) json.get("result");
                        if (r != null && !r.isEmpty() && r.compareToIgnoreCase("Ok") == 0) {
                            Log.d(TAG, "sendGetHMXTime() is success");
                            // getLong throws JSONException when "time" is absent, and that lands
                            // in the catch below, so nothing is stored.
                            long t = json.getLong("time");
                            if (t > 0) {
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

    /**
     * Reads the row at mPosition rather than pos; from the row-button path both hold the same
     * index. A running row gets no dialog, and pos and directory are kept in fields for the
     * confirm handler.
     */
    private void showDeletePopup(int pos, String directory) {
        WEMXHMXListItem item = mItems.get(mPosition);
        if (item.getRunning()) {
            return;
        }
        mSelectPos = pos;
        mSelectDirectory = directory;
        mWEMXDialog = new WEMXDialog(mContext,
                mContext.getResources().getString(R.string.app_name),
                mContext.getResources().getString(R.string.delete_information, item.getTitle()),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        deleteHMX(mSelectPos, mSelectDirectory);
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
     * A bundled row is reset to install-type after its private folder is removed; a user row is
     * removed from the list along with its folder, and the toast still uses the removed item's
     * title.
     */
    private void deleteHMX(int position, String directory) {
        WEMXHMXListItem item = mItems.get(position);
        if (item.getPreload().compareToIgnoreCase("true") == 0) {
            String hmxPath = mPrivateBaseWEMXPath + "/wemx/" + directory;
            WEMXViewUtil.removeDirectory(hmxPath);
            item.setTime("");
            item.setTitleColor(mContext.getResources().getColor(R.color.hmx_preload_uninstalled));
            item.setButton(mContext.getString(R.string.btn_install));
            item.setButtonType(TYPE_HMX_INSTALL);
        } else {
            String hmxPath = mBaseWEMXPath + "/" + directory;
            WEMXViewUtil.removeDirectory(hmxPath);
            mItems.remove(position);
        }
        mAdapter.notifyDataSetChanged();

        String msg = mContext.getResources().getString(R.string.hax_deleted, item.getTitle());
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Single-button dialog; pressing it dismisses the dialog and sends TYPE_HMX_RESTART to the
     * listener, if one is set.
     */
    public void showRestartPopup() {
        mWEMXDialog = new WEMXDialog(mContext,
                mContext.getResources().getString(R.string.app_name),
                mContext.getResources().getString(R.string.restart_msg),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWEMXDialog.dismiss();
                        if (mEventListener != null)
                            mEventListener.onSelect(TYPE_HMX_RESTART);
                    }
                });
        mWEMXDialog.show();
    }

    private void showFailToReceiveMessagePopup() {
        // The exception is thrown and caught only so that printStackTrace logs the call path that
        // led here before the dialog is shown.
        try {
            throw new Exception();
        } catch (Exception e) {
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
}
