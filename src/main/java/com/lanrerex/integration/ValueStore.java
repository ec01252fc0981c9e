package com.lanrerex.integration;

/**
 * Store of values identified by property ID and sequence number.
 */
public interface ValueStore 
{
    
    /**
     * Stores specified string value identified by <i>pid</i> and <i>sequence</i> parameters.
     * @param pid Property ID of value.
     * @param sequence Sequence number of value.
     * @param value String to be stored.
     * @return <code>true</code> if succeeded, <code>false</code> otherwise.
     */
    public boolean storeString(int pid, int sequence, String value);
    
    /**
     * Reads string value identified by <i>pid</i>.
     * @param pid Property ID of value.
     * @return string value if succeeded, null otherwise
     */
    public String readString(int pid);
    
    /**
     * Reads int value identified by <i>pid</i> and <i>sequence</i> parameters, if not found, default returned
     * @param pid Property ID of value.
     * @param sequence Sequence number of value.
     * @param defValue Default value if not found
     * @return integer value if succeeded, default value otherwise
     */
    public int readInt(int pid, int sequence, int defValue);
    
    /**
     * Replaces string value identified by <i>pid</i> and <i>sequence</i>.
     */
    public String replaceString (int pid, int sequence, String list);

    /**
    Remove all items with given ID.
    @param pid Persistent ID of item.
    */
    public void remove(int pid);

    /**
    * Resets all value storage.
    */
    public void reset();

    /**
     Removes instances of items with specified <i>pid</i>.
     */
    public void clearType (int pid);

    /**
     Check flag of item specified by <i>pid</i> and <i>flag</i>.
     @return true if set, false otherwise.
     */
    public boolean hasFlag(int pid, int flag);

    /**
     * Set or unset specified flag of item.
     */
    public boolean setFlag(int pid, int sequence, int flag, boolean setIt);

}
