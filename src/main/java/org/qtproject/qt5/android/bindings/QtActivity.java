/*
 * onCreate runs a fixed sequence. It copies the bundled projects and any .hmx from the launching
 * intent, then either requests a new orientation or installs that project. Next it builds the
 * three overlays hidden. Last, it starts the runtime at once when the local licence file is valid,
 * or else starts the server check. onSelect switches between the overlays, and only one of them
 * shows at a time. Purchase screens are launched through onSendIntent, and every activity result
 * is handed back to mPurchase.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.ixmevex.dialog.WEMXDialog;
import com.ixmevex.wemxplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.qtproject.qt5.android.QtRuntimeView;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.qtproject.qt5.android.bindings.util.HMXUncompress;
import org.qtproject.qt5.android.bindings.view.WEMXEventListener;
import org.qtproject.qt5.android.bindings.view.WEMXHMXList;
import org.qtproject.qt5.android.bindings.view.WEMXHMXMain;
import org.qtproject.qt5.android.bindings.view.WEMXHMXManager;
import org.qtproject.qt5.android.bindings.view.WEMXHideListener;
import org.qtproject.qt5.android.bindings.view.WEMXLicenseListener;
import org.qtproject.qt5.android.bindings.view.WEMXPurchase;
import org.qtproject.qt5.android.bindings.view.WEMXPurchaseInterface;
import org.qtproject.qt5.android.bindings.view.WEMXSendIntentForResult;
import org.qtproject.qt5.android.bindings.view.WEMXSetting;
import org.qtproject.qt5.android.bindings.view.WEMXViewUtil;

/**
 * The app's start. It puts the bundled projects where the player reads them, opens a .hmx handed to
 * it, asks for the orientation the project needs, builds the overlays (main, project list,
 * settings) over the Qt runtime and hands the project to the runtime once the licence is decided.
 */
public class QtActivity extends Activity implements WEMXEventListener, WEMXHideListener,
        WEMXLicenseListener, WEMXSendIntentForResult {
    private static final String TAG = "QtActivity";
    private static final String DEFAULT_HMI = "defaultHMI";
    private static final String WEMX_PROJECT = "weMXProject.hmx";

    private WEMXHMXManager mHMXManager;
    private WEMXPurchase mPurchase;
    private WEMXHMXMain mHMXMain;
    private WEMXHMXList mHMXList;
    private WEMXSetting mSetting;
    private FrameLayout mLayout;
    private WEMXDialog mReplaceDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every start, before any project is opened, and overwrites files of the same name
        // in the destination.
        installDefaultHMI();
        mHMXManager = new WEMXHMXManager(this, getComponentName());
        String opened = copyHMX(getIntent());
        // When the orientation must change, only the request is made and the project is not
        // installed on this pass. With no opened file (opened is ""), nothing is installed either.
        if (!mHMXManager.checkOrientation(opened))
            setRequestedOrientation(mHMXManager.mOrientation);
        else if (!opened.isEmpty() && !mHMXManager.mHmxName.isEmpty())
            openHMX();

        // The activity fills every listener and context argument, and mHMXList and mSetting below
        // share this one purchase object.
        mPurchase = new WEMXPurchase(this, this, this, this, this);
        mHMXMain = new WEMXHMXMain(this, mHMXManager.mHmxName, this, this);
        mHMXList = new WEMXHMXList(this, getComponentName(), mHMXManager.mHmxName, this, this, mPurchase);
        mSetting = new WEMXSetting(this, getComponentName(), this, this, mPurchase);

        mLayout = new FrameLayout(this);
        // Settings is added last, so it lies on top; startApp later inserts the runtime at index
        // 0, beneath all three.
        mLayout.addView(mHMXMain.getView());
        mLayout.addView(mHMXList.getView());
        mLayout.addView(mSetting.getView());
        // showOverlay(null) matches none of the views, so all three start GONE.
        onHide();
        setContentView(mLayout);

        mPurchase.getUserID();
        // When the file is not VALID, only the server check starts here and no runtime view is
        // added.
        if (mPurchase.onCheckLicenseFile() == WEMXPurchaseInterface.FileCheck.VALID)
            startApp(false);
        else
            mPurchase.onCheckLicenseServer();
    }

    @Override
    protected void onDestroy() {
        mPurchase.unbindService();
        super.onDestroy();
    }

    /**
     * Copies each bundled project from the assets to <dataDir>/qt-reserved-files/defaultHMI.
     */
    private void installDefaultHMI() {
        File dir = new File(getApplicationInfo().dataDir, "qt-reserved-files/" + DEFAULT_HMI);
        dir.mkdirs();
        // One IOException ends the whole loop, and files copied before it stay in place.
        try {
            for (String name : getAssets().list(DEFAULT_HMI))
                copy(getAssets().open(DEFAULT_HMI + "/" + name), new FileOutputStream(new File(dir, name)));
        } catch (IOException e) {
            Log.e(TAG, "installDefaultHMI()", e);
        }
    }

    /**
     * A .hmx handed to the activity is copied to weMXProject.hmx in the files folder; the answer is
     * its path, or "" when none was handed or it could not be read.
     */
    private String copyHMX(Intent intent) {
        Uri uri = intent.getData();
        // A plain launcher start has no ACTION_VIEW or no data, so it returns "" without touching
        // the files folder.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || uri == null)
            return "";
        try {
            copy(getContentResolver().openInputStream(uri), new FileOutputStream(new File(getFilesDir(), WEMX_PROJECT)));
        } catch (IOException e) {
            Log.e(TAG, "copyHMX() : " + uri, e);
            return "";
        }
        // The returned string is the URI's path, not the path of weMXProject.hmx, although the
        // bytes now sit in that copy.
        return uri.getPath();
    }

    /**
     * Installs the opened project where later starts and the project list read it. An installed
     * copy is replaced only when the user agrees (Always, OK) or always_replace_hmx is on (2).
     * The activity starts again when it turns, so this runs once the orientation is right.
     */
    private void openHMX() {
        final WEMXPreferences preference = new WEMXPreferences(this);
        // With no installed copy, or with the saved choice 2, the project is unpacked without
        // asking.
        if (!mHMXManager.isInstalledHMX() || preference.getLong("always_replace_hmx") == 2) {
            installHMX(true);
            return;
        }
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mReplaceDialog.dismiss();
                // Tracing the buttons: btn_left saves 2 and unpacks, and btn_center unpacks this
                // once. btn_right calls installHMX(false), which skips unpacking but still runs
                // removeWEMXProject.
                if (v.getId() == R.id.btn_left)
                    preference.savePreferences("always_replace_hmx", 2L);
                installHMX(v.getId() != R.id.btn_right);
            }
        };
        // One listener serves all three buttons and tells them apart by view id.
        mReplaceDialog = new WEMXDialog(this, getString(R.string.replace_info), answer, answer, answer);
        mReplaceDialog.show();
    }

    private void installHMX(boolean unpack) {
        // The archive is unpacked into the manager's base path plus the project directory; the
        // trailing slash ends the destination path.
        if (unpack)
            new HMXUncompress(new File(getFilesDir(), WEMX_PROJECT).getPath(),
                    mHMXManager.getBaseWEMXPath() + "/" + mHMXManager.getHMXDirectory() + "/").unzipFull();
        mHMXManager.removeWEMXProject();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads until read returns -1 or 0, then closes both streams, so each caller passes
        // streams opened just for this copy.
        byte[] buffer = new byte[8192];
        int size;
        while ((size = in.read(buffer)) > 0)
            out.write(buffer, 0, size);
        in.close();
        out.close();
    }

    /**
     * Deletes a folder and everything it holds.
     */
    public static void DeleteDir(String dir) {
        WEMXViewUtil.removeDirectory(dir);
    }

    private void showOverlay(View overlay) {
        // Only the view equal to overlay becomes VISIBLE and the rest go GONE, so any other
        // argument hides all three.
        for (View view : new View[] { mHMXMain.getView(), mHMXList.getView(), mSetting.getView() })
            view.setVisibility(view == overlay ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSelect(int type) {
        Log.d(TAG, "onSelect() : " + type);
        switch (type) {
            case WEMXSetting.TYPE_HMX_LIST:
                // The list is reloaded each time, before it becomes visible.
                mHMXList.reload();
                showOverlay(mHMXList.getView());
                break;
            case WEMXSetting.TYPE_SETTING:
                showOverlay(mSetting.getView());
                break;
            case WEMXSetting.TYPE_PREVIOUS:
                showOverlay(mHMXMain.getView());
                break;
            case WEMXSetting.TYPE_RESTART:
                // The new activity gets a plain intent with no data, so copyHMX returns "" and no
                // project is reopened; finish ends this instance.
                startActivity(new Intent(this, QtActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onHide() {
        showOverlay(null);
    }

    @Override
    public boolean isActivityFinishing() {
        return isFinishing();
    }

    /**
     * Hands the project to the Qt runtime, under the overlays.
     */
    @Override
    public void startApp(boolean unlicensed) {
        // Each call adds one more runtime view, and the unlicensed flag is passed through
        // unchanged.
        mLayout.addView(new QtRuntimeView(this, mHMXManager.mHmxName, unlicensed, this), 0);
    }

    @Override
    public void onChanged() {
        mSetting.onChanged();
    }

    @Override
    public void onSendIntent(IntentSender intentSender, int requestCode, Intent fillInIntent,
                             Integer flagsMask, Integer flagsValues, Integer extraFlags) {
        try {
            // The result of this launch comes back through onActivityResult below.
            startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "onSendIntent()", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to mPurchase, and its boolean return is not used here.
        mPurchase.onActivityResult(requestCode, resultCode, data);
    }
}
