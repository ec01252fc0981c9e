package com.lanrerex.integration.file;

import android.os.Environment;
import android.os.StatFs;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.FlagHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.LongHolder;
import com.lanrerex.integration.MarkerListener;
import com.lanrerex.integration.StringArrayHolder;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * OS file operations. Currently, file operations maps to FileStreams.
 * 
 */
public final class FileOperations implements MarkerListener {

    /**
     * Maximum filename length.
     */
    private static final int FILENAME_MAX_LENGTH = 20;
    /**
     * Maximum chunk to transmit in a go.
     */
    private static final int FILEOPERATIONS_MAX_CHUNK_SIZE = 2048;
    private static FileOperations instance = null;
    private static Object lock = new Object();
    private static boolean lowStorage = false;
    
    /**
     * Lazily created without synchronization. The storage flag is static, so which instance ends
     * up shared does not affect it.
     */
    public static FileOperations getInstance() {
        if (instance == null) {
            instance = new FileOperations();
        }
        return instance;
    }

    private FileOperations() {
    }

    /**
     * Open a file.
     * 
     * @param name
     *            Filename
     * @param hFile
     *            file handle to be returned.
     * @return Completion code
     */
    public static int openFile(String name, FileHolder hFile) {
        // Completion codes used throughout this class: 0 success, 4 invalid name, 6 end of file, 9
        // null handle, 14 I/O or other failure.
        int ret = 0;
        try {
            if (hFile == null) {
                DebugLog.logError(23, "Invalid hFile");
                ret = 9;
            } else {
                // A name containing "/" is used as given, and only its last segment is validated.
                // A bare name is resolved under the app files directory.
                boolean isFullPath = (name.indexOf("/") == -1 ? false : true);
                String filenameWithOnlyName = name;
                if (isFullPath) {
                    filenameWithOnlyName = name.substring(name.lastIndexOf("/") + 1, name.length());
                } else {
                    name = CM_App.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + name;
                }
                // Only the bare name is checked, against isValidFileName. For example
                // "/data/x/ABC.TXT" passes, but "abc.txt" fails because lowercase letters are
                // rejected.
                if ((name != null) && isValidFileName(filenameWithOnlyName)) {
                    String access = "rw";
                    // Mode "rw" creates the file if it is missing and leaves existing content in
                    // place without truncating it.
                    hFile.file = new RandomAccessFile(name, access);
                } else {
                    ret = 4;
                }
            }
        } catch (Exception ex) {
            DebugLog.logError(23, "CM_File.Open Ex: %s", ex.toString());
            // A null name also ends up here, through the NullPointerException from indexOf.
            ret = 14;
        }
        return ret;
    }

    /**
     * Write data to file
     * 
     * @param hFile
     *            file handle (from Open)
     * @param pData
     *            data to write
     * @param offset
     *            Index in bytes
     * @param cbData
     *            size written or requested (depends on Marshalling direction)
     * @return Completion code
     */
    public static int writeFile(FileHolder hFile, byte[] pData, int offset, IntegerHolder cbData) {
        int ret = 0;
        // The holder itself must not be null; only its file field is checked.
        if (hFile.file == null) {
            cbData.value = 0;
            DebugLog.logError(23, "Invalid hFile");
            ret = 14;
        } else {
            try {
                // The offset indexes into pData, not into the file. Writing starts at the current
                // file pointer. cbData is left unchanged on success.
                hFile.file.write(pData, offset, cbData.value);
            } catch (Exception e) {
                DebugLog.logError(23, "CM_File.Write Ex: %s", e.toString());
                ret = 14;
            }
        }
        return ret;
    }

    /**
     * Read data from file
     * 
     * @param hFile
     *            file handle (from Open)
     * @param pBuf
     *            buffer to read into
     * @param cbBuf
     *            size of data requested or read, depends on Marshalling direction
     * @return Completion code
     */
    public static int readFile(FileHolder hFile, byte[] pBuf, IntegerHolder cbBuf) {
        int ret = 0;
        if (hFile.file == null) {
            cbBuf.value = 0;
            DebugLog.logError(23, "Invalid hFile");
            ret = 14;
        } else {
            try {
                int got_bytes = hFile.file.read(pBuf, 0, cbBuf.value);
                // End of file is reported as code 6 with a count of 0.
                if (got_bytes == -1) {
                    cbBuf.value = 0;
                    ret = 6;
                } else {
                    cbBuf.value = got_bytes;
                }
            } catch (Exception e) {
                DebugLog.logError(23, "CM_File.Read Ex: %s", e.toString());
                ret = 14;
            }
        }
        return ret;
    }

    /**
     * Delete file (by filename)
     * 
     * @param pName
     *            Filename
     * @return Completion code
     */
    public static int deleteFile(String pName) {
        int ret = 0;
        boolean fullPath = false;
        int statusFreeStart = 0;
        int statusFreeDone = 0;
        LongHolder spaceFreeStart = new LongHolder();
        LongHolder spaceFreeDone = new LongHolder();

        /*
         * Use OS file deletion function.
         */
        boolean ok = false;
        try {
            // Free space is sampled only for bare names. A deletion by full path never posts
            // FILE_SPACE_FREED.
            if (pName.indexOf("/") == -1) {
                fullPath = false;
            } else {
                fullPath = true;
            }
            File file;
            if (fullPath) {
                file = new File(pName);
                statusFreeStart = 0;
            } else {
                // Get free disk space
                statusFreeStart = FileOperations.getFreeSpace(spaceFreeStart);
                file = new File(CM_App.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + pName);
            }

            ok = file.delete();
        } catch (Exception e) {
            DebugLog.logError(23, "CM_File.Delete Ex: %s", e.toString());
        } finally {
            // Get free disk space
            statusFreeDone = FileOperations.getFreeSpace(spaceFreeDone);
            // Generate event
            if (!fullPath && statusFreeStart == 0
                    && statusFreeDone == 0
                    && (spaceFreeDone.value > spaceFreeStart.value)) {
                // Guards against posting before the service exists.
                if (CM_Service.getInstance() != null) {
                    CM_Service.postAction("com.lanrerex.app.vnotes.FILE_SPACE_FREED");
                }
            }
        }
        // A failed delete or an exception both return 14, including when the file did not exist.
        if (!ok) {
            ret = 14;
        }
        
        return ret;
    }

    /**
     * Check if a file exists (by filename)
     * 
     * @param pName
     *            filename
     * @param out_Exist
     *            boolean existence
     * @return Completion code
     */
    public static int fileExists(String pName, FlagHolder out_Exist) {
        int ret = 0;
        
        try {
            File f = new File(CM_App.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + pName);
            // A missing file is not an error: the method returns 0 with out_Exist set to false.
            out_Exist.enabled = f.exists();
        } catch (Exception ex) {
            DebugLog.logError(23, "CM_File.FileExists Ex: %s", ex.toString());
            ret = 14;
        }
        return ret;
    }

    /**
     * Rename file.
     * 
     * @param oldname
     *            old file name
     * @param newname
     *            new file name
     * @return Completion code
     */
    public static int renameFile(String oldname, String newname) {
        int ret = 0;
        try {
            File old = new File(CM_App.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + oldname);
            File fnew = new File(CM_App.getInstance().getApplicationContext().getFilesDir().getPath() + "/" + newname);

            // renameTo returns false rather than throwing on most failures, so that case is mapped
            // to 14 explicitly.
            if (!old.renameTo(fnew)) {
                ret = 14;
            }
        } catch (Exception ex) {
            DebugLog.logError(23, "CM_File.Rename Ex: %s", ex.toString());
            ret = 14;
        }
        return ret;
    }

    /**
     * Close file.
     * 
     * @param hFile
     *            file handle
     * @return Completion code
     */
    public static int closeFile(FileHolder hFile) {
        int ret;
        ret = 0;
        try {
            // Closing an already closed handle is a no-op. Nulling the field makes later calls on
            // the handle fail with 14.
            if (hFile.file != null) {
                hFile.file.close();
                hFile.file = null;
            }
        } catch (Exception ex) {
            DebugLog.logError(23, "CM_File.Close Ex: %s", ex.toString());
            ret = 14;
        }
          return ret;
    }

    /**
     * Get file size.
     * 
     * @param hFile
     *            file handle
     * @param out_FileSize
     *            file size
     * @return Completion code
     */
    public static int getFileSize(FileHolder hFile, IntegerHolder out_FileSize) {
        int ret;
        if (hFile.file == null) {
            DebugLog.logError(23, "Invalid hFile");
            ret = 14;
        } else {
            try {
                // note: file size could exceed 2G (32 bit)
                out_FileSize.value = (int) hFile.file.length();
                ret = 0;
            } catch (Exception ex) {
                DebugLog.logError(23, "CM_File.GetSize Ex: %s", ex.toString());
                ret = 14;
            }
        }
        return ret;
    }

    /**
     * Write all data to file
     * 
     * @param hFile
     *            file handle (from Open)
     * @param pData
     *            data to write
     * @param cbData
     *            size written, or requested, depends on Marshalling direction
     * @return Completion code
     */
    public static int writeFileAll(FileHolder hFile, byte[] pData, IntegerHolder cbData) {
        // Writes from buffer index 0 at the current file pointer; nothing is rewound.
        return FileOperations.writeFile(hFile, pData, 0, cbData);
    }

    /**
     * Write all data to file from start
     * 
     * @param hFile
     *            file handle (from Open)
     * @param pData
     *            data to write
     * @param cbData
     *            size written, or requested, depends on Marshalling direction
     * @return Completion code
     */
    public static int writeFromStart(FileHolder hFile, byte[] pData, IntegerHolder cbData) {
        // Identical to writeFileAll; it does not seek to the start of the file.
        return FileOperations.writeFile(hFile, pData, 0, cbData);
    }

    /**
     * Write data to file at given offset
     * 
     * @param hFile
     *            file handle (from Open)
     * @param pData
     *            data to write
     * @param offset
     *            requested offset into file
     * @param cbData
     *            size written, or requested, depends on Marshalling direction
     * @return Completion code
     */
    public static int writeFileAt(FileHolder hFile, byte[] pData, int offset, IntegerHolder cbData) {
        // The offset is a buffer index, passed to writeFile; the file pointer is not moved.
        return FileOperations.writeFile(hFile, pData, offset, cbData);
    }

    /**
     * Get position within file.
     * 
     * @param hFile
     *            file handle
     * @param out_FilePos
     *            position in file
     * @return Completion code
     */
    public static int getFilePosition(FileHolder hFile, IntegerHolder out_FilePos) {
        int ret;
        if (hFile.file == null) {
            DebugLog.logError(23, "Invalid hFile");
            ret = 14;
        } else {
            try {
                // The int cast truncates positions above 2^31-1.
                out_FilePos.value = (int) hFile.file.getFilePointer();
                ret = 0;
            } catch (Exception ex) {
                DebugLog.logError(23, "CM_File.GetPosition Ex: %s", ex.toString());
                ret = 14;
            }
        }
        return ret;
    }

    /**
     * Seek file position.
     * 
     * @param hFile
     *            file handle
     * @param iOffset
     *            offset from position
     * @param bFrom
     *            position (start=0, end=1, current=2)
     * @return Completion code
     */
    public static int seekFile(FileHolder hFile, int iOffset, int bFrom) {
        int ret;
        long gotoPos;
        if (hFile.file == null) {
            DebugLog.logError(23, "Invalid hFile");
            ret = 14;
        } else {
            try {
                // The origin is 2 for current, 1 for end, and any other value for start. Seeking
                // to a negative position throws and returns 14.
                if (bFrom == 2) {
                    gotoPos = hFile.file.getFilePointer() + iOffset;
                } else if (bFrom == 1) {
                    gotoPos = hFile.file.length() + iOffset;
                } else {
                    gotoPos = iOffset; // start
                }
                hFile.file.seek(gotoPos);
                ret = 0;
            } catch (Exception ex) {
                DebugLog.logError(23, "CM_File.Seek Ex: %s", ex.toString());
                ret = 14;
            }
        }
        return ret;
    }

    /**
     * Get OS file system free space.
     * 
     * @param p_Size
     *            free space of filesystem.
     * @return Completion code
     */
    public static int getFreeSpace(LongHolder p_Size) {
        int ret;
        try {
            StatFs stat0 = new StatFs(CM_App.getInstance().getApplicationContext().getFilesDir().getPath()); // All
                                                                                                              // app
                                                                                                              // files

            // note we return bytes, not blocks
            long freeArea = stat0.getBlockSize() * (long) (stat0.getAvailableBlocks());
            p_Size.value = freeArea;
            ret = 0;
        } catch (Exception ex) {
            DebugLog.logError(23, "CM_File.GetFileSystemFreeSpace Ex: %s", ex.toString());
            ret = 14;
        }
        return ret;
    }

    /**
     * Utility function to read a file of a given length without the need to manually loop over the
     * read calls.
     * 
     * @param hFile
     *            file handle
     * @param pBuf
     *            buffer
     * @param cbBuf
     *            required buffer size to return data.
     * @return Completion code
     */
    public static int readFully(FileHolder hFile, byte[] pBuf, IntegerHolder cbBuf) {
        // cbBuf goes in as the requested count and comes back as the count actually read, which is
        // also the write offset into pBuf.
        int ret = 14;
        int gotBytes;
        int requestedBytes = cbBuf.value;
        cbBuf.value = 0;
        if (hFile.file == null) {
            DebugLog.logError(23, "Invalid hFile");
            ret = 14;
        } else {
            try {
                ret = 0;
                while (requestedBytes > 0) {
                    // Read to the remaining point.
                    // offset into buffer is the count read, cbBuf.value
                    gotBytes = hFile.file.read(pBuf, cbBuf.value, requestedBytes);
                    if (gotBytes == -1) {
                        // A short read that hits end of file still succeeds with the partial
                        // count. Code 6 is returned only when nothing was read at all.
                        ret = (cbBuf.value == 0) ? 6 : 0;
                        break;
                    } else {
                        requestedBytes -= gotBytes;
                        cbBuf.value = cbBuf.value + gotBytes;
                        ret = 0;
                    }
                }
            } catch (Exception ex) {
                DebugLog.logError(23, "CM_File.ReadAll Ex: %s", ex.toString());
                ret = 14;
            }
        }
        return ret;
    }

    /**
     * List all files in the app files directory.
     * 
     * @return List of randomly ordered filenames. Will be null upon failure.
     */
    public static StringArrayHolder listFiles() {
        String[] filelist = null;
        try {
            File cwd = new File(CM_App.getInstance().getApplicationContext().getFilesDir().getPath());
            filelist = cwd.list();
        } catch (Exception ex) {
            // filelist stays null
        }

        if (filelist != null) {
            StringArrayHolder list = new StringArrayHolder();
            list.names = filelist;
            // count is the enumeration cursor that nextName advances.
            list.count = 0;
            return list;
        } else {
            return null;
        }
    }

    /**
     * Enumerate the filenames on an allocated name list.
     * 
     * @param theNames
     *            List of filenames.
     * @return Next filename, null upon completion
     */
    public static String nextName(StringArrayHolder theNames) {
        String theCurrent = null;
        try {
            // Returns null once the names run out or after resetNameList has cleared them.
            if (theNames != null && theNames.names != null && theNames.count < theNames.names.length) {
                theCurrent = theNames.names[theNames.count++];
            }
        } catch (Exception fail) {
            // Ignore, return null
        }
        return theCurrent;
    }

    /**
     * Reset the name list enumeration.
     * 
     * @param theNames
     *            List of filenames.
     */
    public static void resetNameList(StringArrayHolder theNames) {
        if (theNames != null) {
            theNames.count = 0;
            // Clears the names as well, so enumeration ends rather than restarting; listFiles is
            // needed to enumerate again.
            theNames.names = null;
        }
    }

    /**
     * Create the Welcome Text file; returns the text string.
     * 
     * @param pFile
     *            text file name
     * @return Text string written to the file
     */
    public static String createWelcomeText(String pFile) {
        int status;
        FlagHolder out_Exist = new FlagHolder();
        status = FileOperations.fileExists(pFile, out_Exist);
        // The existence result is ignored; the file is written whatever it says.
        if (status != 0) {
            DebugLog.logError(23, "Unable to check Welcome text file availability, assume available");
        }
        // The file is written again on every call.
        FileOperations.getInstance();
        FileHolder hFile = new FileHolder();
        int stat = FileOperations.openFile(pFile, hFile);
        // Execution continues even when the open fails; writeFile then returns 14 on the null
        // handle.
        if (stat != 0) {
            DebugLog.logError(49, "Error creating welcome text file");
        }

        String s = CM_App.getInstance().getApplicationContext().getString(R.string.welcome_voicemail_text);
        // The count is in bytes of the encoded text, not characters. For example,
        // "é" is 1 char but 2 bytes in UTF-8.
        byte[] textBytes = s.getBytes();
        IntegerHolder cbData = new IntegerHolder(textBytes.length);
        stat = FileOperations.writeFile(hFile, textBytes, 0, cbData);
        FileOperations.closeFile(hFile);

        return s;
    }

    /**
     * Create the Welcome vnotes file from the app's resources unless it already exists.
     * 
     * @param pFile
     *            vnotes file name
     * @param vttFormat
     *            copy the VTT variant of the welcome message
     * @return Completion code
     */
    public static int installWelcomeFile(String pFile, boolean vttFormat) {
        FlagHolder out_Exist = new FlagHolder();
        int status = FileOperations.fileExists(pFile, out_Exist);
        if (status != 0) {
            // can't check if the file exists, pretend it does, no better solution.
            DebugLog.logError(23, "Unable to check Welcome vnote file availability, assume available");
            // Treating the file as present skips the install, which is preferred over overwriting
            // an existing file.
            out_Exist.enabled = true;
        }

        if (!out_Exist.enabled) {
            //
            // Copy from this app
            //
            InputStream inStream;
            if (vttFormat)
                inStream = CM_App.getInstance().openWelcomeMessageVtt();
            else
                inStream = CM_App.getInstance().openWelcomeMessage();
            if (inStream == null) {
                return 2;
            }

            // Copy the file
            //
            FileHolder outFile = new FileHolder();
            int stat = openFile(pFile, outFile);
            if (stat == 0) {
                try {
                    // available() is taken as the total length of the stream. If it undercounts,
                    // the copy stops early.
                    final int cbBuf = inStream.available();
                    int cbRead = 0;
                    int cbWrite;
                    byte[] buffer = new byte[FILEOPERATIONS_MAX_CHUNK_SIZE];
                    while (cbRead < cbBuf) {
                        cbWrite = inStream.read(buffer, 0, FILEOPERATIONS_MAX_CHUNK_SIZE);
                        // A read returning -1 before cbBuf bytes have been copied would make this
                        // write fail with a negative count.
                        cbRead += cbWrite;
                        stat = writeFile(outFile, buffer, 0, new IntegerHolder(cbWrite));
                        if (stat != 0) {
                            // discard the partly written file
                            closeFile(outFile);
                            // The partly written file is removed so that a later call installs it
                            // again instead of seeing it as already present.
                            deleteFile(pFile);
                            return stat;
                        }
                    }
                    closeFile(outFile);
                    return 0;
                } catch (Exception e) {
                    DebugLog.logError(23, "Exception: " + e.toString());
                    closeFile(outFile);
                    deleteFile(pFile);
                    return 14;
                }
            }
            return stat;
        }

        return 0;
    }

    /**
     * Get external storage path
     * 
     * @return External storage path as String
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Check if file name is valid
     * 
     * @param filename
     *            file name
     * @return True if file name is valid; False otherwise
     */
    private static boolean isValidFileName(String filename) {
        // Only uppercase letters, digits, '-' and '.' are allowed. The name must be 1 to 20 chars
        // and must not start with '.' or '-'.
        final String SAFE_CHARS = "-.0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // ,; are excluded
        boolean bValid = false;
        final int connameMaxLen = FILENAME_MAX_LENGTH;
        int nameLen = filename.length();
        if (!(nameLen == 0 || nameLen > connameMaxLen || filename.charAt(0) == '.' || filename.charAt(0) == '-')) {
            do {
                for (int i = 0; i < nameLen; i++) {
                    if (!(SAFE_CHARS.indexOf(filename.charAt(i)) == -1))
                        continue;
                    return bValid;
                }

                bValid = true;
            } while (false);
        }

        return bValid;
    }
    
    /**
     * Called by CM_FileReceiver; true means storage is low.
     */
    protected static void setFlag(boolean lowStorage){
        synchronized (lock) {
            FileOperations.lowStorage = lowStorage;
        }
    }
}
