/* Stand-in for the Google Play Licensing Library's AESObfuscator, which would hide the policy's
 * stored values; the stand-in policy stores none, so it only takes its arguments. */
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
