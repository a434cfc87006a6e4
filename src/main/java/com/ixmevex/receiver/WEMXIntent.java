/*
 * Action names that MountReceiver broadcasts locally when USB storage is mounted or unmounted.
 */
package com.ixmevex.receiver;

public class WEMXIntent {
    public static final String ACTION_USB_STORAGE_MOUNTED = "com.ixmevex.intent.action.USB_STORAGE_MOUNTED";
    public static final String ACTION_USB_STORAGE_UNMOUNTED = "com.ixmevex.intent.action.USB_STORAGE_UNMOUNTED";
}
