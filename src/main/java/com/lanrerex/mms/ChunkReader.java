package com.lanrerex.mms;

import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;

/**
 * ChunkReader tracks the position while reading through a sequence of chunks.
 */
public final class ChunkReader {
    // pointer to the parent container
    final MmsService session;

    // pointer to the FileOperations API
    protected FileOperations fileStore;

    // pointer to the array of MmsLogEntry objects
    protected MmsLogEntry[] chunks;

    // current chunk index
    protected int chunkIndex;

    // current chunk count
    protected int chunkCount;

    // chunk data
    public byte[] buffer;

    // must be set when the current chunk is finished; reset to false afterwards
    public boolean ready;

    // file handle closed when the current chunk is finished
    public FileHolder hashState;

    // current MmsLogEntry object, null after the last chunk
    public MmsLogEntry currentChunk;

    // current offset within the current MmsLogEntry object
    public int chunkOffset;

    /**
     * Instantiates a ChunkReader instance.
     * 
     * @param session the parent session
     * @param chunks the array of MmsLogEntry objects
     * @param chunkCount the total chunk count
     */
    public ChunkReader (MmsService session,
                        MmsLogEntry[] chunks,
                        int chunkCount) {
        this.session = session;

        // The reader needs at least one chunk, because the constructor immediately reads the first
        // element of the array.
        DebugLog.assertCondition(chunks != null);
        DebugLog.assertCondition(chunkCount > 0);

        this.fileStore = FileOperations.getInstance();
        this.chunks = chunks;
        this.chunkIndex = 0;
        this.chunkCount = chunkCount;
        this.buffer = null;
        this.ready = false;
        this.hashState = new FileHolder();
        this.currentChunk = chunks[this.chunkIndex];
        this.chunkOffset = 0;
    }

    /**
     * Advances the offset within the current chunk, moving to the next chunk
     * when the current one is finished.
     * 
     * @param n the amount to advance
     */
    public final void advance (int n) {
        this.chunkOffset += n;
        // An advance must never move past the end of the current chunk; callers split reads at
        // chunk boundaries.
        DebugLog.assertCondition(this.chunkOffset <= this.currentChunk.length);

        // When the current chunk is used up exactly, the reader moves to the next one and resets
        // the offset to 0.
        if (this.chunkOffset == this.currentChunk.length) {
            this.chunkOffset = 0;
            this.chunkIndex ++;
            DebugLog.assertCondition(this.chunkIndex <= this.chunkCount);

            // After the last chunk, currentChunk becomes null and must not be advanced again.
            if (this.chunkIndex == this.chunkCount) {
                this.currentChunk = null;
            } else {
                this.currentChunk = chunks[this.chunkIndex];
            }

            // The caller must set ready before finishing a chunk. The file handle is closed once
            // per chunk, and ready is then cleared for the next chunk.
            DebugLog.assertCondition(this.ready);
            DebugLog.assertCondition(FileOperations.closeFile(this.hashState) == 0);
            this.ready = false;
        }
    }
}
