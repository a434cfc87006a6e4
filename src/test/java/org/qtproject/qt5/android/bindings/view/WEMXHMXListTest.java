package org.qtproject.qt5.android.bindings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt5.android.bindings.AppDriver.clickDialog;
import static org.qtproject.qt5.android.bindings.AppDriver.dialogText;
import static org.qtproject.qt5.android.bindings.AppDriver.row;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevex.wemxplayer.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.AppDriver;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WEMXHMXListTest {
    private QtActivity mActivity;
    private WEMXPreferences mPref;
    private File mLine;

    /** First start with a project "Line 7" on storage; the project list is opened. */
    @Before
    public void openList() {
        mActivity = AppDriver.start();
        // Named like installed projects, by the md5 of the name without ".hmx".
        mLine = new File(WEMXViewUtil.checkExternalStorage() + "/wemx/" + WEMXViewUtil.makeMd5("Line 7"));
        mPref = new WEMXPreferences(mActivity);
        mLine.mkdirs();
        // Written before onSelect so the list includes this project.
        WEMXViewUtil.writeFile(mLine + "/AromaHMI.ini", "[Project]\nhmxName=Line 7.hmx\n");
        mActivity.onSelect(WEMXSetting.TYPE_HMX_LIST);
    }

    private ListView list() {
        return AppDriver.list(mActivity, R.id.hmx_list_main_view);
    }

    private String rows() {
        return AppDriver.rows(list(), R.id.hmx_list_item_text, R.id.hmx_list_item_button);
    }

    private void clickButton(int position) {
        // The adapter attaches the click listener to the row it makes, so clicking a freshly built
        // row's button reaches the list's handler.
        row(list(), position).findViewById(R.id.hmx_list_item_button).performClick();
        AppDriver.idle();
    }

    @Test
    public void listsBundledAndStorageProjectsAndHidesInstallRows() {
        assertEquals("Demo / Delete\nPLC_Tester / Install\nLine 7 / Delete\n", rows());
        assertFalse(row(list(), 0).findViewById(R.id.hmx_list_item_button).isEnabled());
        assertFalse(row(list(), 1).isEnabled());
        assertTrue(row(list(), 2).findViewById(R.id.hmx_list_item_button).isEnabled());
        // The disabled Install row's view, recycled for an enabled row, loses its grey.
        TextView recycled = list().getAdapter().getView(2, row(list(), 1), list()).findViewById(R.id.hmx_list_item_text);
        assertTrue(recycled.isEnabled());
        assertEquals(mActivity.getColor(R.color.hmx_list_title), recycled.getCurrentTextColor());

        // With hide_hmx_list saved as 2, reopening the list drops the row that is not installed.
        mPref.savePreferences("hide_hmx_list", 2L);
        mActivity.onSelect(WEMXSetting.TYPE_HMX_LIST);
        assertEquals("Demo / Delete\nLine 7 / Delete\n", rows());
    }

    @Test
    public void installingThePaidProjectTurnsItsRowToPurchase() {
        String md5 = WEMXViewUtil.makeMd5("PLC_Tester");
        // Installing puts it under files/wemx/<md5> and shows a dialog. Closing the dialog turns
        // its label to Purchase, and the install time is stored under the md5.
        clickButton(1);
        assertEquals("PLC_Tester is installed.", dialogText());
        assertTrue(new File(mActivity.getFilesDir(), "wemx/" + md5 + "/dummy").exists());

        clickDialog(R.id.btn_center);
        assertEquals("Demo / Delete\nPLC_Tester / Purchase\nLine 7 / Delete\n", rows());
        assertTrue(mPref.getLong(md5) > 0);

        // Purchase on this device ends in the Play-store-service message.
        clickButton(1);
        assertEquals(mActivity.getString(R.string.invalid_playstore_service_msg), dialogText());
    }

    @Test
    public void deletingAStorageProjectRemovesItsFolderAndRow() {
        // Confirming deletes the folder, removes the row and shows a toast.
        clickButton(2);
        assertEquals("Delete Line 7?", dialogText());
        clickDialog(R.id.btn_center);

        assertFalse(mLine.exists());
        assertEquals("Demo / Delete\nPLC_Tester / Install\n", rows());
        assertEquals("Line 7 is deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowSwitchesProjectAfterConfirming() {
        // Tapping the running project only informs the user.
        row(list(), 0).performClick();
        assertEquals("Demo is running now.", dialogText());
        clickDialog(R.id.btn_center);

        row(list(), 2).performClick();
        assertEquals("The player restarts to run Line 7. Continue?", dialogText());
        // The right button cancels, so nothing restarts.
        clickDialog(R.id.btn_right);
        assertNull(dialogText());
        assertFalse(mActivity.isFinishing());

        // The center button saves the folder name as last_hmx and "false" as preload_app, then
        // finishes and starts QtActivity. The list overlay stays visible on the finishing
        // activity.
        row(list(), 2).performClick();
        clickDialog(R.id.btn_center);
        assertEquals(mLine.getName(), mPref.getString("last_hmx"));
        assertEquals("false", mPref.getString("preload_app"));
        assertTrue(mActivity.isFinishing());
        assertEquals(QtActivity.class.getName(),
                Shadows.shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.hmx_list_main_view).getVisibility());
    }
}
