/*
 * Builds a ServerResponse from XML held in an internal file, in a file inside a directory, or in a
 * byte array, always passing the bytes to a new ResponseParser; it also offers helpers to read
 * results. Each parse method returns a ServerResponse even when reading or parsing fails, so
 * callers get a possibly empty object rather than null or an exception.
 */
package com.lanrerex.vtt;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.logging.Logger;

public final class VttResponseLoader {

    /**
     * Returns the first element of response.transcriptions, or null when the response or the list
     * is null or the list is empty.
     */
    public static VttGroup firstEntry(ServerResponse response)
    {
        VttGroup result = null;

        if ((null != response) && (null != response.transcriptions))
        {
            final int len = response.transcriptions.size();
            
            if (len != 0)
            {
                result = (VttGroup) response.transcriptions.elementAt(0);
            }
        }
        
        return result;
    }
    
    /**
     * Returns the highest scoring candidate in the given list of candidates. 
     * 
     * @param list [Vector]
     * @return highest scoring VttCandidate
     */
    static public VttCandidate findHighestScore(final Vector list) {
        // The first candidate seeds max, so negative scores still compete; a later candidate
        // replaces it only with a strictly greater score, so ties keep the earlier one. With
        // scores 0.3, 0.8 and 0.8 the second is returned, and an empty list returns null.
        float max = 0;
        float score = 0;
        VttCandidate candidate = null;

        for (int i = 0; i < list.size(); ++i) {
            final VttCandidate inbound = (VttCandidate) list.elementAt(i);
            if (candidate == null) {
                candidate = inbound;
                if (null == candidate.scoreText) {
                    max = 0;
                } else {
                    try {
                        max = Float.valueOf(candidate.scoreText.trim());
                    } catch (NumberFormatException e) {
                        System.out.println("NumberFormatException: " + e.getMessage());
                    }
                }
            } else {
                if (null == inbound.scoreText) {
                    score = 0;
                } else {
                    try {
                        // If scoreText does not parse, score keeps the previous candidate's value
                        // and is compared again; for the first candidate, max stays 0.
                        score = Float.valueOf(inbound.scoreText.trim());
                    } catch (NumberFormatException e) {
                        System.out.println("NumberFormatException: " + e.getMessage());
                    }
                }

                if (score > max) {
                    candidate = inbound;
                    max = score;
                }
            }
        }
        return candidate;
    }

    public static ServerResponse parseFile(String xmlFile)
    {
    	ServerResponse vttNav = new ServerResponse();
        byte xml[] = null;
        
        // A null name skips everything and returns an empty ServerResponse.
        if (null != xmlFile)
        {
            final int logComponentId = 49;
            
            try
            {
                // Sizes the buffer from FileStreams.internalFileLength and fills it with one read
                // call; an IOException is only printed, so parsing below still runs.
                xml = new byte[(int) FileStreams.internalFileLength(xmlFile)];
                FileInputStream f = FileStreams.openInternalInput(xmlFile);                
                f.read(xml);
                f.close();                
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }           
            
            try 
            {
                ResponseParser xmlParser = new ResponseParser();
                // If the buffer was never allocated, xml.length fails here and is caught and
                // logged like a parser error, leaving the response empty.
                xmlParser.parse(xml, xml.length, vttNav);
            }
            catch (Exception e)
            {
                Logger.logWarning(logComponentId, "XML parser exception");
                e.printStackTrace();
            }
        }
        return vttNav;
    }
    
    /**
     * Follows the same flow as parseFile but reads fileName inside dirName through
     * FileStreams.fileLength and openInputStream; only fileName is checked for null.
     */
    public static ServerResponse parseAsset(String dirName, String fileName)
    {
        ServerResponse vttResponse = new ServerResponse();

        byte xml[] = null;
        
        if (null != fileName)
        {

        	try 
            {
                xml = new byte[(int) FileStreams.fileLength(dirName, fileName)];
                FileInputStream f = FileStreams.openInputStream(dirName, fileName);
                f.read(xml);
                f.close();
            } 
            catch (IOException e) 
            {
                e.printStackTrace();
            }
            
            try 
            {
                ResponseParser xmlParser = new ResponseParser();
                xmlParser.parse(xml, xml.length, vttResponse);
            }
            catch (Exception e)
            {
                Logger.logWarning(49, "XML parser exception");
                e.printStackTrace();
            }
        }
        
        return vttResponse;
    }
    
   /**
    * Parses an in-memory buffer; a null array fails at xml.length inside the try and yields an
    * empty ServerResponse.
    */
   public static ServerResponse parseBytes(final byte[] xml)
   {
      ServerResponse vttResponse = new ServerResponse();

      try 
      {
         ResponseParser xmlParser = new ResponseParser();
         xmlParser.parse(xml, xml.length, vttResponse);
      }
      catch (Exception e)
      {
         Logger.logWarning(49, "XML parser exception");
         e.printStackTrace();
      }

      return vttResponse;
   }
}
