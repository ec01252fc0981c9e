/*
 * Converts a pair of ints to and from eight big-endian bytes for the record store: write parses a
 * byte array into primaryValue and secondaryValue, while read builds the array from them.
 */
package com.lanrerex.dmfiles;

import com.lanrerex.integration.ByteCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SlotRecord extends ByteCodec
{
	public int primaryValue;
	public int secondaryValue;
	final DmService owner;

	protected SlotRecord(DmService owner)
	{
		this.owner = owner;
	}

	@Override
	public final void write(byte[] r) throws IOException
	{
		ByteArrayInputStream in = new ByteArrayInputStream(r);
		DataInputStream reader = new DataInputStream(in);
		// DataInputStream throws EOFException if the array holds fewer than eight bytes.
		primaryValue = reader.readInt();
		secondaryValue = reader.readInt();
	}

	@Override
	public final byte[] read() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(out);
		writer.writeInt(primaryValue);
		writer.writeInt(secondaryValue);
		writer.flush();
		return out.toByteArray();
	}
}
