/*
 * Reacts to media mount and unmount broadcasts whose data path contains "usb". On mount it stores
 * the path under the usb_storage_path preference, and on unmount it stores an empty string. In
 * both cases it sends the matching WEMXIntent action through LocalBroadcastManager so that in-app
 * listeners learn of the change. Intents without data or without a path are ignored.
 */
package com.ixmevex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.File;

import org.qtproject.qt5.android.bindings.data.WEMXPreferences;

public class MountReceiver extends BroadcastReceiver {
    private static final String TAG = "MountReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = null;
        String path = null;
        Log.d(TAG, TAG + ": " + intent.toString());

        if (intent.getData() == null) {
            return;
        }

        path = intent.getData().getPath();

        if (path == null) {
            return;
        }

        Log.d(TAG, "path: " + path);
        if (path.contains("usb")) {
            File usbFile = new File(path);
            // A read-only mount is only logged, and the path is still saved and announced.
            if (usbFile.canWrite() == false) {
                Log.d(TAG, TAG + ": can't write!!!");
            }

            // The two action checks are independent, and any other action with a usb path leaves
            // the preferences untouched.
            if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                Log.d(TAG, TAG + ": ACTION_USB_STORAGE_MOUNTED");
                WEMXPreferences pref = new WEMXPreferences(context);
                pref.savePreferences("usb_storage_path", path);
                action = WEMXIntent.ACTION_USB_STORAGE_MOUNTED;
                Intent localIntent = new Intent(action);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                Log.d(TAG, TAG + ": ACTION_USB_STORAGE_UNMOUNTED");
                WEMXPreferences pref = new WEMXPreferences(context);
                // Storing an empty string replaces the saved mount path rather than removing the
                // key.
                pref.savePreferences("usb_storage_path", "");
                action = WEMXIntent.ACTION_USB_STORAGE_UNMOUNTED;
                Intent localIntent = new Intent(action);
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
            }
        } else {
            Log.d(TAG, TAG + ": not found!!!");
        }
    }
}
