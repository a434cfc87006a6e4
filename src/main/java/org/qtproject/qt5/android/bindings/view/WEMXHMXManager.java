/*
 * Works out which HMX project folder the player should load and which screen orientation that
 * project needs. checkOrientation is the entry point: it prepares the storage directories, unpacks
 * the first bundled HMX on the very first run, and then calls findINI. findINI either unpacks an
 * incoming project's INI into a temp folder or picks an already installed folder from preferences
 * and storage. The chosen folder ends up in mHMXPath and mHmxDirectory, and the shared mINIFile is
 * read for resolution and orientation. Preferences such as last_hmx, preload_app and hmx_zip_name
 * carry the choice over to later runs.
 */
package org.qtproject.qt5.android.bindings.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.ixmevex.wemxplayer.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import org.qtproject.qt5.android.bindings.QtActivity;
import org.qtproject.qt5.android.bindings.data.WEMXPreferences;
import org.qtproject.qt5.android.bindings.util.HMXUncompress;
import org.qtproject.qt5.android.bindings.util.IniFile;

public class WEMXHMXManager extends WEMXBase
{
    private int mQtVersion = 0;
    private final static String TAG = "WEMXHMXManager";
    private final static String HMX_INFO_FILE = "/hmxinfo.dat";
    private final static int VALID_ZIP_SIGNATURE = 0x04034b50;
    private final static int CENTRAL_DIRECTORY_ENTRY_SIGNATURE = 0x02014b50;
    private final static int CENTRAL_DIRECTORY_EOCD = 0x06054b50;
    private final static String PORTRAIT = "Portrait";
    private final static int VERSION_CODE_1_0_0 = 100;

    public String mHmxName = "";
    /**
     * Directory of the currently selected project; readHMXInfo and the INI fallback in
     * checkOrientation both read from it, so it must be set by findINI first.
     */
    private String mHMXPath;
    /**
     * Folder name of the selected project, which is also the key stored in the last_hmx
     * preference.
     */
    private String mHmxDirectory = null;
    /**
     * Loaded at most once: whichever of findHMXName or checkOrientation runs first fixes which
     * AromaHMI.ini every later read uses.
     */
    private IniFile mINIFile = null;
    /**
     * Orientation to request, updated by checkOrientation only when the current configuration does
     * not already match the project.
     */
    public int mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    /**
     * Set by runUnzip when an incoming project's folder already holds an AromaHMI.ini in external
     * storage; reported by isInstalledHMX.
     */
    private boolean mReplace = false;
    private WEMXPreferences mPreference = null;

    public WEMXHMXManager(Context context, ComponentName componentName) {
        super(context, componentName);
        mPreference = new WEMXPreferences(mContext);
    }

    public String getPrivateBaseWEMXPath() {
        return mPrivateBaseWEMXPath;
    }

    public String getBaseWEMXPath() {
        return mBaseWEMXPath;
    }

    /**
     * Returns true when the device is already in the orientation the project needs; otherwise
     * stores the wanted ActivityInfo value in mOrientation and returns false.
     */
    public boolean checkOrientation(String srcHmxPath) {
        Log.d(TAG, "checkOrientation():srcHmxPath ==> " + srcHmxPath);
        String dataDir = initBaseDirectory();

        String firstRun = mPreference.getString("first_run");
        // A missing first_run preference marks the first launch, so the first bundled HMX is fully
        // extracted into the private wemx area before any folder search runs.
        if(firstRun == null || firstRun.isEmpty()) {
            Log.d(TAG, "installPreHMX() : first run");
            mPreference.savePreferences("first_run", "run");

            mPreference.savePreferences("init_adverting_set", 2L);

            String[] hmxMd5 = mContext.getResources().getStringArray(R.array.hmx_md5_list);
            String[] defaultHMX = mContext.getResources().getStringArray(R.array.hmx_list);
            String hmxFile = mContext.getApplicationInfo().dataDir +
                             "/qt-reserved-files/defaultHMI/" + defaultHMX[0] + ".hmx";

            Log.d(TAG, "install : " + hmxFile);

            // The folder is named after the first entry of hmx_md5_list, the same index that names
            // the zip in hmx_list.
            String dirPath = mPrivateBaseWEMXPath + "/wemx/" +hmxMd5[0];
            HMXUncompress u = new HMXUncompress(hmxFile, dirPath + "/");
            u.unzipFull();

            try {
                String codeName = Integer.toString(mContext.getPackageManager()
                                                           .getPackageInfo(mContext.getPackageName(),0)
                                                           .versionCode);
               // A dummy file holding the package version code is written into the extracted
               // folder; if the version lookup fails, the file is not written.
               File dum = new File(dirPath + "/dummy");
               try (FileOutputStream stream = new FileOutputStream(dum)) {
                   stream.write(codeName.getBytes());
               } catch(IOException e) {
                   e.printStackTrace();
               }
            } catch(PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            long time = System.currentTimeMillis();
            // Records the install time under the folder key and marks the folder as the preloaded
            // last_hmx, so selectHmxFolder resolves it under the private wemx path.
            mPreference.savePreferences(hmxMd5[0], time);
            mHmxDirectory = hmxMd5[0];
            mPreference.savePreferences("last_hmx", hmxMd5[0]);
            mPreference.savePreferences("preload_app", "true");
            mPreference.savePreferences("hmx_zip_name", defaultHMX[0]);

        }

        findINI(dataDir, srcHmxPath);

        // Reached when findHMXName did not load an INI, for example in the selectHmxFolder path,
        // so the selected folder's own AromaHMI.ini is opened.
        if( mINIFile == null ) {
            mINIFile = new IniFile(mHMXPath + "/AromaHMI.ini");
        }
        int width = mINIFile.getInt("SystemSettings", "Model\\ResolutionWidth", 1);
        int height = mINIFile.getInt("SystemSettings", "Model\\ResolutionHeight", 1);
        String orientation = mINIFile.getString("Project", "orientation", "Landscape");
        mHmxName = mINIFile.getString("Project", "hmxName", "");
        Log.d(TAG, "mHmxName : " + mHmxName);

        Log.d(TAG, "QtOrientation() width : " + width);
        Log.d(TAG, "QtOrientation() height : " + height);
        Log.d(TAG, "QtOrientation() orientation : " + orientation);

        // Precedence makes this (Portrait tag) OR (width < height), so a project with resolution
        // 800x1280 counts as portrait even if its INI says Landscape.
        if(orientation != null && orientation.equalsIgnoreCase(PORTRAIT) || width < height) {

            Log.d(TAG, "Call ActivityInfo.SCREEN_ORIENTATION_PORTRAIT");
            if(mContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_PORTRAIT) {
                Log.d(TAG, "this orientation is : " + (Configuration.ORIENTATION_PORTRAIT));
                return true;
            } else {
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        } else {
            if(mContext.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                Log.d(TAG, "this orientation is : " + (Configuration.ORIENTATION_LANDSCAPE));
                return true;
            } else {
                mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return false;
    }

    /**
     * A non-empty source path means a project copy at weMXProject.hmx is handled; otherwise an
     * installed folder is searched for, and the bundled default is used only if none is found.
     */
    private void findINI(String dataDir, String srcHmxPath) {
        if(srcHmxPath != null && !srcHmxPath.isEmpty()){
            Log.d(TAG, "Content HMX path is " + srcHmxPath);
            String hmxDestCopy = mPrivateBaseWEMXPath + "/weMXProject.hmx";
            runUnzip(dataDir, hmxDestCopy, srcHmxPath);
        } else {
            Log.d(TAG, "Content HMX path is Empty");
            if(selectHmxFolder() == false) {
                runUnzip(dataDir, null, null);
            }
        }
    }

    /**
     * Keeps external storage only when .config starts with CONFIG_FILE_SIGNATURE and carries a
     * version code of at least 100; a missing folder or file, a bad signature, a version such as
     * 99, or any read exception leads to clearExternalStorage.
     */
    private void checkExternalStorage() {
        Log.d(TAG, "checkExternalStorage()");
        boolean installOK = false;

        String baseDir = mBaseWEMXPath;
        String configFile = baseDir + "/.config";

        Log.d(TAG, ".config path: " + configFile);

        FileInputStream fis = null;
        DataInputStream dis = null;

        try {
            File configDir = new File(baseDir);
            if(!configDir.exists() || !configDir.isDirectory()) {
                //If base directory is not exist, storage is reset
                Log.d(TAG, "base dir is not exist!!! ");

            } else {
                //refer .config file
                File configRefer = new File(configFile);
                if(!configRefer.exists() || !configRefer.isFile()) {
                    //If .config file is not exist, storage is reset
                    Log.d(TAG, ".config file is not exist!!!");
                } else {
                    //if .config file is exist, check marker and version
                    fis = new FileInputStream(configFile);
                    dis = new DataInputStream(fis);

                    int dummy = dis.readInt();
                    if(dummy != CONFIG_FILE_SIGNATURE) {
                        Log.e(TAG, ".config is corrupted !!!");
                    } else {
                        int versionCode = dis.readInt();
                        Log.d(TAG,"versionCode=" + versionCode);
                        if(versionCode < VERSION_CODE_1_0_0) {
                            Log.d(TAG, ".config version is low");
                        } else {
                            installOK = true;
                        }
                    }
                }
            }
            // The early return is the only way to skip the wipe; every failed check and every
            // caught exception falls through to clearExternalStorage after the streams are closed.
            if(installOK) {
                Log.d(TAG, "checkExternalStorage : OK");
                return;
            }
        } catch (Exception e) {
            Log.d(TAG, "checkExternalStorage:Exception!!!");
            e.printStackTrace();
        } finally {
            if(dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if(fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }

        clearExternalStorage();
    }

    /**
     * Deletes the whole external base directory, recreates it and writes a new .config holding the
     * signature and then the version code, in the order that checkExternalStorage reads them.
     */
    private void clearExternalStorage() {
        Log.d(TAG, "clearExternalStorage()");

        String baseDir = mBaseWEMXPath;
        String configFile = baseDir + "/.config";
        // Stays at 100 when the package lookup fails, so the new .config still passes the minimum
        // version check.
        int versionCode = VERSION_CODE_1_0_0;

        FileOutputStream fos = null;
        DataOutputStream dos = null;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode=pi.versionCode;
            Log.d(TAG,"versionCode=" + versionCode);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        File baseDirRef = new File(baseDir);

        try {
            if(baseDirRef.exists()) {
                Log.d(TAG, "clearExternalStorage(): call QtActivity.DeleteDir");
                Log.d(TAG, "clearExternalStorage(): " + baseDir);
                QtActivity.DeleteDir(baseDir);
            }

            // mkdirs returns false when the folder could not be created; that is only logged, and
            // the write below then fails inside the try block.
            if(!baseDirRef.mkdirs()) {
                Log.d(TAG, "clearExternalStorage(): Fail to make dir!!");
            }

            File configRef = new File(configFile);
            fos = new FileOutputStream(configRef);
            dos = new DataOutputStream(fos);

            dos.writeInt(CONFIG_FILE_SIGNATURE);
            dos.writeInt(versionCode);
            Log.d(TAG, "clearExternalStorage(): OK");
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(dos != null) {
                try {
                    dos.close();
                }catch(IOException e) {
                    //ignore
                }
            }
            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    //ignore
                }
            }
        }
    }

    @Override
       public String initBaseDirectory() {
           String dataDir = super.initBaseDirectory();

           checkExternalStorage();
           WEMXViewUtil.makeDirectory(mBaseWEMXPath);

           String noMedia = mBaseWEMXPath + "/.nomedia";
           File nomedia = new File(noMedia);
           try {
               // createNewFile returns false and does nothing when .nomedia already exists, so
               // this is harmless on every call; the file keeps the Android media scanner out of
               // the folder.
               nomedia.createNewFile();
           } catch (Exception e) {
               e.printStackTrace();
           }
           Log.d(TAG, "createNewFile : " + noMedia);

           return dataDir;
       }

    /**
     * Returns the package versionCode, or 0 when the package lookup fails.
     */
    private int getQtVersion() {
        int versionCode = 0;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionCode=pi.versionCode;
        } catch(PackageManager.NameNotFoundException e1) {
             e1.printStackTrace();
        }
        return versionCode;
    }


    /**
     * Takes the first subdirectory that holds an AromaHMI.ini and sets both mHMXPath and
     * mHmxDirectory from it; listFiles gives no guaranteed order, so with several matches the pick
     * is not fixed.
     */
    private boolean findHMX(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if(files == null) {
            return false;
        }
        for(File file : files ) {
            if(file.isDirectory()) {
                String folder = file.getName();
                // Folders with an empty name or named "null" in any letter case are skipped.
                if(folder == null || folder.isEmpty() || folder.compareToIgnoreCase("null")==0) {
                    continue;
                }
                String check = path + "/" + folder + "/AromaHMI.ini";
                if(WEMXViewUtil.isFileExists(check)) {
                   Log.d(TAG, "Exist " + check + " file.");

                   mHMXPath = path + "/" + folder;
                   Log.d(TAG, "mHMXPath is " + mHMXPath);

                   mHmxDirectory = folder;
                   return true;
                }
           }
        }

        return false;
    }

    /**
     * Search order is last_hmx from preferences, then the preloaded area under /wemx, then
     * external storage. A last_hmx whose folder no longer holds AromaHMI.ini is dropped and the
     * search runs again.
     */
    private boolean selectHmxFolder() {
        Log.d(TAG, "selectHmxFolder()");
        boolean result = true;

        //Step1. Get last installed HMX folder
        String lastHmx = mPreference.getString("last_hmx");
        // With no remembered folder, the private preloaded area is searched first and external
        // storage second.
        if(lastHmx == null || lastHmx.isEmpty() == true) {
            //if null, run step2
            Log.d(TAG, "lasthmx file is not found!");

            String hmxPath = mPrivateBaseWEMXPath + "/wemx";
            boolean preloadFound = findHMX(hmxPath);
            if(preloadFound == true) {
                mPreference.savePreferences("last_hmx", mHmxDirectory);
                mPreference.savePreferences("preload_app", "true");
                String arrayHmx[] = mContext.getResources().getStringArray(R.array.hmx_list);
                String arrayMd5[] = mContext.getResources().getStringArray(R.array.hmx_md5_list);
                // Maps the found folder back to its bundle file name by the matching index in the
                // two resource arrays; if no md5 entry matches, hmx_zip_name is left unchanged.
                for (int cnt = 0; cnt < arrayMd5.length; cnt++) {
                    if(mHmxDirectory.compareToIgnoreCase(arrayMd5[cnt]) != 0)
                        continue;
                    mPreference.savePreferences("hmx_zip_name", arrayHmx[cnt]);
                    break;
                }
                return result;
            }

            hmxPath = mBaseWEMXPath;
            boolean externalFound = findHMX(hmxPath);
            if(externalFound == true) {
                mPreference.savePreferences("last_hmx", mHmxDirectory);
                mPreference.savePreferences("preload_app", "false");
                return result;
            } else {
                Log.d(TAG, "Not found HMX!!!!!!");
                return false;
            }
        } else {
            //if not null, save and run
            Log.d(TAG, "lastHmx : " + lastHmx);
            mHmxDirectory = lastHmx;

            String preload = mPreference.getString("preload_app");
            Log.d(TAG, "preload : " + preload);
            // preload_app decides whether the remembered folder sits under the private wemx area
            // or directly under external storage.
            if(preload != null && preload.compareToIgnoreCase("true") == 0 ) {
                mHMXPath = mPrivateBaseWEMXPath + "/wemx/" + lastHmx;
            } else {
                mHMXPath = mBaseWEMXPath + "/" + lastHmx;
            }

            Log.d(TAG, "mHMXPath is " + mHMXPath);
            // A stale last_hmx, whose folder has no AromaHMI.ini, is removed and the whole
            // selection runs again.
            if (!WEMXViewUtil.isFileExists(mHMXPath + "/AromaHMI.ini")) {
                mPreference.removePreferences("last_hmx");
                return selectHmxFolder();
            }

            return result;
        }
    }

    /**
     * Returns the full bytes of hmxinfo.dat in the selected project folder, or null when that file
     * does not exist or cannot be opened.
     */
    private byte [] readHMXInfo() {
        Log.d(TAG, "readHMXInfo()");
        byte[] info = null;
        String oldFilePath = mHMXPath + HMX_INFO_FILE;
        File file = new File(oldFilePath);
        if (file == null || file.exists() == false)
            return info;

        try (FileInputStream is = new FileInputStream(file)) {
             info = new byte[(int) file.length()];
             is.read(info);
        } catch (Exception e) {
             e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns the bytes from the start of the central directory to the end of the file, or null
     * when the first four bytes do not match VALID_ZIP_SIGNATURE.
     */
    private byte [] readZip(String filepath) {
        Log.d(TAG, "readZip() : " + filepath);
        byte[] output = null;
        File file = new File(filepath);
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "r");
            long fileSize = raf.length();
            Log.d(TAG, "fileSize : " + fileSize);

            //Check file signature
            byte [] fileSignature = new byte[4];
            raf.read(fileSignature);
            raf.seek(0);
            int datum = WEMXViewUtil.byteToInt(fileSignature);
            if(datum != VALID_ZIP_SIGNATURE) {
                Log.d(TAG, "Nou found fileSignature");
                return output;
            }

            Log.d(TAG, "Read Signature");

            //Search backwards for the end of central directory record
            long curPos;
            // Scans backwards one byte at a time for the end-of-central-directory signature; if
            // none is found, curPos ends at 0 and no output is produced.
            for (curPos = fileSize; curPos > 0; curPos--) {
               raf.seek(curPos);
               raf.read(fileSignature);
               datum = WEMXViewUtil.byteToInt(fileSignature);
               if(datum == CENTRAL_DIRECTORY_EOCD) {
                   Log.d(TAG, "Read CENTRAL_DIRECTORY_EOCD");
                   break;
               }
            }
            Log.d(TAG, "curPos : " + curPos);

            //Read CentralDirectory offset
            if (curPos != 0) {
                byte [] offset_of_start_of_central_directory = new byte[4];
                int start_of_central_directory;
                // In the ZIP end record, the central directory offset is stored 16 bytes after the
                // signature.
                raf.seek(curPos + 16);
                raf.read(offset_of_start_of_central_directory);
                start_of_central_directory = WEMXViewUtil.byteToInt(offset_of_start_of_central_directory);
                Log.d(TAG, "start : " + start_of_central_directory);
                // The block also includes the end record and any archive comment; for a 1000-byte
                // file whose directory starts at 900, 100 bytes are read.
                long directorySize = fileSize - start_of_central_directory;
                Log.d(TAG, "memBlockSize : " + directorySize);
                output = new byte[(int)directorySize];
                raf.seek(start_of_central_directory);
                raf.read(output);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
        return output;
    }

    /**
     * True only when the archive's central directory bytes equal the stored hmxinfo.dat byte for
     * byte; if either side cannot be read, the result is false.
     */
    private boolean compareZipInfo(String filepath) {
        Log.d(TAG, "compareZipInfo() : " + filepath);

        boolean ret = false;

        byte [] pZipInfo = readZip(filepath);
        if(pZipInfo == null) {
            Log.d(TAG, "Failed to read hmx file.");
            return ret;
        }

        byte [] pHMXInfo = readHMXInfo();
        if(pHMXInfo != null)
            ret = Arrays.equals(pZipInfo, pHMXInfo);



        return ret;
    }

    /**
     * Extracts only AromaHMI.ini into the private temp folder and derives mHmxDirectory from the
     * Project hmxName entry; returns false when that entry is empty.
     */
    private boolean findHMXName(String hmxFile) {
        boolean result = true;

        String tempDir = mPrivateBaseWEMXPath + "/temp";
        WEMXViewUtil.makeDirectory(tempDir);

        HMXUncompress hmx = new HMXUncompress(hmxFile, tempDir + "/");
        hmx.unzipINI();

        // If an INI was already loaded, the one just extracted is not reread, and the name comes
        // from the earlier file.
        if( mINIFile == null ) {
            mINIFile = new IniFile(tempDir + "/AromaHMI.ini");
        }
        mHmxName = mINIFile.getString("Project", "hmxName", "");
        if(mHmxName == null || mHmxName.isEmpty() == true) {
            Log.e(TAG, "HMX Name is empty!!!");
            return false;
        }

        // Only the text after the last dot is removed, so "Demo.v2.hmx" becomes "Demo.v2" before
        // it is passed through WEMXViewUtil.makeMd5.
        if(mHmxName.contains(".")) {
            mHmxDirectory = mHmxName.substring(0, mHmxName.lastIndexOf('.'));
        } else {
            mHmxDirectory = mHmxName;
        }

        Log.d(TAG, "mHmxDirectory : " + mHmxDirectory);
        mHmxDirectory = WEMXViewUtil.makeMd5(mHmxDirectory);
        Log.d(TAG, "mHmxDirectory : " + mHmxDirectory);

        return result;
    }

    /**
     * Selects an HMX whose INI has been extracted to temp: the copied project when the copy
     * exists, otherwise the first bundled default. It then records the result as last_hmx, unless
     * findHMXName fails.
     */
    private void runUnzip(String dataDir, String copiedHMX, String srcHmxPath) {
        Log.d(TAG, "runUnzip()");

        // A null or absent copy falls through to the bundled default, even when a source path was
        // given.
        if(copiedHMX != null && WEMXViewUtil.isFileExists(copiedHMX)) {
            Log.d(TAG, "copied weMXProject.hmx is Found!");
            Log.d(TAG, "source HMX Path = " + srcHmxPath);

            //find hmx name and md5
            if(findHMXName(copiedHMX) == false) {
                return;
            }

            // Until the project is installed, mHMXPath points at the temp folder where only its
            // INI was extracted.
            mHMXPath = mPrivateBaseWEMXPath + "/temp";
            mPreference.savePreferences("preload_app", "false");

            //check file
            String comPath = mBaseWEMXPath + "/" + mHmxDirectory + "//AromaHMI.ini";
            Log.d(TAG, "path : " + comPath);

            if(WEMXViewUtil.isFileExists(comPath)){
                Log.d(TAG, comPath + " is exists.");
                mReplace = true;
            }
        } else {
            Log.d(TAG, "HMX not exist. set Default HMX");

            String[] hmxList = mContext.getResources().getStringArray(R.array.hmx_list);
            String[] hmxMd5 = mContext.getResources().getStringArray(R.array.hmx_md5_list);
            // Uses the first hmx_list entry, the same index that the first-run install uses.
            String hmxFile = dataDir + "/defaultHMI/" + hmxList[0] + ".hmx";

            Log.d(TAG, "in-app HMX Path = " + hmxFile);

            //find hmx name and md5
            if(findHMXName(hmxFile) == false) {
                return;
            }

            mHMXPath = mPrivateBaseWEMXPath + "/temp";
            mPreference.savePreferences("preload_app", "true");
            mPreference.savePreferences("hmx_zip_name", hmxList[0]);
        }

        // Saved only when findHMXName succeeded; both early returns leave last_hmx as it was.
        mPreference.savePreferences("last_hmx", mHmxDirectory);
        Log.d(TAG, "mHMXPath : " + mHMXPath);
    }

    /**
     * True when the last project handled by runUnzip already had a folder in external storage.
     */
    public boolean isInstalledHMX() {
        return mReplace;
    }

    /**
     * Deletes the copied weMXProject.hmx from the private folder; a false result from delete is
     * ignored.
     */
    public void removeWEMXProject() {
        File from = new File(mPrivateBaseWEMXPath + "/weMXProject.hmx");

        try {
            from.delete();
        } catch(SecurityException e) {
            e.printStackTrace();
        }
    }

    public String getHMXDirectory() {
        return mHmxDirectory;
    }
}
