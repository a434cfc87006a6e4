/* Stand-in for the device vendor's android.app.smdt.SmdtManager (GPIO control), which only that
 * device's system image has: it keeps each GPIO's value and answers success. */
package android.app.smdt;

import java.util.HashMap;

public class SmdtManager {
    private static final HashMap<Integer, Integer> sGpioValues = new HashMap<Integer, Integer>();

    public static int setGpioValue(int io, int value) {
        sGpioValues.put(io, value);
        return 0;
    }
}
