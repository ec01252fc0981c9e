/*
 * Wraps file access in the app's private files directory behind static methods that return integer
 * status codes, 0 on success, and pass results back through holders such as FileHolder, Counter,
 * FlagHolder and LongRef. A file is opened into a FileHolder with open, then read, written, seeked
 * and sized through the RandomAccessFile it stores, and released with close, which nulls the
 * handle. Bare names resolve under the files directory, while open and delete also accept a path
 * containing '/'. Deleting a bare name compares free space before and after and posts a
 * space-freed action to the service, and the storage receiver sets the shared welcome flag under a
 * lock.
 */
package com.lanrerex.integration.file;

import android.os.Environment;
import android.os.StatFs;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.integration.ExtensionMarker;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.FlagHolder;
import com.lanrerex.integration.Counter;
import com.lanrerex.integration.LongRef;
import com.lanrerex.integration.StringListHolder;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.logging.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

public final class FileOps implements ExtensionMarker
{
  protected static final String NETWORK = "-";
  protected static final String NOTE = ".";
  protected static final String ALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  protected static final String NUM = "0123456789";
  /**
   * Allowed name characters are the dash, the dot, the ten digits and the uppercase letters;
   * lowercase letters and '/' are not in the set.
   */
  protected static final String ANAZ = NETWORK.concat(NOTE).concat(NUM).concat(ALPHA);
  protected static final String VALCHARS = ANAZ;
  protected static final int NSIZE = 20;

  /**
   * Longest accepted name, 20 characters, checked by isValidName.
   */
  protected static final int MAXCHARLEN = NSIZE;
  

  private static FileOps instance =  null;
  /**
   * Set true when the storage receiver reports low storage and false when it reports storage OK.
   */
  private static boolean welcomeFlag;
  private static Object lock;
  static
  {
    welcomeFlag = false;
    lock = new Object();
  }
  
  private FileOps()
  {
    super();
  }
  
  /*--------------------------------------------------------------------------*
   | File operations
   *--------------------------------------------------------------------------*/
  public static int open(String fileName, FileHolder hFile)
  {
      // Stays 14 if an exception is thrown; a null holder returns 9 and a name failing isValidName
      // returns 4.
      int rc = 14;
      try
      {
          if (hFile == null)
          {
              Logger.logError(23, "Invalid hFile");
              return 9;
          }

          // With a '/' the whole string is the path and only the part after the last '/' is
          // validated, e.g. "/data/A1.DAT" validates "A1.DAT"; without one the name is placed
          // under the files directory.
          boolean fullName = fileName.indexOf("/") == -1 ? false : true;
          String name = "";
          String path = "";

          if (fullName)
          {
              path = fileName;
              name = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
          }
          else
          {
              name = fileName;
              path = getFilesDirPath() + "/" + name;
          }

          if (fileName != null && isValidName(name))
          {
              // Mode rw creates the file when missing and keeps existing content, with the pointer
              // starting at offset 0.
              hFile.file = new RandomAccessFile(path, "rw");
              rc = 0;
          }
          else
          {
              rc = 4;
          }
      }

      catch (Exception e)
      {
          Logger.logError(23, "CM_File.Open Ex: %s", e.toString());
      }

      return rc;
  }

  public static int delete(String fileName)
  {
      int freeRC = 0;
      int freeRC2 = 0;
      boolean fullName = false;
      LongRef freeSpaceBefore = new LongRef();
      LongRef freeSpaceAfter = new LongRef();
      // Becomes 0 only when File.delete reports success; a missing file or a failed delete returns
      // 14.
      int rc = 14;

      try
      {
          if (fileName.indexOf("/") != -1)
          {
              fullName = true;
          }
          File fileW;

          // Free space is sampled before the delete only for bare names, so a full path never
          // triggers the space-freed notification.
          if (fullName)
          {
              //this is for passed in full path and file names
              fileW = new File(fileName);
          }
          else
          {
              //only calculate free space for external storage
              freeRC = getFreeSpace(freeSpaceBefore);
              fileW = new File(getFilesDirPath() + "/" + fileName);
          }
          boolean deleteRC = fileW.delete();
          if (deleteRC == true)
          {
              rc = 0;
          }
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.Delete Ex: %s", e.toString());
      }
      finally
      {
          // Runs even after an exception; the notification needs both samples to succeed and free
          // space to have grown, e.g. 4,096,000 bytes before and 4,100,096 after.
          freeRC2 = getFreeSpace(freeSpaceAfter);
          //now that file is deleted, notify app that more space is now available
          if (fullName == false && freeRC == 0 && freeRC2 == 0)
          {
              if (freeSpaceAfter.value > freeSpaceBefore.value)
              {
                  notifySpaceFreed();
              }
          }
      }
      return rc;
  }

  public static int close(FileHolder hFile)
  {
      int rc = 0;
      try
      {
          // Closing an already closed holder does nothing and returns 0; the handle is nulled so
          // later calls see an invalid holder.
          if (hFile.file != null)
          {
              hFile.file.close();
              hFile.file = null;
          }
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.Close Ex: %s", e.toString());
          rc = 14;
      }
      return rc;
  }

  public static int seek(FileHolder hFile, int seekOffset, int seekFlag)
  {
      int rc = 14;
      long finalOffset = 0;
      if (hFile.file == null)
      {
          Logger.logError(23, "Invalid hFile");
          return rc;
      }

      try
      {
          // E.g. with length 100 and pointer 40, offset -10 gives 90 for flag 1, 30 for flag 2 and
          // -10 for any other flag, and RandomAccessFile.seek throws on a negative offset, so that
          // call returns 14.
          switch (seekFlag)
          {
              case 2:
              {
                  //offset relative to current position
                  finalOffset = hFile.file.getFilePointer() + seekOffset;
                  break;
              }
              case 1:
              {
                  //offset relative to EOF
                  finalOffset = hFile.file.length() + seekOffset;
                  break;
              }
              default:
              {
                  finalOffset = seekOffset;
                  break;
              }
          }
          hFile.file.seek(finalOffset);
          rc = 0;
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.Seek Ex: %s", e.toString());
      }
      return rc;
  }

  public static int getPosition(FileHolder hFile, Counter position)
  {
      int rc = 14;

      if (hFile.file == null)
      {
          Logger.logError(23, "Invalid hFile");
          return rc;
      }
      try
      {
          // The long file pointer is narrowed to int to fit the Counter.
          position.value = (int)hFile.file.getFilePointer();
          rc = 0;
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.GetPosition Ex: %s", e.toString());
      }
      return rc;
  }

  public static int write(FileHolder hFile, byte[] buf, int bufOffset, Counter size)
  {
      int rc = 14;

      if (hFile.file == null)
      {
          size.value = 0;
          Logger.logError(23, "Invalid hFile");
          return rc;
      }
      try
      {
          // Writes size.value bytes from buf starting at bufOffset, at the current file pointer;
          // size is left unchanged, and an exception leaves rc at 14.
          hFile.file.write(buf, bufOffset, size.value);
          rc = 0;
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.Write Ex: %s", e.toString());
      }
      return rc;
  }

  public static int writeChunk(FileHolder hFile, byte[] buf, Counter size)
  {
      return write(hFile, buf, 0, size);
  }

  public static int writeAt(FileHolder hFile, byte[] buf, int bufOffset, Counter size)
  {
      // Same as write; bufOffset indexes into buf, not into the file.
      return write(hFile, buf, bufOffset, size);
  }

  public static int writeFromStart(FileHolder file,  byte[] buf, Counter size)
  {
      // The offset is into buf, so data still goes to the current file pointer rather than the
      // file start.
      int offset = 0;
      int rc = 0;

      rc = write(file, buf, offset, size);

      return rc;
  }

  public static int read(FileHolder hFile, byte[] buf, Counter size)
  {
      int rc = 14;
      if (hFile.file == null)
      {
          size.value = 0;
          Logger.logError(23, "Invalid hFile");
          return rc;
      }
      try
      {
          // A single read may return fewer bytes than requested; size.value is replaced by the
          // count actually read, and end of file gives size 0 and 6.
          int readBytes = hFile.file.read(buf, 0, size.value);
          if (readBytes == -1) // EOF
          {
              size.value = 0;
              rc = 6;
          }
          else
          {
              size.value = readBytes;
              rc = 0;
          }
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.Read Ex: %s", e.toString());
      }
      return rc;
  }

  public static int readAll(FileHolder hFile, byte[] buf, Counter size)
  {
      int rc = 14;
      // size.value is the request on entry and becomes the running total, so each partial read
      // lands at buf[size.value].
      int remaining = size.value;
      int readBytes = 0;

      size.value = 0;
      if (hFile.file == null)
      {
          Logger.logError(23, "Invalid hFile");
          return rc;
      }

      try
      {
          while (remaining > 0)
          {
              readBytes =  hFile.file.read(buf, size.value, remaining);
              // End of file after some data still returns 0, e.g. asking for 100 with 30 left
              // yields size 30 and 0; only an immediate end of file returns 6.
              if (readBytes == -1) // EOF
              {
                  rc = 0;
                  if (size.value == 0)
                  {
                      rc = 6;
                  }
                  return rc;
              }
              else
              {
                  remaining -= readBytes;
                  size.value += readBytes;
              }
          }
          rc = 0;
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.ReadAll Ex: %s", e.toString());
      }
      return rc;
  }
  public static int getSize(FileHolder hFile, Counter size)
  {
     int rc = 14;
      if (hFile.file == null)
      {
         Logger.logError(23, "Invalid hFile");
         return rc;
      }

      try
      {
         // The long length is narrowed to int to fit the Counter.
         size.value = (int)hFile.file.length();
         rc = 0;
      }
      catch (Exception e)
      {
         Logger.logError(23, "CM_File.GetSize Ex: %s" ,e.toString());
      }
      return rc;
  }
  /**
   * Looks only in the files directory; on exception the flag is left untouched and 14 is returned.
   */
  public static int exists2(String filename, FlagHolder flag)
  {
     int rc = 0;

     try
     {
        File file = new File(getFilesDirPath() + "/" + filename);
        flag.enabled = file.exists();
     }
     catch (Exception e)
     {
        Logger.logError(23,"CM_File.FileExists Ex: %s",e.toString());
        rc = 14;
     }
     return rc;
  }

  /*--------------------------------------------------------------------------*
   | Rename, exist, size
   *--------------------------------------------------------------------------*/
  public static int rename(String fileName, String newFileName)
  {
      int rc = 0;

      try
      {
          // Both names resolve under the files directory; a false renameTo, such as for a missing
          // source, returns 14.
          File file = new File(getFilesDirPath() + "/" + fileName);
          File newFile = new File(getFilesDirPath() + "/" + newFileName);

          if (file.renameTo(newFile) == false)
          {
              rc = 14;
          }
      }
      catch (Exception e)
      {
          Logger.logError(23, "CM_File.Rename Ex: %s", e.toString());
          rc = 14;
      }
      return rc;
  }

  /*--------------------------------------------------------------------------*
   | Singleton instance
   *--------------------------------------------------------------------------*/
  public static FileOps getInstance()
  {
      // Creates the instance on first call; it carries no state, since every field and method of
      // the class is static.
      if (instance == null)
      {
          instance = new FileOps();
      }
      return instance;
  }

  /*--------------------------------------------------------------------------*
   | List operations
   *--------------------------------------------------------------------------*/
  public static StringListHolder listFiles()
  {
      String[] theFiles = null;
      StringListHolder list = null;

      try
      {
          // Returns null when the directory can't be listed or an exception occurs; otherwise the
          // cursor count starts at 0.
          File theDir = new File(getFilesDirPath());
          theFiles = theDir.list();

          if (theFiles != null)
          {
              list = new StringListHolder();
              list.names = theFiles;
              list.count = 0;
          }
      }
      catch (Exception e)
      {
          list = null;
      }
      return list;
  }

  public static String nextEntry(StringListHolder list)
  {
      String s = null;
      // Returns names in order and advances count; after the last one, or for a cleared list, it
      // returns null.
      if ((list != null) && (list.names != null) && (list.count < list.names.length))
      {
          try
          {
              s = list.names[list.count++];
          }
          catch (Exception e)
          {
          }
      }
      return s;
  }

  public static void clearList(StringListHolder list)
  {
      if (list != null)
      {
          // Resets the cursor and drops the names, so nextEntry returns null until a new list is
          // made.
          list.count = 0;
          list.names = null;
      }
      return;
  }

  /*--------------------------------------------------------------------------*
   | Copy files
   *--------------------------------------------------------------------------*/
  public static int  copyWelcomeFile(String filename, boolean isVtt)
  {
      InputStream is = null;
      FileHolder file = new FileHolder();

      int rc = 0;
      int chunkSize = 2*1024;

      FlagHolder flag = new FlagHolder();
      // If the existence check fails the file is assumed present, so nothing is copied and 0 is
      // returned.
      rc = exists2(filename, flag);
      if (rc != 0)
      {
          Logger.logError(23, "Unable to check Welcome vnote file availability, assume available");
          flag.enabled = true;
      }
      if (flag.enabled == false) // file not exists
      {
          if (isVtt)
          {
              is = CM_App.getInstance().openWelcomeMessageVtt();
          }
          else
          {
              is = CM_App.getInstance().openWelcomeMessage();
          }

          if (is == null)
          {
              // Returns 2 when the welcome stream for the chosen format can't be opened.
              return 2;
          }

          // open applies isValidName, so a lowercase or over-20-character name returns 4 without
          // copying.
          rc = open(filename,  file);

          if (rc == 0)
          {
              try
              {
                  int nBytes = is.available();
                  byte[] bt = new byte[chunkSize];
                  int totalRead = 0;

                  // Copies in 2 KB chunks until the byte count from available is reached, e.g.
                  // 5000 bytes go as 2048, 2048 and 904 when each read fills what is left.
                  while (totalRead < nBytes)
                  {
                      int read = is.read(bt, 0, chunkSize);
                      totalRead += read;
                      rc = writeChunk(file, bt, new Counter(read));
                      if (rc != 0)
                      {
                          // A failed write closes and deletes the partial file, so the next call
                          // finds it missing and copies again.
                          close(file);
                          delete(filename);
                          return rc;
                      }
                  }
                  close(file);
              }
              catch (Exception ex)
              {
                  Logger.logError(23, "Exception: " + ex.toString());
                  // Unable to copy the Welcome Message - file should be non-existing and uncovered
                  close(file);
                  delete(filename);
                  return 14;
              }
          }
          return rc;
      }
      return 0;
  }

  /*--------------------------------------------------------------------------*
   | Just write some sensible translatable text for the welcome text file
   *--------------------------------------------------------------------------*/
  public static String writeWelcomeText(String welcomeVnName)
  {
      FlagHolder flag = new FlagHolder();
      // The existence result is only logged; the file is opened and written either way.
      int rc = exists2(welcomeVnName, flag);

      if (rc != 0)
      {
          Logger.logError(23, "Unable to check Welcome text file availability, assume available");
      }


      FileOps fo = FileOps.getInstance();
      FileHolder file = new FileHolder();
      // A failed open only logs; writeChunk then sees a null handle and returns 14, and the
      // message is still returned.
      int result = fo.open(welcomeVnName,file);
      if (result != 0)
      {
          // Log this
          Logger.logError(49, "Error creating welcome text file");
      }
      String welcomeMessage = CM_App.getInstance().getApplicationContext().getString(R.string.welcome_voicemail_text);
      // getBytes uses the platform default charset, which is UTF-8 on Android.
      byte[] welcomeBytes = welcomeMessage.getBytes();
      Counter c = new Counter(welcomeBytes.length);
      fo.writeChunk(file,welcomeBytes,c);
      fo.close(file);
      return welcomeMessage;
  }

  /*--------------------------------------------------------------------------*
   | Helpers
   *--------------------------------------------------------------------------*/
  public static String getExternalStoragePath()
  {
      return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  protected static void setWelcomeFlag(boolean space)
  {
      // Synchronizes on the static lock object created in the static initializer.
      synchronized(lock)
      {
          welcomeFlag = space;
      }
  }

  private static String getFilesDirPath()
  {
      return CM_App.getInstance().getApplicationContext().getFilesDir().getPath();
  }

  private static void notifySpaceFreed()
  {
      // Posts only when the service instance exists, so deletes made before the service starts
      // send nothing.
      if (CM_Service.getInstance() != null)
      {
          CM_Service.postAction("com.lanrerex.app.vnotes.FILE_SPACE_FREED");
      }
  }

  private static boolean isValidName(String s)
  {
      boolean rc = false;
      String VALIDCHARS = "";
      // make sure that the name is valid ie. doesn't begins with "." or "-"
      // It must only be numeric, alphabets and dash only
      int stringLen = s.length();

      // Rejects empty names, names over 20 characters, and names starting with '.' or '-', such as
      // ".A" or "-A".
      if (stringLen == 0 || stringLen > MAXCHARLEN || (s.charAt(0) == '.' || s.charAt(0) == '-'))
      {
          return rc;
      }
      VALIDCHARS = VALCHARS;
      // Every character must appear in VALCHARS, so "ABC-1.DAT" passes but "abc" fails on its
      // first letter.
      for (int i = 0; i < stringLen; i++)
      {
          int index = VALIDCHARS.indexOf(s.charAt(i));
          if (index == -1)
          {
              return rc;
          }
      }
      rc = true;
      return rc;
  }

  public static int getFreeSpace(LongRef freeSpace)
  {
   int rc = 0;
      try
      {
       StatFs fileStat = new StatFs(getFilesDirPath());
       long blocks = fileStat.getAvailableBlocks();
       long blockSize = fileStat.getBlockSize();
       // Free bytes are available blocks times block size, e.g. 1000 blocks of 4096 bytes give
       // 4,096,000; on exception the value is untouched and 14 is returned.
       freeSpace.value = blockSize * blocks;
      }
      catch(Exception e)
      {
         Logger.logError(23,"CM_File.GetFileSystemFreeSpace Ex: %s",e.toString());
         rc = 14;
      }
      return rc;
  }
}
