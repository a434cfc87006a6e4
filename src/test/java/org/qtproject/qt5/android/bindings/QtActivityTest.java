package org.qtproject.qt5.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmevex.wemxplayer.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QtActivityTest {

    @Test
    public void firstStartInstallsTheBundledProjectAndShowsItsName() {
        QtActivity activity = Robolectric.buildActivity(QtActivity.class).setup().get();

        String md5 = activity.getResources().getStringArray(R.array.hmx_md5_list)[0];
        assertTrue(new File(activity.getFilesDir(), "wemx/" + md5 + "/AromaHMI.ini").exists());
        assertEquals(md5, new WEMXPreferences(activity).getString("last_hmx"));
        ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View main = activity.findViewById(R.id.hmx_main_view);
        assertEquals(View.VISIBLE, main.getVisibility());
        ListView list = (ListView) main.findViewById(R.id.hmx_list_view);
        assertEquals("Demo", ((TextView) list.getChildAt(0).findViewById(R.id.hmx_main_item_text)).getText().toString());
    }
}
