/*
 * Robolectric tests of WEMXDialog. One checks which buttons and split lines each constructor
 * shows. The other checks that addresses in the message become links whose taps reach the dialog's
 * listener.
 */
package com.ixmevex.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixmevex.view.TextLinkClickListener;
import com.ixmevex.wemxplayer.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WEMXDialogTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View.OnClickListener mNothing = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Encodes visibility left to right as a string; for example, "00111" means the left button and
     * first split line are hidden and the rest shown.
     */
    private String shown(WEMXDialog dialog) {
        dialog.show();
        StringBuilder shown = new StringBuilder();
        for (int id : new int[] { R.id.btn_left, R.id.split_line_1, R.id.btn_center, R.id.split_line_2, R.id.btn_right })
            shown.append(dialog.findViewById(id).getVisibility() == View.VISIBLE ? "1" : "0");
        return shown.toString();
    }

    @Test
    public void aNullListenerHidesItsButtonAndSplitLine() {
        // One listener shows only the center button, two add the second split line and the right
        // button, and three show all five views.
        assertEquals("00100", shown(new WEMXDialog(mActivity, "t", "one button", mNothing)));
        assertEquals("00111", shown(new WEMXDialog(mActivity, "t", "two buttons", mNothing, mNothing)));
        assertEquals("11111", shown(new WEMXDialog(mActivity, "three buttons", mNothing, mNothing, mNothing)));
    }

    @Test
    public void mailAndWebAddressesAreLinksThatReachTheListener() {
        WEMXDialog dialog = new WEMXDialog(mActivity, "t", "Mail support@example.com or see www.example.com.", mNothing);
        final List<String> clicked = new ArrayList<String>();
        dialog.setOnTextLinkClickListener(new TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View textView, String clickedString) {
                clicked.add(clickedString);
            }
        });
        dialog.show();

        TextView content = dialog.getTextView();
        Spanned text = (Spanned) content.getText();
        // Each span is clicked directly and adds its address to clicked, in the order the spans
        // are returned.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class))
            link.onClick(content);
        // Two entries, not three, show that the domain inside the mail address got no second link,
        // and the trailing full stop is left out of the web address.
        assertEquals("[support@example.com, www.example.com]", clicked.toString());
    }
}
