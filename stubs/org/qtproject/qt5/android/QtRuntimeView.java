/* Stand-in for the Qt runtime (a native engine, not in this repository) that plays the HMX project.
 * It only shows which project it was handed; a touch on it asks for the main overlay, as the
 * runtime's own call would. */
package org.qtproject.qt5.android;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.qtproject.qt5.android.bindings.view.WEMXEventListener;
import org.qtproject.qt5.android.bindings.view.WEMXSetting;
import org.qtproject.qt5.android.bindings.view.WEMXViewUtil;

public class QtRuntimeView extends TextView {
    public QtRuntimeView(Context context, String hmxName, boolean unlicensed, final WEMXEventListener listener) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("Qt runtime stand-in\nrunning: " + WEMXViewUtil.getUnicode(hmxName) + (unlicensed ? "\n(unlicensed)" : ""));
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    listener.onSelect(WEMXSetting.TYPE_PREVIOUS);
                return true;
            }
        });
    }
}
