/*
 * Provides two static audio helpers. One plays a short tone on the ring stream. The other opens an
 * audio file in a temporary MediaPlayer to read its length in milliseconds. Both catch exceptions
 * and log them through DebugLog, so callers get a default result instead of an exception.
 */
package com.lanrerex.integration.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.io.FileInputStream;
import java.io.IOException;

/*
 * Android specific sound helpers
 */
public final class Sound
{
    /**
     * Plays an audible tone.
     */
    public static boolean playTone() {
        try {
            // 100 is the top of ToneGenerator's 0 to 100 volume range.
            ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_RING, 100);
            generator.startTone(27);
        } catch (Exception e) {
            DebugLog.logError(23, "ToneGen exception %s", e.toString());
        }
        
        // Returns true even when the tone failed to start.
        return true;
    }

    /**
     * Determines the duration of a file passed as path
     * @param file Path of the audio file
     * @return Returns the duration in milliseconds length of the file
     */
    public static int getPlaybackDuration(String file)
    {
        // Stays 0 when opening, reading or preparing the file fails.
        int result = 0;
        MediaPlayer player = null;
        FileInputStream stream = null;
        
        try {
            player = new MediaPlayer();
            // A name with no slash is taken as relative to the app's files directory, so "a.wav"
            // becomes filesDir + "/a.wav".
            if (file.indexOf("/") == -1) {
                file = CM_App.getInstance().getApplicationContext().getFilesDir().getPath()
                        + "/"
                        + file;
            }
            DebugLog.logInfo(23, "CM_Sound.GetPlaybackDuration File: " + file);
            
            stream = new FileInputStream(file);
            // The descriptor is passed rather than the path, so the stream stays open until
            // prepare has read it and is closed only in the finally block.
            player.setDataSource(stream.getFD());
            player.prepare();

            result = player.getDuration();
        } catch (Exception e) {
            DebugLog.logInfo(23, "CM_Sound.GetPlaybackDuration error: " + e.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
            
            // The player is released on every path, both success and failure, once the duration
            // has been read.
            if (player != null) {
                player.release();
            }
        }
        DebugLog.logInfo(23, "CM_Sound.GetPlaybackDuration: Result = " + result);
        
        return result;
    }
}
