/*
 * Tests the app's USB mount handling by delivering system media broadcasts to the manifest's
 * receivers. Each test then checks two results: the usb_storage_path preference, and the app's own
 * local broadcasts. A receiver registered before each test records those broadcasts in order.
 */
package com.ixmevex.receiver;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.AppDriver;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MountReceiverTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final WEMXPreferences mPref = new WEMXPreferences(mContext);
    private final List<String> mReceived = new ArrayList<String>();

    @Before
    public void listen() {
        // Both the mounted and unmounted actions are caught, so mReceived holds every local
        // broadcast in arrival order.
        IntentFilter filter = new IntentFilter(WEMXIntent.ACTION_USB_STORAGE_MOUNTED);
        filter.addAction(WEMXIntent.ACTION_USB_STORAGE_UNMOUNTED);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mReceived.add(intent.getAction());
            }
        }, filter);
    }

    /**
     * Delivers a system broadcast to the receivers the manifest registers for it, as the system
     * does (the test host drops the manifest's data scheme from its own registration).
     */
    private void system(String action, String uri) throws Exception {
        Intent intent = new Intent(action, Uri.parse(uri));
        // Each matching receiver class is created through its no-argument constructor and called
        // directly with the intent.
        for (ResolveInfo receiver : mContext.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(mContext, intent);
        AppDriver.idle();
    }

    @Test
    public void usbMountAndUnmountReachTheAppAndThePreference() throws Exception {
        system(Intent.ACTION_MEDIA_MOUNTED, "file:///mnt/usb_storage");
        assertEquals("/mnt/usb_storage", mPref.getString("usb_storage_path"));
        system(Intent.ACTION_MEDIA_UNMOUNTED, "file:///mnt/usb_storage");
        assertEquals("", mPref.getString("usb_storage_path"));
        assertEquals("[" + WEMXIntent.ACTION_USB_STORAGE_MOUNTED + ", " + WEMXIntent.ACTION_USB_STORAGE_UNMOUNTED + "]",
                mReceived.toString());
    }

    @Test
    public void otherStorageAndBroadcastsWithoutDataAreLeftAlone() throws Exception {
        // Other storage (/storage/sdcard1) and a mount intent with no data both leave the
        // preference at "" and send no local broadcast.
        system(Intent.ACTION_MEDIA_MOUNTED, "file:///storage/sdcard1");
        new MountReceiver().onReceive(mContext, new Intent(Intent.ACTION_MEDIA_MOUNTED));
        AppDriver.idle();
        assertEquals("", mPref.getString("usb_storage_path"));
        assertEquals(0, mReceived.size());
    }
}
