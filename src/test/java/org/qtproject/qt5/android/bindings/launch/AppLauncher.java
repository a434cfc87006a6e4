/*
 * Keeps one device alive across separate runs. It copies target/device/data and
 * target/device/storage into the app's data directory and external storage before building the
 * activity. After the run it replaces target/device with the state the app left there. Between
 * those steps the activity is started, recreated in portrait if the project asks for it, and
 * inspected by print and printDialog. A dialog button may be pressed, then the runtime is tapped
 * and the decor view is drawn to a PNG.
 */
package org.qtproject.qt5.android.bindings.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmevex.server.WEMXServerStandIn;
import com.ixmevex.wemxplayer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.QtActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a start: launches QtActivity as the system would (with -Dhmx=FILE, as the
 * viewer of that .hmx) on a device with mounted storage, with the vendor server's stand-in on
 * loopback. It prints what the screen
 * shows, presses the dialog's button named by -Dpress=TEXT if a dialog is up, taps the Qt runtime as
 * a user opening the menu, prints again and writes target/screen.png. The device's app data and
 * storage are kept in target/device between starts (mvn clean gives a new device).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppLauncher {
    /**
     * Relative to the working directory. Its data and storage folders mirror the app data
     * directory and external storage.
     */
    private static final File DEVICE = new File("target/device");

    @Test
    public void start() throws Exception {
        // Set before setup(), which runs the activity's start-up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WEMXServerStandIn server = new WEMXServerStandIn();
        System.setProperty("wemx.server", server.url());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // An empty default means a plain MAIN launch with no file.
        String hmx = System.getProperty("hmx", "");
        if (!hmx.isEmpty())
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(hmx).getAbsoluteFile()));
        File data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        File storage = Environment.getExternalStorageDirectory();
        // Restored before the activity is built so its start-up sees the saved state. copy merges
        // over what the fresh sandbox already holds.
        copy(new File(DEVICE, "data"), data);
        copy(new File(DEVICE, "storage"), storage);
        ActivityController<QtActivity> controller = Robolectric.buildActivity(QtActivity.class, intent).setup();
        // Only portrait leads to a recreate, because the launch qualifiers are already landscape.
        if (controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // The system turns the screen as the project asks and starts the activity again.
            RuntimeEnvironment.setQualifiers("w480dp-h800dp-port");
            controller.recreate();
        }
        QtActivity activity = controller.get();
        idle();
        System.out.println("== started, " + (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape"));
        print(activity.getWindow().getDecorView());
        Dialog dialog = printDialog();
        if (dialog != null) {
            // If -Dpress is unset, getProperty gives null, equals(null) is false, and no button is
            // pressed.
            for (int id : new int[] { R.id.btn_left, R.id.btn_center, R.id.btn_right }) {
                TextView button = dialog.findViewById(id);
                if (button != null && button.getText().toString().equals(System.getProperty("press"))) {
                    System.out.println("== pressed " + button.getText());
                    button.performClick();
                    idle();
                }
            }
        }

        // The first child of the content frame's first child is the runtime view, the same one
        // AppDriver.runtime picks.
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Only an ACTION_DOWN at (0,0) is sent, with no matching ACTION_UP.
        frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        System.out.println("== after a tap on the runtime");
        print(activity.getWindow().getDecorView());
        printDialog();

        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        FileOutputStream png = new FileOutputStream("target/screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
        System.out.println("== wrote target/screen.png");
        // The looper is run after stopping the server so that queued main-looper work finishes
        // before the state is saved.
        server.stop();
        idle();
        // The saved device is deleted before copying back, so files the app removed this run don't
        // return next start.
        QtActivity.DeleteDir(DEVICE.getPath());
        copy(data, new File(DEVICE, "data"));
        copy(storage, new File(DEVICE, "storage"));
    }

    /**
     * Copies recursively: directories are merged and files replaced. A missing source copies
     * nothing, so a first run without target/device starts from the empty sandbox.
     */
    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles())
                copy(child, new File(to, child.getName()));
        } else if (from.exists()) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static Dialog printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        System.out.println("== dialog");
        print(dialog.getWindow().getDecorView());
        return dialog;
    }

    /**
     * Each of the 20 rounds runs what is queued on the main looper, then sleeps 50 ms. Work posted
     * from background threads between rounds is picked up by a later round.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
    }

    /**
     * A view that isn't VISIBLE is skipped with all its children. Non-empty text is printed with
     * line breaks shown as " | ", depth first in child order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " | "));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
