package org.qtproject.qt5.android.bindings.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Reads a Qt-style INI file such as AromaHMI.ini: "[Section]" lines and "key=value" lines, where a
 * key may hold a backslash ("Model\ResolutionWidth"). Values are kept as written, so "\xHHHH" names
 * are decoded by the caller. A missing file, section or key gives the default.
 */
public class IniFile {
    private static final String TAG = "IniFile";

    private HashMap<String, String> mValues = new HashMap<String, String>();

    public IniFile(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String section = "";
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim();
                } else if (line.indexOf('=') > 0) {
                    int pos = line.indexOf('=');
                    mValues.put(section + "/" + line.substring(0, pos).trim(), line.substring(pos + 1).trim());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "IniFile() : " + path + " : " + e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getString(String section, String key, String defaultValue) {
        String value = mValues.get(section + "/" + key);
        return value == null ? defaultValue : value;
    }

    public int getInt(String section, String key, int defaultValue) {
        try {
            return Integer.parseInt(getString(section, key, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
