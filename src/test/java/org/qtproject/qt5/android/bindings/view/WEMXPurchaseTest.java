/*
 * Drives the player's licence and purchase flows through its settings list and through
 * WEMXPurchase.onActivityResult, against a local HTTP server that refuses every request and
 * records its paths. Tests seed preferences such as limit, usage and clearCount, or a license.txt,
 * before start, because the activity reads them at launch. start then opens the settings so rows
 * can be tapped by position. Server answers come back off the main thread, so tests idle until the
 * expected dialog text shows.
 */
package org.qtproject.qt5.android.bindings.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.qtproject.qt5.android.bindings.AppDriver.clickDialog;
import static org.qtproject.qt5.android.bindings.AppDriver.dialogText;
import static org.qtproject.qt5.android.bindings.AppDriver.row;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevex.wemxplayer.R;

import java.io.File;

import org.junit.Rule;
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
public class WEMXPurchaseTest {
    @Rule
    public AppDriver.StandInServer mServer = new AppDriver.StandInServer();
    private QtActivity mActivity;
    private WEMXPreferences mPref = new WEMXPreferences(RuntimeEnvironment.getApplication());
    private File mLicense = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "files/license.txt");

    private void start(String license) {
        // A null license writes no file, leaving whatever is already there.
        if (license != null) {
            mLicense.getParentFile().mkdirs();
            WEMXViewUtil.writeFile(mLicense.getPath(), license);
        }
        mActivity = AppDriver.start();
        mActivity.onSelect(WEMXSetting.TYPE_SETTING);
    }

    private void tapSetting(int position) {
        ListView list = AppDriver.list(mActivity, R.id.hmx_setting_main_view);
        row(list, position).performClick();
        AppDriver.idle();
    }

    /**
     * dialogText() may be null while nothing is shown; the comparison is then false and polling
     * continues.
     */
    private void waitForDialog(final String text) throws Exception {
        AppDriver.idleUntil(() -> text.equals(dialogText()));
    }

    @Test
    public void playLicensingRefusalRemovesAnotherLicenceAndStartsUnlicensed() {
        // A licence file for another device is deleted when Play licensing refuses, and the
        // runtime view then carries the unlicensed label.
        start("another device");
        assertFalse(mLicense.exists());
        assertTrue(((TextView) AppDriver.runtime(mActivity)).getText().toString().contains("unlicensed"));
    }

    @Test
    public void registerAndInitializeShowTheFailDialogWhenTheServerRefuses() throws Exception {
        mPref.savePreferences("limit", "5");
        mPref.savePreferences("usage", "1");
        mPref.savePreferences("clearCount", "1");
        start(null);

        // Row 2 registers the device; the server's refusal shows receive_fail_msg and no licence
        // file is written.
        tapSetting(2);
        assertEquals("Register this device with your licence?", dialogText());
        clickDialog(R.id.btn_center);
        waitForDialog(mActivity.getString(R.string.receive_fail_msg));
        assertFalse(mLicense.exists());
        clickDialog(R.id.btn_center);

        // Row 3 clears the registered devices; its call is the second request, so index 1 holds
        // the cleardevices path.
        tapSetting(3);
        assertEquals("Clear every device registered with your licence?", dialogText());
        clickDialog(R.id.btn_center);
        waitForDialog(mActivity.getString(R.string.receive_fail_msg));
        assertTrue(mServer.requests().get(1).startsWith("/cleardevices?"));
    }

    @Test
    public void informationShowsUsageAndAContactLinkThatOpensAMailChooser() throws Exception {
        mPref.savePreferences("limit", "5");
        mPref.savePreferences("usage", "3");
        start(null);
        tapSetting(7);
        AppDriver.idleUntil(() -> dialogText() != null);
        // Usage 3 and limit 5 are rendered as 3/5; the user ID is empty here.
        assertTrue(dialogText().startsWith("Licences used: 3/5\n\nUser ID: \n\nDevice ID: "));

        TextView content = AppDriver.dialog().findViewById(R.id.txt_content);
        Spanned text = (Spanned) content.getText();
        // The contact address in the dialog text is a clickable span; clicking it starts a chooser
        // wrapping an ACTION_SEND intent addressed to it.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("support@example.com", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        Intent chooser = Shadows.shadowOf(mActivity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void buyingALicenceNeedsPlayServices() {
        start(null);
        // Row 1 buys a licence; without Play services only the matching message is shown.
        tapSetting(1);
        assertEquals(mActivity.getString(R.string.invalid_playstore_service_msg), dialogText());
    }

    @Test
    public void purchaseResultsShowTheirDialogs() throws Exception {
        start(null);
        // The activity fills all five constructor roles.
        WEMXPurchase purchase = new WEMXPurchase(mActivity, mActivity, mActivity, mActivity, mActivity);
        String purchaseError = mActivity.getString(R.string.purchase_error);

        // Request code 10111 with RESPONSE_CODE 0 and purchase data carrying a payload triggers
        // exactly one verifypayload call ending in payload=p1. The server's refusal then shows
        // purchase_error.
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"plc_tester_pro\",\"developerPayload\":\"p1\"}");
        assertTrue(purchase.onActivityResult(10111, Activity.RESULT_OK, paid));
        waitForDialog(purchaseError);
        assertEquals(1, mServer.requests().size());
        assertTrue(mServer.requests().get(0).startsWith("/verifypayload?") && mServer.requests().get(0).endsWith("&payload=p1"));
        clickDialog(R.id.btn_center);

        // Purchase data with no payload makes onActivityResult return false and show
        // purchase_error at once.
        Intent unsigned = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{}");
        assertFalse(purchase.onActivityResult(10111, Activity.RESULT_OK, unsigned));
        assertEquals(purchaseError, dialogText());
        clickDialog(R.id.btn_center);

        // RESPONSE_CODE 2 shows receive_fail_msg instead of purchase_error.
        purchase.onActivityResult(10111, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 2));
        assertEquals(mActivity.getString(R.string.receive_fail_msg), dialogText());
        clickDialog(R.id.btn_center);

        // Response 1 is the user cancelling, so no dialog appears; response 7 below still gets
        // purchase_error.
        purchase.onActivityResult(10111, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertNull(dialogText());

        purchase.onActivityResult(10111, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 7));
        assertEquals(purchaseError, dialogText());
        clickDialog(R.id.btn_center);

        // An unknown request code with null data also ends in purchase_error.
        purchase.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(purchaseError, dialogText());
    }
}
