/*
 * Extracts entries from a zip file on disk into a target folder. The constructor stores the zip
 * path, the target path and one 1024-byte copy buffer that both extraction methods reuse, so one
 * instance should not run two extractions at the same time. unzipINI writes only the top-level
 * AromaHMI.ini entry and stops after it, while unzipFull writes every entry whose resolved path
 * stays inside the target folder. Both methods return nothing and log any exception instead of
 * throwing it.
 */
package org.qtproject.qt5.android.bindings.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HMXUncompress {
    private static final String TAG = "HMXUncompress";
    
    private static final String INI_FILE = "AromaHMI.ini";
    /**
     * Entry names are appended straight onto this prefix, so it must end with a separator: "/x/y/"
     * plus "AromaHMI.ini" gives "/x/y/AromaHMI.ini", but "/x/y" would give "/x/yAromaHMI.ini".
     */
    private String mLocation;
    private String mZipFile;

    /**
     * Shared by every entry and by both methods; it holds raw bytes only during one read-write
     * step.
     */
    private byte[] mBuffer;
    private static final int BUFFER_SIZE = 1024;

    public HMXUncompress( String zipFile, String location )
    {
        this.mZipFile = zipFile;
        this.mLocation = location;
        this.mBuffer = new byte[ BUFFER_SIZE ];
    }

//-----------------------------------------------------------------------------
/// unzip AromaHMI.ini
//-----------------------------------------------------------------------------
    public void unzipINI()
    {
        ZipInputStream zin = null;
        
        try
        {
            dirChecker( this.mLocation );

            InputStream in    = null;
            OutputStream out  = null;
            ZipEntry entry = null;

            in = new FileInputStream( this.mZipFile );
            zin = new ZipInputStream( in );
            while ( ( entry = zin.getNextEntry() ) != null )
            {
                String zipEntryName = entry.getName();
                
                // The match is exact, so an ini stored inside a folder in the archive, such as
                // "cfg/AromaHMI.ini", is not extracted.
                if(zipEntryName.equals( INI_FILE )){
                    String path = this.mLocation + zipEntryName;
                    if( entry.isDirectory() )
                        dirChecker( path );
                    else
                    {
                        // Passing false truncates any existing file, so a previous ini is replaced
                        // rather than appended to.
                        out = new FileOutputStream( path, false );

                        int bufferSize = 0;
                        // Closing inBuff would close zin too and end the walk over entries, so
                        // only the output streams are closed below.
                        BufferedInputStream inBuff = new BufferedInputStream( zin );
                        BufferedOutputStream outBuff = new BufferedOutputStream( out );

                        try
                        {
                            // ZipInputStream reports -1 at the end of the current entry, so this
                            // loop copies exactly one entry's bytes.
                            while ( ( bufferSize = inBuff.read( this.mBuffer, 0, BUFFER_SIZE ) ) >= 0 )
                                outBuff.write( this.mBuffer, 0, bufferSize );
                            zin.closeEntry();
                        }
                        finally
                        {
                            outBuff.close();
                            out.close();
                        }

                        // Leaving the loop here skips reading the rest of the archive once the ini
                        // is written.
                        break;
                    }
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            Log.e( TAG, "Unzip exception", e );
        }
        finally {
            // Closing zin also closes the FileInputStream it wraps.
            try{
                if( zin != null )
                    zin.close();
            }
            catch ( Exception e ){
                e.printStackTrace();
                Log.e( TAG, "Unzip exception", e );
            }
        }
    }
    
//-----------------------------------------------------------------------------
/// unzip all
//-----------------------------------------------------------------------------
    public void unzipFull()
    {
        Log.d(TAG,"unzipFull()");
        
        ZipInputStream zin = null;
        
        try
        {
            dirChecker( this.mLocation );

            InputStream in    = null;
            OutputStream out  = null;
            ZipEntry entry = null;

            try {
                in = new FileInputStream( this.mZipFile );
            }
            catch ( Exception e ){
                e.printStackTrace();
                Log.e( TAG, "Unzip exception", e );
                // The finally block below still runs, and zin is still null at this point, so
                // nothing is closed there.
                return;
            }
            
            zin = new ZipInputStream( in );
            while ( ( entry = zin.getNextEntry() ) != null )
            {
                String zipEntryName = entry.getName();
                // Example for the check below: with location "/a/b/" and entry "../c.txt", the
                // canonical path "/a/c.txt" does not start with "/a/b/", so the entry is skipped.
                // An entry that resolves to the target folder itself is skipped as well, because
                // the required prefix ends with a separator.
                String path = this.mLocation + zipEntryName;

                // skip entries that would land outside the target directory
                if( !new File( path ).getCanonicalPath().startsWith( new File( this.mLocation ).getCanonicalPath() + File.separator ) )
                    continue;
                    
                // A file entry's folder is made even when the zip holds no entry for it.
                if( entry.isDirectory() )
                    dirChecker( path );
                else
                {
                    dirChecker( new File( path ).getParent() );
                    out = new FileOutputStream( path, false );

                    int bufferSize = 0;
                    BufferedInputStream inBuff = new BufferedInputStream( zin );
                    BufferedOutputStream outBuff = new BufferedOutputStream( out );

                    try
                    {
                        while ( ( bufferSize = inBuff.read( this.mBuffer, 0, BUFFER_SIZE ) ) >= 0 )
                            outBuff.write( this.mBuffer, 0, bufferSize );
                        zin.closeEntry();
                    }
                    finally
                    {
                        // Closing outBuff flushes its last partial buffer before the file stream
                        // is closed.
                        outBuff.close();
                        out.close();
                    }
                }
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            Log.e( TAG, "Unzip exception", e );
        }
        finally {
            try{
                if( zin != null )
                    zin.close();
            }
            catch ( Exception e ){
                e.printStackTrace();
                Log.e( TAG, "Unzip exception", e );
            }
        }
    }

    /**
     * The result of mkdirs is ignored, so if a folder cannot be made, the later FileOutputStream
     * throws and the outer catch ends extraction of any remaining entries.
     */
    private void dirChecker( String dir )
    {
        File f = new File( dir );
        if( !f.isDirectory() )
            f.mkdirs();
    }
}
