package org.qtproject.qt5.android.bindings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevex.server.WEMXServerStandIn;
import com.ixmevex.wemxplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Drives the app in tests as a user would: starts it, touches views, reads rows and dialogs. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the app on a device whose external storage is mounted. */
    public static QtActivity start(Intent intent) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        QtActivity activity = Robolectric.buildActivity(QtActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    public static QtActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Runs the main looper until the condition holds (background requests may take a moment). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = SystemClock.uptimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        } while (SystemClock.uptimeMillis() < end);
        throw new AssertionError("condition not reached");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
    }

    /** The Qt runtime stand-in: the first view of the activity's frame, under the overlays. */
    public static View runtime(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** The list of an overlay, by the overlay's root id (hmx_main_view, hmx_list_main_view, hmx_setting_main_view). */
    public static ListView list(Activity activity, int overlayId) {
        return activity.findViewById(overlayId).findViewById(R.id.hmx_list_view);
    }

    /** A row as the list's adapter makes it, with its listeners. */
    public static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The text of each row of a list, with its button's text after " / " where the row has one. */
    public static String rows(ListView list, int textId, int buttonId) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            rows.append(text(row, textId));
            View button = row.findViewById(buttonId);
            if (button instanceof TextView && button.getVisibility() == View.VISIBLE)
                rows.append(" / ").append(((TextView) button).getText());
            rows.append("\n");
        }
        return rows.toString();
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog on screen: a WEMXDialog's content or an AlertDialog's message. */
    public static String dialogText() {
        Dialog dialog = dialog();
        if (dialog == null)
            return null;
        if (dialog instanceof AlertDialog)
            return shadowOf((AlertDialog) dialog).getMessage().toString();
        return ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString();
    }

    public static void clickDialog(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    /** Runs the vendor server's stand-in for one test, with the player pointed at it. */
    public static class StandInServer extends ExternalResource {
        public WEMXServerStandIn server;

        @Override
        protected void before() throws IOException {
            server = new WEMXServerStandIn();
            System.setProperty("wemx.server", server.url());
        }

        @Override
        protected void after() {
            server.stop();
            System.clearProperty("wemx.server");
        }

        public List<String> requests() {
            return server.requests;
        }
    }

    /** Writes a .hmx: a zip holding an AromaHMI.ini with these lines. */
    public static File hmx(File file, String... iniLines) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("AromaHMI.ini"));
        zip.write(String.join("\n", iniLines).getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("screen.dat"));
        zip.write(1);
        zip.close();
        return file;
    }
}
