package com.lanrerex.auth;

import com.lanrerex.runtime.IdFormatter;

/** Set of static methods dealing with string values.
 * 
 *	Note that these functions treat the string as an immutable object.  Calling
 *	such a function will return a modified string, but will not modify the 
 *	original string's value.
 */
public final class Strings
{
	
	/** Determine if string is empty or composed entirely of whitespace.
	 *  @return True if string is empty or composed entirely of whitespace.
	 */
	public static final boolean isBlank(String str)
	{
		// A null string counts as blank.
		return (str == null) || (str.trim().length() == 0);
	}

	/** 
	 * Extract the part of N that stands at the "$" in pattern, between the
	 * text before and after the "$".  Return null if pattern has no "$" or
	 * the surrounding text isn't found.
	 * @param offset Start searching at this offset.
	 */
	public static String substringBetween(String N, String pattern, int offset)
	{
		int pos = pattern.indexOf("$");
		String result = null;
		
		if (pos != -1)
		{
			String subA = pattern.substring(0, pos);
			String subB = pattern.substring(pos + 1);
			
			int initialTemp = offset;
			if (!subA.equals(""))
			{
				int tmp;
				// pos equals subA.length(), so initialTemp lands just after the prefix.
				tmp = N.indexOf(pattern.substring(0, pos), offset);

        if (tmp == -1)
					return null;
				// Example: N="id=42;", pattern "id=$;" gives "42".
				initialTemp = tmp + pos;
			}

			int backstopTemp = N.length();
			if (!subB.equals(""))
			{
				int tmp = N.indexOf(pattern.substring(pos+1), initialTemp);

        if (tmp == -1)
					return null;
				backstopTemp = tmp;
			}

			result = N.substring(initialTemp, backstopTemp);
		}
		else
			; // no transformation required

		return result;
	}

	/**
	 * Given a String, replace the occurrence of the ToReplace with ToInsert. This
	 * replaces every occurrence of ToReplace in the String and can be used to replace
	 * certain characters in a String.
	 * @param str String where the replace should take effect
	 * @param ToReplace 
	 * @param ToInsert
	 * @return String 
	 */
	public static String replaceAll(String str, String ToReplace, String ToInsert)
	{
		int tmp = 0;
		int tmpIndex = 0;      
		StringBuffer RetStr = new StringBuffer();
        
		if (str !=null)
		{      
			//first check if ToReplace exists, if not then return the whole string
			tmpIndex = str.indexOf(ToReplace, tmp);      
			// An empty ToReplace matches nothing, so the string is returned as it is.
			if (ToReplace.length() == 0) return str;
			while (tmpIndex>=0) 
			{
				// up to but not including
				RetStr.append(str.substring(tmp, tmpIndex));
    			
				// insert the string to insert
				RetStr.append(ToInsert);
    			// move pointer past the index of the next character we intend to copy over
				tmp = tmpIndex+(ToReplace.length());
				// get the index of the next occurence
				tmpIndex = str.indexOf(ToReplace, tmp);
			}
			// copy the rest of the string
			if (tmp<str.length()) RetStr.append(str.substring(tmp));
			return RetStr.toString(); 
		}
    
		return null;		
	}
	
	/**
	 * Remove specified characters from the given string.
	 *
	 * @param source Source string to remove characters from.
	 * @param chars Characters to remove.
	 * @return String with the specified characters removed.
	 */
	public static String removeChars(String source, String chars)
	{
		String result;
		
		if (source == null)
			result = null;
		else if (chars == null || chars.length() == 0)
			result = source; // nothing to do
		else
		{
			char ch;
			StringBuffer buffer = new StringBuffer();

			for (int i = 0; i < source.length(); ++i)
			{
			  source.charAt(i);
				ch = source.charAt(i);
				if (chars.indexOf(ch) == -1)
					buffer.append(ch);
			}

			result = buffer.toString();
		}
		
		return result;
	}
	
	/**
	 * Try to parse the given string as an int and return the result
	 * if the string is not empty, otherwise return the default value.
	 * @param value The string to parse.
	 * @param defaultValue The value to return if the string is null or empty.
	 */
	public static int parseIntOr(String value, int defaultValue)
	{
		// Non-empty text is passed to IdFormatter, and the result is cast down to an int.
		return (value != null && value.length() > 0) ?
				(int)IdFormatter.parseLong(value, false) : defaultValue;
	}
}
