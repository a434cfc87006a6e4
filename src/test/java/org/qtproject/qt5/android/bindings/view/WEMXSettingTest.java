/*
 * Checks the settings list: row text and toggle states, which rows the licence preferences enable,
 * what the toggles write to preferences, and what the manual and debug consume rows do. The rows()
 * and enabled() helpers flatten the list into strings, so a whole layout is compared in one
 * assertion.
 */
package org.qtproject.qt5.android.bindings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt5.android.bindings.AppDriver.dialogText;
import static org.qtproject.qt5.android.bindings.AppDriver.row;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.vending.billing.IInAppBillingService;
import com.ixmevex.wemxplayer.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.AppDriver;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class WEMXSettingTest {
    private QtActivity mActivity;
    private WEMXPreferences mPref = new WEMXPreferences(RuntimeEnvironment.getApplication());

    /** Starts the app unlicensed and opens the settings. */
    private void openSettings() {
        mActivity = AppDriver.start();
        mActivity.onSelect(WEMXSetting.TYPE_SETTING);
    }

    private ListView list() {
        return AppDriver.list(mActivity, R.id.hmx_setting_main_view);
    }

    private String rows() {
        return AppDriver.rows(list(), R.id.hmx_setting_item_text, R.id.hmx_setting_item_toggleButton);
    }

    /**
     * One character per adapter position, 1 if enabled and 0 if not; for example, 11100011 covers
     * eight rows.
     */
    private String enabled() {
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < list().getAdapter().getCount(); i++)
            enabled.append(list().getAdapter().isEnabled(i) ? "1" : "0");
        return enabled.toString();
    }

    @Test
    public void rowsFollowLoadItemsAreEnabledByTheLicenceRulesAndReplaceToggles() {
        // With limit 5 and usage 1, register (row 2) is enabled, but initialize (row 3) and the
        // toggle rows 4 and 5 are not.
        mPref.savePreferences("limit", "5");
        mPref.savePreferences("usage", "1");
        openSettings();
        assertEquals("HMI-SCADA manual\nBuy licence\nRegister this device\nInitialize (clear registered devices)\n"
                + "Show notifications / ON\nHide projects that are not installed / OFF\n"
                + "Always replace a project that is opened again / OFF\nInformation\n", rows());
        assertEquals("11100011", enabled());

        // Tapping the toggle of row 6 stores 2 for always_replace_hmx and leaves it checked;
        // tapping the row itself stores 1.
        row(list(), 6).findViewById(R.id.hmx_setting_item_toggleButton).performClick();
        assertEquals(2, mPref.getLong("always_replace_hmx"));
        assertTrue(((ToggleButton) row(list(), 6).findViewById(R.id.hmx_setting_item_toggleButton)).isChecked());
        row(list(), 6).performClick();
        assertEquals(1, mPref.getLong("always_replace_hmx"));

        mPref.savePreferences("limit", "0");
        // onChanged rereads the preferences, so limit 0 now disables register as well.
        mActivity.onChanged();
        assertEquals("11000011", enabled());
        // Passing row 3's disabled view as the convertView for position 0 checks that a reused row
        // gets the popup_text colour back.
        TextView recycled = list().getAdapter().getView(0, row(list(), 3), list()).findViewById(R.id.hmx_setting_item_text);
        assertEquals(mActivity.getColor(R.color.popup_text), recycled.getCurrentTextColor());
    }

    @Test
    public void manualRowOpensTheManualPage() {
        openSettings();
        row(list(), 0).performClick();
        Intent intent = Shadows.shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(WEMXSetting.MANUAL_EN, intent.getDataString());
    }

    @Test
    public void consumePlcLicenceRowComesWithTheDebugFileAndConsumesThePurchase() throws Exception {
        openSettings();
        assertFalse(rows().contains("Consume"));

        // The _debug_ file under external storage's wemx folder, together with an owned
        // plc_tester_pro purchase, adds a ninth row.
        new File(WEMXViewUtil.checkExternalStorage() + "/wemx/_debug_").createNewFile();
        IInAppBillingService.Stub.addPurchase(
                "{\"productId\":\"plc_tester_pro\",\"purchaseState\":\"0\",\"purchaseToken\":\"t1\"}");
        openSettings();
        assertTrue(rows().endsWith("Information\nConsume PLC licence\n"));
        // The billing service is bound from a background thread; the row answers once it is connected.
        AppDriver.idleUntil(() -> {
            // The click is repeated on each poll until a dialog appears.
            row(list(), 8).performClick();
            return dialogText() != null;
        });
        assertEquals("The player restarts now.", dialogText());
        AppDriver.clickDialog(R.id.btn_center);
        // Confirming the restart finishes the activity.
        assertTrue(mActivity.isFinishing());

        // Once the purchase has been consumed, a second tap opens no dialog.
        row(list(), 8).performClick();
        assertEquals(null, AppDriver.dialog());
    }
}
