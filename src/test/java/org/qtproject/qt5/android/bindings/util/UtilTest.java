/*
 * Unit checks of WEMXViewUtil, HMXUncompress and IniFile against small files in a JUnit temporary
 * folder. They cover name decoding and hashing, little-endian byte reads, zip extraction limits
 * and INI lookups with defaults.
 */
package org.qtproject.qt5.android.bindings.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.qtproject.qt5.android.bindings.view.WEMXViewUtil;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void namesDecodeAndHashAsTheRuntimeExpects() {
        // 32 lowercase hex digits. makeMd5 also names the project folders in the other tests.
        assertEquals("f0258b6685684c113bad94d91b8fa02a", WEMXViewUtil.makeMd5("Demo"));
        // A \x escape followed by four hex digits, in either case, becomes one character. The rest
        // of the text stays as written.
        assertEquals("\ud55c\uae00 HMI", WEMXViewUtil.getUnicode("\\xd55c\\xAE00 HMI"));
        // "\x0041" takes exactly four digits, giving "A", and the following "bc" stays literal.
        assertEquals("Abc", WEMXViewUtil.convertHmxNametoString("\\x0041bc"));
        assertEquals("\ud55c", WEMXViewUtil.convertHmxNametoString("\\xD55C"));
        // With fewer than four hex digits after \x, the escape is left untouched.
        assertEquals("ab\\x00", WEMXViewUtil.convertHmxNametoString("ab\\x00"));
        assertEquals("Line 7", WEMXViewUtil.removeHMXExtention("Line 7.hmx"));
        // Only a lowercase ".hmx" is removed, and null passes through as null.
        assertEquals("Line.HMX", WEMXViewUtil.removeHMXExtention("Line.HMX"));
        assertNull(WEMXViewUtil.removeHMXExtention(null));
        // The first byte is the lowest: 0x50 | 0x4b<<8 | 0x03<<16 | 0x04<<24.
        assertEquals(0x04034b50, WEMXViewUtil.byteToInt(new byte[] { 0x50, 0x4b, 0x03, 0x04 }));
        // A path that does not exist still yields a time in yyyy-MM-dd HH:mm:ss shape.
        assertTrue(WEMXViewUtil.getTimeString("/missing").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void unzipSkipsEntriesOutsideTheTargetAndIniOnlyTakesTheIni() throws Exception {
        File zip = tmp.newFile("p.hmx");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // Each entry holds its own name as content, so a file's text shows which entry it came
        // from. The set covers a directory entry, a file under it, a file whose folder has no
        // entry, and a "../" entry.
        for (String name : new String[] { "AromaHMI.ini", "pages/", "pages/a.dat", "img/b.dat", "../evil.dat" }) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
        }
        out.close();
        File full = new File(tmp.getRoot(), "full");
        new HMXUncompress(zip.getPath(), full + "/").unzipFull();
        assertEquals("pages/a.dat", WEMXViewUtil.getStringFromFile(full + "/pages/a.dat"));
        assertTrue(new File(full, "AromaHMI.ini").exists());
        assertEquals("img/b.dat", WEMXViewUtil.getStringFromFile(full + "/img/b.dat"));
        // "../evil.dat" would land in the temp root beside "full"; the assertion checks that it
        // was not written there.
        assertFalse(new File(tmp.getRoot(), "evil.dat").exists());

        File ini = new File(tmp.getRoot(), "ini");
        // unzipINI writes only AromaHMI.ini, whatever else the archive holds.
        new HMXUncompress(zip.getPath(), ini + "/").unzipINI();
        assertEquals(1, ini.list().length);
        assertEquals("AromaHMI.ini", WEMXViewUtil.getStringFromFile(ini + "/AromaHMI.ini"));
    }

    @Test
    public void iniFileGivesTheDefaultForWhatIsMissing() throws Exception {
        File file = tmp.newFile("AromaHMI.ini");
        WEMXViewUtil.writeFile(file.getPath(),
                "[Project]\nhmxName=\\xd55c.hmx\n[SystemSettings]\nModel\\ResolutionWidth=800\nModel\\ResolutionHeight=tall\n");
        IniFile ini = new IniFile(file.getPath());
        // The value comes back raw, with its \x escape undecoded.
        assertEquals("\\xd55c.hmx", ini.getString("Project", "hmxName", ""));
        assertEquals(800, ini.getInt("SystemSettings", "Model\\ResolutionWidth", 1));
        // A non-numeric value ("tall") falls back to the default.
        assertEquals(1, ini.getInt("SystemSettings", "Model\\ResolutionHeight", 1));
        assertEquals("Landscape", ini.getString("Project", "orientation", "Landscape"));
        // Keys are looked up per section: hmxName exists only under Project.
        assertEquals("", ini.getString("SystemSettings", "hmxName", ""));
        // A missing file gives defaults instead of throwing.
        assertEquals(7, new IniFile(tmp.getRoot() + "/missing.ini").getInt("Project", "x", 7));
    }
}
