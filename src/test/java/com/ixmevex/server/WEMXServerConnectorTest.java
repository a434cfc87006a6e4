/*
 * Checks that each WEMXServerConnector call sends its expected request to the local server run by
 * the mServer rule, and that each callback-style call reports back exactly once through mCallback.
 * The callback calls are asynchronous, so each test pumps the main looper with AppDriver.idleUntil
 * until the expected number of results has arrived. It then compares the collected results and the
 * server's recorded request paths, both in call order.
 */
package com.ixmevex.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.AppDriver;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WEMXServerConnectorTest {
    /**
     * Sets the wemx.server system property for each test so the connector addresses this server,
     * and exposes the paths the server recorded.
     */
    @Rule
    public AppDriver.StandInServer mServer = new AppDriver.StandInServer();
    /**
     * Copy-on-write, so that appends from whichever thread runs the callback don't conflict with
     * size() polled by the test thread inside idleUntil.
     */
    private final List<String> mResults = new CopyOnWriteArrayList<String>();
    private final WEMXServerCallback mCallback = new WEMXServerCallback() {
        @Override
        public void onResult(String result) {
            mResults.add(result);
        }
    };

    @Test
    public void everyCallSendsItsRequestAndHandsBackTheAnswer() throws Exception {
        WEMXServerConnector connector = WEMXServerConnector.getInstance();
        JSONObject purchase = new JSONObject("{\"productId\":\"item_license_1\"}");

        // These two return their answer directly, with no callback. The space in "u 1" goes out
        // form-encoded as '+', as the expected paths show.
        assertEquals("INVALID", connector.limitCheck("u 1", "d"));
        assertEquals("INVALID", connector.getUserInfo("u 1"));
        connector.registerDevice("u", "d", mCallback);
        connector.unregisterDevice("u", "d", mCallback);
        connector.updateUser("u", -3, mCallback);
        // A null deviceId is sent as an empty value, "deviceId=".
        connector.getPayload("u", null, mCallback);
        connector.verifyPayload("u", "d", "p", mCallback);
        connector.clearDevices("u", mCallback);
        connector.sendInfomation("Line", 5, "d", mCallback);
        // A null appVersion is sent as No_Def.
        connector.sendRunningInfomation("Line", "d", "ko", 1, 2, null, mCallback);
        connector.sendHMXBuyInfo("u", "d", "plc_tester_pro", mCallback);
        // sethmxtime and gethmxtime leave deviceId out of the query even though it is passed.
        connector.sendSetHMXTime("u", "d", "plc_tester_pro", "9", mCallback);
        connector.sendGetHMXTime("u", "d", "plc_tester_pro", mCallback);
        // The purchase JSON does not appear in the query. These three send only userId and
        // deviceId, and their callbacks get the server's INVALID verbatim.
        connector.sendReadyLicenseBuy("u", "d", purchase, mCallback);
        connector.sendDoneLicenseBuy("u", "d", purchase, mCallback);
        connector.sendHMXBuy("u", "d", purchase, mCallback);
        // 14 callback calls were made above. The assertion below also expects their results in the
        // same order as the calls.
        AppDriver.idleUntil(() -> mResults.size() == 14);

        // A refusal reaches a plain request's callback as "", a JSON request's as the server said it.
        assertEquals("[, , , , , , , , , , , INVALID, INVALID, INVALID]", mResults.toString());
        assertEquals("[/limitchecker?userId=u+1&deviceId=d, /getuserinfo?userId=u+1, "
                + "/registerdevice?userId=u&deviceId=d, /unregisterdevice?userId=u&deviceId=d, "
                + "/updateuser?userId=u&addLimit=-3, /getpayload?userId=u&deviceId=, "
                + "/verifypayload?userId=u&deviceId=d&payload=p, /cleardevices?userId=u, "
                + "/addrunningtime?hmxName=Line&utcTime=5&deviceId=d, "
                + "/regrunninginfo?hmxName=Line&deviceId=d&locale=ko&startUtcTime=1&stopUtcTime=2&appVersion=No_Def, "
                + "/hmxbuyinfo?userId=u&deviceId=d&productId=plc_tester_pro, "
                + "/sethmxtime?userId=u&productId=plc_tester_pro&time_t=9, "
                + "/gethmxtime?userId=u&productId=plc_tester_pro, /readylicensebuy?userId=u&deviceId=d, "
                + "/donelicensebuy?userId=u&deviceId=d, /hmxbuy?userId=u&deviceId=d]", mServer.requests().toString());
    }

    /**
     * Each call before the last has one argument the connector refuses: an empty payload, a null
     * user, zero time, a null locale, a null callback, a null device or a null time. The valid
     * registerDevice at the end gives one result to wait for, and by then only its request may
     * have reached the server.
     */
    @Test
    public void rejectedArgumentsSendNothing() throws Exception {
        WEMXServerConnector connector = WEMXServerConnector.getInstance();
        connector.verifyPayload("u", "d", "", mCallback);
        connector.clearDevices(null, mCallback);
        // Zero utcTime is refused, while 5 in the other test is sent.
        connector.sendInfomation("Line", 0, "d", mCallback);
        connector.sendRunningInfomation("Line", "d", null, 1, 2, "1", mCallback);
        connector.sendReadyLicenseBuy("u", "d", new JSONObject(), null);
        connector.sendHMXBuyInfo("u", null, "plc_tester_pro", mCallback);
        connector.sendSetHMXTime("u", "d", "plc_tester_pro", null, mCallback);
        connector.sendGetHMXTime(null, "d", "plc_tester_pro", mCallback);
        connector.registerDevice("u", "d", mCallback);
        AppDriver.idleUntil(() -> mResults.size() == 1);

        assertEquals("[/registerdevice?userId=u&deviceId=d]", mServer.requests().toString());
        // A refused plain request reaches the callback as an empty string.
        assertTrue(mResults.get(0).isEmpty());
    }
}
