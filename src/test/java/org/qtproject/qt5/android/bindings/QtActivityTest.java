/*
 * Starts QtActivity through AppDriver on a landscape device and checks its start-up. On a first
 * start it installs the bundled project and records it in WEMXPreferences. A .hmx opened by a VIEW
 * intent is run with its orientation, installed to external storage and, on later opens, replaced
 * only after a confirming dialog. The tests also move between the three overlays a runtime touch
 * opens and restart through onSelect. A separate test measures the hmx_main layout to pin how its
 * root sizes and centres its child.
 */
package org.qtproject.qt5.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt5.android.bindings.AppDriver.clickDialog;
import static org.qtproject.qt5.android.bindings.AppDriver.dialogText;
import static org.qtproject.qt5.android.bindings.AppDriver.list;
import static org.qtproject.qt5.android.bindings.AppDriver.row;
import static org.qtproject.qt5.android.bindings.AppDriver.runtime;
import static org.qtproject.qt5.android.bindings.AppDriver.text;
import static org.qtproject.qt5.android.bindings.AppDriver.touch;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevex.wemxplayer.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.qtproject.qt5.android.bindings.view.WEMXSetting;
import org.qtproject.qt5.android.bindings.view.WEMXViewUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class QtActivityTest {

    @Test
    public void firstStartInstallsTheBundledProjectAndShowsItsName() throws Exception {
        QtActivity activity = AppDriver.start();

        // The install folder is named by the first entry of hmx_md5_list. The same string is the
        // value of last_hmx and the key of the stored install time.
        String md5 = activity.getResources().getStringArray(R.array.hmx_md5_list)[0];
        File project = new File(activity.getFilesDir(), "wemx/" + md5);
        assertTrue(new File(project, "AromaHMI.ini").exists());
        assertEquals("100", WEMXViewUtil.getStringFromFile(project + "/dummy"));
        WEMXPreferences pref = new WEMXPreferences(activity);
        assertEquals(md5, pref.getString("last_hmx"));
        assertEquals("true", pref.getString("preload_app"));
        assertEquals("Demo", pref.getString("hmx_zip_name"));
        // A positive long under the md5 key shows that the install was recorded.
        assertTrue(pref.getLong(md5) > 0);
        // -1 is SCREEN_ORIENTATION_UNSPECIFIED: the activity asks for no orientation on a plain
        // start.
        assertEquals(-1, activity.getRequestedOrientation());

        // A touch on the runtime view shows the main overlay, and its first row names the running
        // project.
        touch(runtime(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hmx_main_view).getVisibility());
        assertEquals("Demo", text(row(list(activity, R.id.hmx_main_view), 0), R.id.hmx_main_item_text));
    }

    @Test
    public void openingAHmxRunsItAndAsksForItsOrientation() throws Exception {
        File hmx = AppDriver.hmx(new File(RuntimeEnvironment.getApplication().getCacheDir(), "line.hmx"),
                "[Project]", "hmxName=Line 7.hmx", "orientation=Portrait");

        QtActivity activity = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(hmx)));

        WEMXPreferences pref = new WEMXPreferences(activity);
        // last_hmx is the md5 of the name without ".hmx". preload_app is "false" here, against
        // "true" for the bundled project on a plain start.
        assertEquals(WEMXViewUtil.makeMd5("Line 7"), pref.getString("last_hmx"));
        assertEquals("false", pref.getString("preload_app"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // The opened file leaves exactly one entry under files/temp.
        assertEquals(1, new File(activity.getFilesDir(), "temp").list().length);
        assertTrue(((TextView) runtime(activity)).getText().toString().contains("Line 7"));
    }

    @Test
    public void openingAHmxInstallsItForLaterStartsAndAsksBeforeReplacingIt() throws Exception {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(AppDriver.hmx(
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "boiler.hmx"), "[Project]", "hmxName=Boiler.hmx")));
        // Opening must never leave a copy of the file under this name in app storage.
        File copied = new File(RuntimeEnvironment.getApplication().getFilesDir(), "weMXProject.hmx");
        AppDriver.start(open);
        // The project is installed on external storage under wemx/, named by the md5 of its name
        // without extension.
        File screen = new File(WEMXViewUtil.checkExternalStorage(), "wemx/" + WEMXViewUtil.makeMd5("Boiler") + "/screen.dat");
        assertTrue(screen.exists());
        assertFalse(copied.exists());

        // A plain start afterwards runs the installed project rather than the bundled one. It also
        // lists the project; the button id 0 matches no view, so rows() gives names only.
        QtActivity activity = AppDriver.start();
        assertTrue(((TextView) runtime(activity)).getText().toString().contains("Boiler.hmx"));
        activity.onSelect(WEMXSetting.TYPE_HMX_LIST);
        assertTrue(AppDriver.rows(list(activity, R.id.hmx_list_main_view), R.id.hmx_list_item_text, 0).contains("Boiler\n"));

        WEMXPreferences pref = new WEMXPreferences(activity);
        // Each reopen finds the project installed and asks replace_info. The screen file is
        // deleted first so that a reinstall shows. Right declines and leaves the file missing,
        // while center and left reinstall it. Left, pressed last, stores 2 in always_replace_hmx,
        // after which the next open asks nothing and reinstalls at once.
        for (int button : new int[] { R.id.btn_right, R.id.btn_center, R.id.btn_left }) {
            screen.delete();
            AppDriver.start(open);
            assertEquals(activity.getString(R.string.replace_info), dialogText());
            clickDialog(button);
            assertEquals(button != R.id.btn_right, screen.exists());
            assertFalse(copied.exists());
        }
        assertEquals(2, pref.getLong("always_replace_hmx"));
        screen.delete();
        AppDriver.start(open);
        assertNull(dialogText());
        assertTrue(screen.exists());
    }

    /**
     * The first main row opens the project list and its button opens settings, each hiding main.
     * Touching either overlay returns to main, and touching main hides every overlay.
     */
    @Test
    public void onSelectShowsOneOverlayAtATimeAndRestarts() throws Exception {
        QtActivity activity = AppDriver.start();
        View main = activity.findViewById(R.id.hmx_main_view);
        View projects = activity.findViewById(R.id.hmx_list_main_view);
        View settings = activity.findViewById(R.id.hmx_setting_main_view);

        touch(runtime(activity));
        touch(row(list(activity, R.id.hmx_main_view), 0));
        assertEquals(View.VISIBLE, projects.getVisibility());
        assertEquals(View.GONE, main.getVisibility());

        touch(projects);
        assertEquals(View.VISIBLE, main.getVisibility());
        row(list(activity, R.id.hmx_main_view), 0).findViewById(R.id.hmx_main_item_button).performClick();
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals(View.GONE, main.getVisibility());

        touch(settings);
        touch(main);
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.GONE, settings.getVisibility());

        // onSelect(10) finishes the activity and starts a new QtActivity.
        activity.onSelect(10);
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(QtActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * The child takes 60% of the longer side and is centred on it, filling the shorter side. For
     * 1000x2000 the height is 1200 and the top is (2000-1200)/2 = 400. For 2000x1000 the width is
     * 1200, the left is 400 and the top is 0.
     */
    @Test
    public void dualWeightedLayoutCentresItsChildAtTheWeightedShare() {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.hmx_main, null);
        View child = layout.getChildAt(0);

        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 2000);
        assertEquals(1000, child.getWidth());
        assertEquals(1200, child.getHeight());
        assertEquals(400, child.getTop());

        layout.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 2000, 1000);
        assertEquals(1200, child.getWidth());
        assertEquals(1000, child.getHeight());
        assertEquals(400, child.getLeft());
        assertEquals(0, child.getTop());
    }
}
