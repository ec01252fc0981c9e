package com.lanrerex.integration;

/**
 * Key/subkey record storage, where a subkey of 0 marks the plain entry.
 */
public interface DeviceRecordStore
{

	/**
	 * <p>
	 * Removes all values stored under the given entry.
	 * </p>
	 * 
	 * @param entry
	 * The entry, that should be removed.
	 */
	void remove(int entry);

	/**
	 * <p>
	 * Stores the given value into the entry specified with the given key.
	 * </p>
	 * 
	 * @param key key of the value to store.
	 * @param subKey subkey of the value to store.
	 * @param value the value to store.
	 * 
	 * @return <code>true</code> if the value is correctly stored in the record
	 * storage, and <code>false</code> otherwise.
	 */
	boolean store(int key, int subKey, String value);

	/**
	 * Clears the given entry.
	 * 
	 * @param configId
	 * The ID of the entry.
	 */
	void clear(int configId);

	/**
	 * <p>
	 * Reads the previously stored value and returns it.
	 * </p>
	 * 
	 * <p>
	 * If the entry wasn't found at the given key, the given defaultValue
	 * is returned instead.
	 * </p>
	 * 
	 * @param key defines the unique key to read the value from
	 * @param subKey Defines the key of the entry, optional, may be 0.
	 * @param defaultValue The default value, that gets delivered in case the
	 * data item doesn't exist.
	 * 
	 * @return The value, stored at the given key, or the defaultValue, if
	 * it wasn't found.
	 */
	String readValue(int key, int subKey, String defaultValue);

	/**
	 * <p>
	 * Reads the previously stored value and returns it.
	 * </p>
	 * 
	 * <p>
	 * If the entry wasn't found at the given key, <code>null</code> is
	 * returned instead.
	 * </p>
	 * 
	 * @param key
	 * Defines the unique key to read the value from.
	 * 
	 * @return The value stored at the given key, or <code>null</code>, if
	 * the value wasn't found.
	 */
	String queryString(int key);

	/**
	 * Sets a flag for some entry.
	 * 
	 * @param entryId id of the entry to operate upon.
	 * @param tableId id of the table to look in.
	 * @param shift shift of the flag to set.
	 * @param value value of the flag to set.
	 * @return <code>true</code> if flag was successfully set, <code>false</code>
	 * otherwise.
	 */
	boolean setFlag(int entryId, int tableId, int shift, boolean value);

	/**
	 * <p>
	 * Returns an integer value at some entry.
	 * </p>
	 * 
	 * @param entryId id of the entry to operate upon.
	 * @param tableId id of the table to look in.
	 * @param defaultValue value to return if the entry is not present in the
	 * table.
	 * @return integer value at given table/id or default value if entry is not
	 * present.
	 */
	int queryInt(int entryId, int tableId, int defaultValue);

	/**
	 * Checks whether the specified entry is available in the store.
	 * 
	 * @param key the entry id to query.
	 * @param subkey the item key to query, optional, may be 0.
	 * @return <code>true</code> if the entry is available.
	 */
	boolean isPresent(int key, int subkey);

}
