/* Stand-in for the Google Play Licensing Library's ServerManagedPolicy: allows access only after
 * the licensing service's last answer was LICENSED. It keeps that answer in memory only. */
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    private int mLastResponse = RETRY;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }

    @Override
    public void processServerResponse(int response) {
        mLastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return mLastResponse == LICENSED;
    }
}
