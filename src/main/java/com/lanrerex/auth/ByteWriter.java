/*
 * Encodes values into a byte buffer in two passes: with sizingOnly set, each write method only
 * adds its byte count to size, so the buffer can be allocated; otherwise it stores bytes at
 * position and advances it.
 */
package com.lanrerex.auth;

import com.lanrerex.integration.diagnostics.DebugLog;

public class ByteWriter
{

	protected byte[]	buffer	=	null;
	protected int size = 0;
	protected boolean sizingOnly = false;
	protected int position = 0;
	
	/**
	 * Writes a count byte, then the value's bytes high-first; 0x1234 gives count 2, then 0x12 and
	 * 0x34, and 0 still gives one zero byte.
	 */
	protected final void writeVarLong(long val)
	{
		long copy = val;
		long len = 1;
		
		do
		{
			copy >>>= 8;
			if (copy != 0)
				++len;
		} while (copy != 0);

		if (sizingOnly)
			size += len + 1;
		else
		{
			buffer[position++] = (byte)len;
			while (len > 0)
				buffer[position++] = (byte)(val >>> ((--len) << 3));
		}
	}

	protected final void writeEmpty()
	{
		if (sizingOnly)
		  ++size;
		else
		  buffer[position++] = (byte)0x81;
	}

	protected final void writeString(String str)
	{
	  int len = str.length();
	  
		if (sizingOnly)
			size += len + 1;
		else
		{
  		final byte[] tmp = str.getBytes();
  		System.arraycopy(tmp, 0, buffer, position, len);
  		position += len;
  		buffer[position++] = 0;
		}
	}
	
	protected final void writeFixedString(String str, int len)
	{
		if (sizingOnly)
			size += len;
		else
		{
			byte[] temp = str.getBytes();
			DebugLog.assertCondition(temp.length >= len);
			System.arraycopy(temp, 0, buffer, position, len);
			position += len;
		}
	}
	
	
}
