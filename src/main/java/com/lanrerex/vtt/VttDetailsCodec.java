package com.lanrerex.vtt;

import com.lanrerex.integration.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Details Codec
 */
public final class VttDetailsCodec extends ByteCodec 
{
    /*
     * Flat Plan Details object
     */
    VttPlan details;

    /* Pointer to VttService. */
    final VttService owner;

    protected VttDetailsCodec(final VttService notifyTarget) 
        {
        details = new VttPlan();
        owner = notifyTarget;
        }

    /**
     * Read data from a byte array and parse into details.
     * 
     * @param data
     *            Input source
     * @exception IOException
     *                The stream is corrupt.
     */
    @Override
    public final void write(final byte[] data) throws IOException 
        {
        // The order must match read(): name, then two 4-byte big-endian ints for planCode and
        // planType, then six strings. Swapping any pair shifts all following fields.
        final ByteArrayInputStream byteArray = new ByteArrayInputStream(data);
        final DataInputStream inputStream = new DataInputStream(byteArray);
        details.planName = inputStream.readUTF();
        details.planCode = inputStream.readInt();
        details.planType = inputStream.readInt();
        details.transcriptionMode = inputStream.readUTF();
        details.duration = inputStream.readUTF();
        details.price = inputStream.readUTF();
        details.description = inputStream.readUTF();
        details.descriptionEs = inputStream.readUTF();
        details.planNameEs = inputStream.readUTF();
        }

    /**
     * @return An array holding a byte-coded representation of current details.
     */
    @Override
    public final byte[] read() throws IOException 
        {
        final ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        final DataOutputStream data = new DataOutputStream(byteArray);

        // write values to data output stream
        data.writeUTF(details.planName);
        // Each int takes exactly 4 bytes; for example, planCode 7 is written as 00 00 00 07.
        data.writeInt(details.planCode);
        data.writeInt(details.planType);
        data.writeUTF(details.transcriptionMode);
        data.writeUTF(details.duration);
        data.writeUTF(details.price);
        data.writeUTF(details.description);
        data.writeUTF(details.descriptionEs);
        data.writeUTF(details.planNameEs);

        // Flushed so the buffered bytes are in byteArray before it is copied.
        data.flush();
        return byteArray.toByteArray();
        }
}
