/* Stand-in for the Google Play Licensing Library's LicenseCheckerCallback (the library is not on
 * Maven Central): how a licence check reports its answer. */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
