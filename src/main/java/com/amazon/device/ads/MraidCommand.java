package com.amazon.device.ads;

import java.util.ArrayList;
import java.util.Map;

/**
 * An MRAID Command is a command issued to the MRAID Interface
 * that will affect the display of the MRAID View.
 */
abstract class MraidCommand {
	/** Command parameters. */
    protected Map params;

    /** MraidView that will be controlled by the command. */
    protected MraidView view;

	/**
	 * Creates a command to be executed from a set of parameters.
	 *
	 * @param params a set of parameters used by the command as input.
	 * @param view the MraidView controlled by the command.
	 */
    MraidCommand(Map params, MraidView view) {
        this.params = params;
        this.view = view;
    }

    /**
	 * Executes the command.
	 */
    abstract void execute();

    /**
	 * Retrieves a String from the command parameters.
	 *
	 * @param key the key of the parameter to retrieve
	 * @return the String at that key, or null if the String does not exist.
	 */
	protected final String getString(String key) {
		// Values are cast to String, so a non-string value throws ClassCastException instead of
		// returning null.
		return (String) this.params.get(key);
	}

	/**
	 * Retrieves an int from the command parameters.
	 *
	 * @param key the key of the parameter to retrieve
	 * @return the int at that key, or -1 if the value at that key doesn't exist
	 *         or is not an integer.
	 */
	protected final int getInt(String key) {
		String stringInt = (String) this.params.get(key);
		int intValue;
		// A real value of -1 looks the same as a missing or unparsable one.
		if (stringInt == null) {
			intValue = -1;
		} else {
			try {
				// Only plain base-10 text parses. "0x10" or " 5" throw and give -1.
				intValue = Integer.parseInt(stringInt, 10);
			} catch (NumberFormatException e) {
				intValue = -1;
			}
		}
		return intValue;
	}

	/**
	 * Retrieves a boolean from the command parameters.
	 *
	 * @param key the key of the parameter to retrieve
	 * @return true if the value at that key is "true",
	 *         false otherwise.
	 */
	protected final boolean getBoolean(String key) {
		// The match is case-sensitive. "TRUE", "1" or a missing key all give false.
		return "true".equals(this.params.get(key));
	}

	/**
	 * Retrieves an Integer array from the command parameters.
	 *
	 * @param key the key of the parameter to retrieve
	 * @return the comma separated Integer array at that key, with -1 for items
	 *         that are not integers, or null if there is no value at that key.
	 */
	protected final Integer[] getIntArray(String key) {
		Integer[] intArray;
        String itemList = (String) this.params.get(key);
        if (itemList == null) {
            intArray = null;
        } else {
        	// "10,x,,30" becomes [10, -1, -1, 30]. Trailing empty items are dropped, so "1,2,"
        	// gives two items, and "" gives [-1].
        	String[] array = itemList.split(",");
    		ArrayList<Integer> intList = new ArrayList<Integer>();
    		for (String item : array) {
    			try {
    				intList.add(Integer.parseInt(item, 10));
    			} catch (NumberFormatException e) {
    				intList.add(-1);
    			}
    		}
    		intArray = intList.toArray(new Integer[intList.size()]);
        }
        return intArray;
	}
}
