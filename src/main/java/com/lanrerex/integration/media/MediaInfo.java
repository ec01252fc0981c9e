package com.lanrerex.integration.media;

import android.media.MediaMetadataRetriever;

/**
 * Reads the properties of a media file.
 */
public final class MediaInfo
{
    /**
     * @return the duration of the audio file in milliseconds, or -1 if it is not known.
     */
    public static long getDuration(final String fileName) throws Exception
    {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(fileName);
            final String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? -1L : Long.parseLong(duration);
        } finally {
            retriever.release();
        }
    }
}
