package com.lanrerex.integration;

import java.io.IOException;

/**
 * Base class for codecs that read and write byte data.
 */
public abstract class ByteCodec 
{
    /**
     * Public and not interpreted by this class; subclasses decide what the bits mean.
     */
    public int flags;
    /**
     * Reads data.
     * @return byte array with the data read
     * @throws IOException if reading fails
     */
    public abstract byte[] read() throws IOException;

/**
     * Writes the given <i>data</i>.
     * @param data byte array to be written
     * @throws IOException if writing fails
     */
    public abstract void write(final byte[] data) throws IOException;
}
