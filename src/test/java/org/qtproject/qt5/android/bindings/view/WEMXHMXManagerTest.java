/*
 * Checks how WEMXHMXManager picks the project to play and the screen orientation, with Robolectric
 * in landscape. The activity is started once per test. A fresh manager is built for each scenario
 * because checkOrientation reads the preferences, the app files and external storage when it is
 * called. Assertions then read the manager's public fields and the preferences it wrote.
 */
package org.qtproject.qt5.android.bindings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.ixmevex.wemxplayer.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.AppDriver;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WEMXHMXManagerTest {
    private QtActivity mActivity;
    private WEMXPreferences mPref;
    private String mStorage;

    @Before
    public void firstStart() {
        mActivity = AppDriver.start();
        mPref = new WEMXPreferences(mActivity);
        mStorage = WEMXViewUtil.checkExternalStorage() + "/wemx";
    }

    private WEMXHMXManager manager() {
        return new WEMXHMXManager(mActivity, mActivity.getComponentName());
    }

    /**
     * Plants a project in storage: a folder named by the MD5 of name, holding an AromaHMI.ini
     * whose hmxName is name plus .hmx, with any extra ini lines after it. Returns the folder name
     * so tests can compare it with last_hmx.
     */
    private String storageProject(String name, String... ini) throws Exception {
        String md5 = WEMXViewUtil.makeMd5(name);
        new File(mStorage, md5).mkdirs();
        WEMXViewUtil.writeFile(mStorage + "/" + md5 + "/AromaHMI.ini", "[Project]\nhmxName=" + name + ".hmx\n" + String.join("\n", ini));
        return md5;
    }

    @Test
    public void laterStartsFindTheSavedProjectOrSearchForOne() throws Exception {
        // The first hmx_md5_list entry is the demo's folder name, and it is expected as last_hmx
        // whenever the demo is chosen.
        String demo = mActivity.getResources().getStringArray(R.array.hmx_md5_list)[0];
        WEMXHMXManager saved = manager();
        assertTrue(saved.checkOrientation(""));
        assertEquals("Demo.hmx", saved.mHmxName);

        // With nothing saved, the manager picks the demo again and records it as preloaded under
        // the zip name Demo.
        mPref.removePreferences("last_hmx");
        mPref.removePreferences("hmx_zip_name");
        manager().checkOrientation("");
        assertEquals(demo, mPref.getString("last_hmx"));
        assertEquals("true", mPref.getString("preload_app"));
        assertEquals("Demo", mPref.getString("hmx_zip_name"));

        // Once the demo's folder is gone from app files, the search lands on the project in
        // storage, which is not marked preloaded.
        QtActivity.DeleteDir(mActivity.getFilesDir() + "/wemx/" + demo);
        String line = storageProject("Line 7");
        mPref.removePreferences("last_hmx");
        WEMXHMXManager searched = manager();
        searched.checkOrientation("");
        assertEquals("Line 7.hmx", searched.mHmxName);
        assertEquals(line, mPref.getString("last_hmx"));
        assertEquals("false", mPref.getString("preload_app"));

        // Storage without its .config is wiped, so the saved project is gone and the default runs.
        new File(mStorage, ".config").delete();
        WEMXHMXManager fallback = manager();
        fallback.checkOrientation("");
        assertEquals("Demo.hmx", fallback.mHmxName);
        assertEquals(demo, mPref.getString("last_hmx"));
        assertTrue(new File(mActivity.getFilesDir(), "temp/AromaHMI.ini").exists());
    }

    @Test
    public void openedHmxIsMarkedInstalledOnlyWhenStorageHoldsIt() throws Exception {
        AppDriver.hmx(new File(mActivity.getFilesDir(), "weMXProject.hmx"), "[Project]", "hmxName=Line 7.hmx");
        WEMXHMXManager fresh = manager();
        fresh.checkOrientation("/sdcard/Line 7.hmx");
        assertFalse(fresh.isInstalledHMX());
        assertEquals(WEMXViewUtil.makeMd5("Line 7"), fresh.getHMXDirectory());

        storageProject("Line 7");
        WEMXHMXManager again = manager();
        again.checkOrientation("/sdcard/Line 7.hmx");
        assertTrue(again.isInstalledHMX());
    }

    @Test
    public void portraitIsAskedForByTheIniOrByAResolutionTallerThanWide() throws Exception {
        // A false result means portrait: 480 by 800 is taller than wide, so portrait is chosen
        // although the ini says Landscape.
        AppDriver.hmx(new File(mActivity.getFilesDir(), "weMXProject.hmx"), "[Project]", "hmxName=Tall.hmx",
                "orientation=Landscape", "[SystemSettings]", "Model\\ResolutionWidth=480", "Model\\ResolutionHeight=800");
        WEMXHMXManager tall = manager();
        assertFalse(tall.checkOrientation("Tall.hmx"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, tall.mOrientation);

        AppDriver.hmx(new File(mActivity.getFilesDir(), "weMXProject.hmx"), "[Project]", "hmxName=Wide.hmx",
                "[SystemSettings]", "Model\\ResolutionWidth=800", "Model\\ResolutionHeight=480");
        assertTrue(manager().checkOrientation("Wide.hmx"));
    }
}
