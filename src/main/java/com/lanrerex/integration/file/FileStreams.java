package com.lanrerex.integration.file;

import android.content.Context;

import com.lanrerex.integration.app.CM_App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public final class FileStreams
{
  // Utility methods to create FileInputStream and FileOutputStream.
  public static FileInputStream openInputStream(String externalPath, String filename) throws FileNotFoundException
  {
      FileInputStream is = null;
      // A null externalPath means a file in the app's private files directory. Otherwise the name
      // is appended to externalPath with '/'.
      if (externalPath == null)
      {
          is = openInternalInput(filename);
      }
      else
      {
          try
          {
              is = new FileInputStream(externalPath + "/" + filename);
          }

          catch (FileNotFoundException fnf)
          {
              throw fnf;
          }
       }
       return is;
  }

  // Get Java output stream associated with the file whose name is given, opened private
  public static FileOutputStream openOutput(String name) throws FileNotFoundException
  {
      FileOutputStream out = null;
      Context c = CM_App.getInstance().getApplicationContext();

      try
      {
         // Without MODE_APPEND, openFileOutput replaces any existing content. The name must not
         // contain a path separator.
         out = c.openFileOutput(name, Context.MODE_PRIVATE);
      }
      catch (FileNotFoundException fnf)
      {
          throw fnf;
      }
      return out;
  }

  // Get Java output stream associated with the file whose name is given, opened private
  public static FileOutputStream openAppendOutput(String name) throws FileNotFoundException
  {
      FileOutputStream out = null;
      Context c = CM_App.getInstance().getApplicationContext();
      try
      {
          out = c.openFileOutput(name, Context.MODE_PRIVATE);
      }
      catch (FileNotFoundException fnf)
      {
          throw fnf;
      }
      return out;
  }
  // Get file length
  public static long fileLength( String externalPath, String filename)
  {
     long length = 0;
       // File.length() returns 0 for a missing file, so 0 does not distinguish empty from absent.
       if (externalPath == null)
       {
          length = internalFileLength(filename);
       }
       else
       {
          File file = new File(externalPath + "/" + filename);
          length = file.length();
       }
       return length;

  }
  // Open stream to internal file for input
  public static FileInputStream openInternalInput(String filename) throws FileNotFoundException
  {
      FileInputStream is = null;
      Context c = CM_App.getInstance().getApplicationContext();
      try
      {
         is = c.openFileInput(filename);
      }
      catch (FileNotFoundException fnf)
      {
          throw fnf;
      }
      return is;
  }

  // Returns the length (size, in bytes) of internal file whose name is given
  public static long internalFileLength(String name)
  {
     long len = 0;
     // Same directory that FileOps uses for bare names, so sizes match files it wrote.
     String internalPath = CM_App.getInstance().getApplicationContext().getFilesDir().getPath();
     File file = new File(internalPath + "/" + name);
     len = file.length();
     return len;
  }
}
