package com.lanrerex.vtt;

import com.lanrerex.integration.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Info Codec
 */
public final class VttInfoCodec extends ByteCodec 
{
    /*
     * Flat Info object
     */
    VttNotice info;

    /* Pointer to VttService. */
    final VttService owner;

    protected VttInfoCodec(final VttService notifyTarget) 
        {
        info = new VttNotice();
        owner = notifyTarget;
        }

    /**
     * Read data from a byte array and parse into info.
     * 
     * @param data
     *            Input source
     * @exception IOException
     *                The stream is corrupt.
     */
    @Override
    public final void write(final byte[] data) throws IOException 
        {
        // Fields are read in the order label, value, detail, which must match read(). Short
        // input throws EOFException from readUTF.
        final ByteArrayInputStream byteArray = new ByteArrayInputStream(data);
        final DataInputStream inputStream = new DataInputStream(byteArray);
        info.label = inputStream.readUTF();
        info.value = inputStream.readUTF();
        info.detail = inputStream.readUTF();
        }

    /**
     * @return An array holding a byte-coded representation of current info.
     */
    @Override
    public final byte[] read() throws IOException 
        {
        final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(byteArray);

        // write values to data output stream
        data.writeUTF(info.label);
        data.writeUTF(info.value);
        data.writeUTF(info.detail);

        data.flush();
        // The layout is each field as a 2-byte length followed by modified UTF-8.
        return byteArray.toByteArray();
        }
}
