/*
 * Tests the serial driver end to end over a socat pseudo-terminal pair: the driver opens one end
 * as its device while the test reads and writes the other. WEMXBltinDriverStub.getMethods picks
 * the driver from the device model. Its four methods are called by reflection at fixed indexes.
 */
package com.ixmevex.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class WEMXBltinDriverStubTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Process mSocat;
    private File mDevice;
    private File mPeer;

    /** A pair of linked pseudo-terminals: the driver opens one, the test plays the device on the other. */
    @Before
    public void serialPair() throws Exception {
        mDevice = new File(tmp.getRoot(), "ttyS1");
        mPeer = new File(tmp.getRoot(), "peer");
        // Needs socat on the test machine; both ends are raw with echo off, so bytes pass
        // unchanged.
        mSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + mDevice, "pty,raw,echo=0,link=" + mPeer).start();
        // Waits up to 100 × 50 ms (5 s) for both links, and the test goes on even if they never
        // appear.
        for (int i = 0; i < 100 && !(mDevice.exists() && mPeer.exists()); i++)
            Thread.sleep(50);
    }

    @After
    public void stop() {
        mSocat.destroy();
    }

    private static List<String> names(Method[] methods) {
        List<String> names = new ArrayList<String>();
        for (Method method : methods)
            names.add(method.getName());
        return names;
    }

    @Test
    public void siboDriverWritesAndReadsThroughTheReturnedMethods() throws Exception {
        ShadowBuild.setModel("SIBO-Q896S");
        Method[] methods = WEMXBltinDriverStub.getMethods();
        // Asserting the name order fixes the indexes used below: 0 connect, 1 disconnect, 2
        // readTimeout, 3 write.
        assertEquals("[connect, disconnect, readTimeout, write]", names(methods).toString());

        // connect is static, so it is invoked with a null target; the object it returns is passed
        // to the other methods.
        Object driver = methods[0].invoke(null, mDevice.getPath(), 9600, 0, 8, 1, 'N');
        assertEquals(5, methods[3].invoke(driver, "hello".getBytes(), 5));
        FileInputStream peerIn = new FileInputStream(mPeer);
        // Polls up to 100 × 20 ms (2 s) until the 5 written bytes reach the peer.
        for (int i = 0; i < 100 && peerIn.available() < 5; i++)
            Thread.sleep(20);
        byte[] sent = new byte[5];
        assertEquals(5, peerIn.read(sent));
        assertEquals("hello", new String(sent));

        FileOutputStream peerOut = new FileOutputStream(mPeer);
        peerOut.write("12345678".getBytes());
        byte[] buf = new byte[4096];
        assertEquals(8, methods[2].invoke(driver, buf, 8, 2000));
        assertEquals("12345678", new String(buf, 0, 8));

        peerOut.write("ab".getBytes());
        long start = System.currentTimeMillis();
        // Only 2 of the 4 requested bytes come, so readTimeout returns 2 only after its full 300
        // ms has passed, as the elapsed-time check shows.
        assertEquals(2, methods[2].invoke(driver, buf, 4, 300));
        assertTrue(System.currentTimeMillis() - start >= 300);

        // More than the caller's buffer holds stays for the next read.
        peerOut.write("12345678".getBytes());
        // The pause lets all 8 bytes arrive first, so both 4-byte reads find their data waiting
        // and nothing is lost between them.
        Thread.sleep(100);
        byte[] small = new byte[4];
        assertEquals(4, methods[2].invoke(driver, small, 4, 2000));
        assertEquals("1234", new String(small));
        assertEquals(4, methods[2].invoke(driver, small, 4, 2000));
        assertEquals("5678", new String(small));
        assertEquals(0, methods[1].invoke(driver));

        // A device path that does not exist makes connect return null rather than throw.
        assertNull(methods[0].invoke(null, new File(tmp.getRoot(), "ttyMissing").getPath(), 9600, 0, 8, 1, 'N'));
    }

    @Test
    public void theModelNameChoosesTheDriver() {
        // A model name that differs from SIBO-Q896S still selects the SIBO_Q896S driver, while an
        // unrelated model gives null.
        ShadowBuild.setModel("SIBI-Q896S");
        assertEquals("com.ixmevex.bltindriver.SIBO_Q896S.WEMXBltinDriver",
                WEMXBltinDriverStub.getMethods()[0].getDeclaringClass().getName());
        ShadowBuild.setModel("Pixel 8");
        assertNull(WEMXBltinDriverStub.getMethods());
    }
}
