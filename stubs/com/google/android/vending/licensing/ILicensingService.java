/* Stand-in for the Google Play licensing service (com.android.vending), which is not here. Whatever
 * binder a bind hands over, the service it stands for refuses every check: NOT_LICENSED, unsigned. */
package com.google.android.vending.licensing;

import android.os.IBinder;

public interface ILicensingService {
    void checkLicense(long nonce, String packageName, ILicenseResultListener listener);

    class Stub {
        public static ILicensingService asInterface(IBinder binder) {
            return new ILicensingService() {
                @Override
                public void checkLicense(long nonce, String packageName, ILicenseResultListener listener) {
                    listener.verifyLicense(Policy.NOT_LICENSED, null, null);
                }
            };
        }
    }
}
