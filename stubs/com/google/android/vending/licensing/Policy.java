/* Stand-in for the Google Play Licensing Library's Policy: turns the licensing service's answer
 * into allowed or not. */
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0;
    int NOT_LICENSED = 1;
    int RETRY = 2;

    void processServerResponse(int response);

    boolean allowAccess();
}
