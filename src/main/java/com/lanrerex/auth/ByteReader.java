package com.lanrerex.auth;

import com.lanrerex.integration.diagnostics.DebugLog;

/**
 * Cursor over a byte span. status is 0 while decoding is fine, 1 when data ran out, 2 after a
 * value was skipped, 3 for a malformed value; readers never reset it.
 */
public class ByteReader
{
   protected byte[]	buffer	=	null;//数据区
   protected int		limit		=	0;//buffer最后一个有效数据位置
   protected int		pos			=	0;//当前读取位置
   protected int	status	=	0;//解码状态
   
   /**
    * Returns the string length including its 0 terminator, e.g. "ab\0" at pos gives 3. With no
    * terminator before limit it returns 0, moves pos to limit and sets status 1.
    */
   protected final int findStringEnd()
   {
      int end = -1;//字符串的结尾字节位置
      
      //- Find the remaining length in the current frame
      for (int i = pos; i < limit && end == -1; i++)
      {//遍历期间寻找字符串终止符
         if (buffer[i] == 0)
            end = i;
      }
      
      //- If we reached the end of the data span, and not the string,
      // then we're pretty busted, aren't we?
      if (end == -1)
      {
         DebugLog.logError(2, "inc text");
         pos = limit;
         status = 1;
         end = 0;
      }
      else
         end = end - pos + 1;
         
      return end;
   }

	/** Read String, return string value as String object.  If an
	 *  error occurs reading string, reading of attribute is abandoned
	 *  and error flag is set.
	 */
	public final String readString()
	{
		// findStringEnd may set status, so it has to run before the status check.
		final int len = findStringEnd();
		String str = null;
		
		if (status == 0 && len != 0)
		{
			// A leading 127 byte is dropped from the text but still counts in len, so pos moves
			// past it too.
			final int skip = (buffer[pos] == (byte)127) ? 1 : 0;
			str = new String(buffer, pos + skip, len - skip - 1);
			pos += len;
		}
		
		return str;
	}

	/** Skip over a string value. */
	protected final void skipString()
	{
		// Status is set to 2 before the scan, so a missing terminator overwrites it with 1.
		status = 2;
		int len = findStringEnd();
		if (len != 0)
			pos += len;
	}

	/** Skip over an attribute value. */
	protected final void skipAttribute()
	{
		if (pos >= limit)
		{
			DebugLog.logError(2, "no val");
			status = 1;
		}
		else
		{
			status = 2;
			byte b = buffer[pos];
			// Bytes 0..31 begin a length-prefixed value, 32..127 begin a terminated string, and
			// 128 and up are one-byte values.
			if ((b & 0xFF) <= 31)
			{
				//- Advance past the length field, then past the value itself
				int len = readVarLength();
				pos += len;
				// pos has already moved, so it can end up past limit here.
				if (pos > limit)
				{
					DebugLog.logError(2, "inc val");
					status = 1;
				}
			}
			else if ((b & 0xFF) < 0x80)
				skipString();
			else
				++pos;
		}
	}

	/** Replace the internal buffer with a new one.
	 *  @param buf Buffer to read from.
	 *  @param dataLen Number of valid bytes, limited to the buffer length.
	 *  @return false if the buffer could not be set.
	 */
	protected boolean setData(byte[] buf, int dataLen)
	{
	  boolean result = false;
		try
		{
  		// Limit is clamped to the buffer length. A null buf throws on buf.length, which is caught
  		// here, so the method returns false after limit has already changed.
  		limit = dataLen;
  		if (buf.length < dataLen) limit = buf.length;
  		buffer = buf;
  		pos = 0;
  		status = 0;
  		result = true;
		}
		catch (Exception e)
		{
		  
		}
		return result;
	}
	
	/**
	 * No bounds check, so callers must first make sure pos < limit.
	 */
	protected final int peekUnsignedByte()
	{
	   //- Look at the current byte without advancing the read position
	   int result = (int)(buffer[pos] & 0xFF);
	   return result;
	}
	
	/** Read a single byte.
	 *  @return Byte read, or 0 on error.
	 */
	protected final byte readByteValue()
	{
		byte val = 0;
		if (pos >= limit)
			status = 1;
		else
		{
			val = buffer[pos++];
			// A valid one-byte value has its high bit set; anything else aborts the parse.
			if ((val & 0x80) == 0)	// only 7 bits
			{
				DebugLog.logError(2, "bad byte val %x", val);
				val = (byte)0;
				pos = limit;
				status = 3;
			}
		}
		return val;
	}

	/** Read an integer, either a short value (high bit set) or a
	 *  length-prefixed long.
	 *  @return Value of int.
	 */
	protected final int readInt()
	{
		int val = 0;
		if (pos >= limit)
		{
			DebugLog.logError(2, "no int");
			status = 1;
		}
		else if ((buffer[pos] & 0xFF) < 31)
			val = readLong();
		else if ((buffer[pos] & 0x80) != 0)
			val = (buffer[pos++] & 0x7F);
		else
		{
			DebugLog.logError(2, "bad int");
			pos = limit;
			status = 3;
		}
		return val;
	}

	/** Read a multi-byte-int, from the binary buffer.
	 *  If there is not enough data to construct a complete byte-int,
	 *  the pos instance variable is moved to the end of the data,
	 *  and an error is set.
	 *  @return Long value (32-bits).
	 */
	protected final int readLong()
	{
		int val = 0;
		if (pos >= limit)
		{
			DebugLog.logError(2, "no long");
			status = 1;
		}
		else
		{
			int len = buffer[pos++] & 0xFF;
			// Length must be 1..30.
			if (len >= 31 || len == 0)
			{
				DebugLog.logError(2, "bad long");
				pos = limit;
				status = 3;
			}
			else
			{
				if ((pos + len) > limit)
				{
					DebugLog.logError(2, "inc long");
					pos = limit;
					status = 1;
				}
				else
				{
					// Values longer than four bytes are skipped with status 2 and return 0.
					if (len > 4)
					{
						DebugLog.logError(2, "%x-byte long", len);
						pos += len;
						status = 2;
					}
					else
					{
						long wideval = 0;
						while (len > 0)
						{
							// Big-endian, so 02 01 00 gives 256.
							wideval = (wideval << 8) | (buffer[pos++] & 0xFFL);
							--len;
						}
						// A 4-byte value with the top bit set becomes negative.
						val = (int)wideval;	// truncated
					}
				}
			}
		}
		return val;
	}

	/** Read a uintVar from the binary buffer.
	 *  If there is not enough data to construct a complete uintVar,
	 *  the pos instance variable is left at the end of the data,
	 *  and an error is set.
	 *  @return Value of uintVar.
	 */
	protected final int readUintVar()
	{
		int val = 0;
		if (pos >= limit)
		{
			DebugLog.logError(2, "no uintv");
			status = 1;
		}
		else
		{
			// A leading 0x80 would only add a zero group, so it is rejected.
			if ((buffer[pos] & 0xFF) == 0x80)
			{
				DebugLog.logError(2, "uintv 0x80");
				pos = limit;
				status = 3;
			}
			else
			{
				long wideval = 0;
				// Each byte with the high bit set adds 7 bits. More than four such bytes is an
				// error, which keeps the total to five bytes.
				for (int len = 0; (buffer[pos] & 0x80) != 0; ++len)
				{
					if (len == 4)
					{
						DebugLog.logError(2, "bad uintv");
						pos = limit;
						status = 3;
						return val;
					}
					
					// Shifts after adding, so the final byte's 7 bits are ORed in below. For
					// example 81 00 gives 128.
					wideval = (wideval | (buffer[pos++] & 0x7FL)) << 7;
					if (pos >= limit)
					{
						DebugLog.logError(2, "inc uintv");
						status = 1;
						return val;
					}
				}

				// The final byte has a clear high bit, so masking with 0xFF keeps only its 7 bits.
				val = (int)(wideval | (buffer[pos++] & 0xFF));	// truncated
			}
		}
		return val;
	}

	/** Read a ShortLength or LongLength from the buffer.
	 *  If the Length is malformed, the pos instance variable is moved
	 *  to the end of the data, and an error is set.
	 *  @return Value of Length.
	 */
	protected final int readVarLength()
	{
		int val = 0;
		if (pos >= limit)
		{
      
			DebugLog.logError(2, "no vlen");
			status = 1;
		}
		else
		{
			// 0..30 is the length itself; 31 means a uintVar follows.
			if ((buffer[pos] & 0xFF) < 31)
				val = buffer[pos++];
			else if (buffer[pos] == (byte)31)
			{
				++pos;
				val = readUintVar();
			}
			else
			{
				DebugLog.logError(2, "bad vlen");
				pos = limit;
				status = 3;
			}
		}
		return val;
	}
}
