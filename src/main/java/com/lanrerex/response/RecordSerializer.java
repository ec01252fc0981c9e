package com.lanrerex.response;

import com.lanrerex.integration.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Serializes and deserializes the fields of a MessageEntry.
 */
public final class RecordSerializer extends Codec
{

    final VttService session;

    /**
     * The entry that was last read or is to be written.
     */
    MessageEntry entry = new MessageEntry();


    protected RecordSerializer( VttService _session )
    {
        super();
        session = _session;
    }

    /**
     * Reads the entry fields from the given record data.
     *
     * @param recordData serialized entry
     */
    @Override
    public final void write( byte[] recordData )
            throws IOException
    {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream( recordData );
        DataInputStream byteStream = new DataInputStream( byteArrayInputStream );
        // A missing field or truncated record throws EOFException, which leaves the fields before
        // it already overwritten.
        entry.title = byteStream.readUTF();
        entry.order = byteStream.readInt();
        entry.size = byteStream.readInt();
        entry.label = byteStream.readUTF();
        entry.status = byteStream.readUTF();
        entry.detail = byteStream.readUTF();
        entry.url = byteStream.readUTF();
    }


    /**
     * Packages the entry fields into a byte array.
     */
    @Override
    public final byte[] read()
            throws IOException
    {
        // Writes fields in the order write() reads them: title, order, size, label, status,
        // detail, url.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream byteStream = new DataOutputStream( byteArrayOutputStream );

        // writeUTF throws on a null string and UTFDataFormatException when the encoded string
        // exceeds 65535 bytes.
        byteStream.writeUTF( entry.title );
        byteStream.writeInt( entry.order );
        byteStream.writeInt( entry.size );
        byteStream.writeUTF( entry.label );
        byteStream.writeUTF( entry.status );
        byteStream.writeUTF( entry.detail );
        byteStream.writeUTF( entry.url );
        byteStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

} // class RecordSerializer
