package com.lanrerex.integration;

/**
 * Handler for transferring stream data.
*/


public interface StreamHandler 
{
    /**
    This function is used to transfer data.
    @param flags transfer flags.
    @param name name of the stream.
    @param position position in the stream.
    @param buffer data buffer.
    @param offset offset of data in particular buffer.
    @param count number of bytes to transfer
    @return result of the transfer
    */
    public int transfer (int flags, final String name, int position, 
                         byte buffer[], int offset, int count);

    /**
    This function is called when no more data will be received. 
    */
    public void finish();
}
