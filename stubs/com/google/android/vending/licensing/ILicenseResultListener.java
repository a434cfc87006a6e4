/* Stand-in for the Google Play licensing service's result callback interface. */
package com.google.android.vending.licensing;

public interface ILicenseResultListener {
    void verifyLicense(int responseCode, String signedData, String signature);
}
