package com.lanrerex.integration;

/**
 * 
 * The interface, used to implement data channels (such as streaming and
 * others).
 */
public interface DataChannel
{
	/**
	 * Resets channel state.
	 */
	void reset();

	/**
	 * Invoked to transfer data.
	 * 
	 * @param boundary the boundary of the object to be transmitted.
	 * @param subtype the subtype of an object to be transmitted.
	 * @param size the size of an object to be transmitted.
	 * @param data the data received.
	 * @param offset the offset, where data begins.
	 * @param length the length of available data.
	 * @return the number of bytes, processed for this call.
	 */
	int transfer(int boundary, String subtype, int size, byte[] data, int offset, int length);
}
