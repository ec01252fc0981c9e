/*
 * Walks MmsSegment files in order, tracking the current segment and the byte offset within it. The
 * caller opens the current segment into buffer, reads it, and calls advance with the bytes
 * consumed. After the last segment, currentSegment is null.
 */
package com.lanrerex.mms;

import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.FlagHolder;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.logging.Logger;

public final class SegmentCursor
{
	final MmsManager owner;

	public MmsSegment currentSegment;
	public int offset;
	public boolean opened;
	public byte[] data;

	protected FileOps store;
	protected MmsSegment[] segments;
	protected int segmentIndex;
	protected int segmentCount;
	public FileHolder buffer;

	/**
	 * Requires at least one segment, and starts at segment 0, offset 0, with no file open.
	 */
	public SegmentCursor( MmsManager outer, MmsSegment[] segs, int count )
	{
		this.owner = outer;

		Logger.assertTrue( segs != null );
		Logger.assertTrue( count > 0 );

		store = FileOps.getInstance();

		segments = segs;
		segmentIndex = 0;
		segmentCount = count;
		data = null;
		opened = false;
		buffer = new FileHolder();
		currentSegment = segments[segmentIndex];
		offset = 0;
	}

	/**
	 * Example: for a segment of size 100, advance(60) leaves offset 60, then advance(40) reaches
	 * 100, so the file is closed and the next segment becomes current. The segment must have been
	 * opened first.
	 */
	public final void advance( int pos )
	{
		offset += pos;
		Logger.assertTrue( offset <= currentSegment.size );

		if ( offset == currentSegment.size )
		{
			offset = 0;
			++segmentIndex;

			Logger.assertTrue( segmentIndex <= segmentCount );

			if ( segmentIndex == segmentCount )
			{
				currentSegment = null;
			}
			else
			{
				currentSegment = segments[segmentIndex];
			}
			Logger.assertTrue( opened );

			Logger.assertTrue( FileOps.close( buffer ) == 0 );
			opened = false;
		}
	}

	/**
	 * Returns false only when the file is reported as already open (code 8). Other failures, a
	 * missing file, or a size that differs from the segment's recorded size trip assertions.
	 */
	public final boolean open()
	{
		Logger.assertTrue( currentSegment.path.length() > 0 );

		int res = 0;
		FlagHolder exists = new FlagHolder( (byte)0 );

		Logger.assertTrue( FileOps.exists2( currentSegment.path, exists ) == 0
		                   &&
		                   exists.enabled );

		res = FileOps.open( currentSegment.path, buffer );

		if ( res == 8 )
		{
			Logger.logWarning( 33, "CM+MMS " + currentSegment.path + " already open" );
			return false;
		}

		Logger.assertTrue( res == 0 );
		opened = true;

		Counter size = new Counter();

		Logger.assertTrue( FileOps.getSize( buffer, size ) == 0 );

		Logger.assertTrue( size.value == currentSegment.size );

		return true;
	}
}
