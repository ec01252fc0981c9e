package com.lanrerex.auth;

/**
 * Utilities for validating email addresses, phone numbers, and other stuff
 */
public final class Validation
{
	/**
	 * Validate an email address.
	 * 
	 * @param addr Email address to validate
	 * @return true if validation succeeds
	 */
	public static boolean isValidEmail(String addr)
	{
		boolean isValid = false;
		char ch, ch2;
		
	  if (addr != null)
	  {
	  	int len = addr.length();
	  	int i;
	  	for (i = 0; i < len; ++i)
	  	{
	  		ch = addr.charAt(i);
	  		// A quoted section may start only at the beginning or right after '.' or '"'.
	  		if (ch == '"' && (i == 0 || addr.charAt(i - 1) == '.' || addr.charAt(i - 1) == '"'))
	  		{
	  			//- Look for the closing quote
	  			while (true)
	  			{
	  				++i;
	  				if (i >= len)
	  					break;
	  				ch2 = addr.charAt(i);

	  				if (ch2 == '"')
	  					break;
		  			if (ch2 == '\\')
		  			{
		  				// A trailing backslash at the end of the string fails.
		  				if (++i >= len)
		  					return isValid;
		  				ch2 = addr.charAt(i);
		  				
		  				//- An escaped space is allowed
		  				if (ch2 == ' ')
		  					continue;
		  			}
        		if (ch2 <= ' ' || ch2 >= 127)	// 0-31=> whitespace, control characters
        									// 32=> space (not valid)
       										// 127=> DEL (not valid)
       				return isValid;
	  			}
	  			
	  			// Skips the closing quote. The next character must be '@' or '.', otherwise the
	  			// address fails.
	  			i += 1;
	  			
	  			//- Rather than force a dot to separate the local-part from the domain
	  			// part after the at sign, allow it or the at sign.
		  		if (i < len)
		  		{
		  			ch2 = addr.charAt(i);
		  			if (ch2 == '@')
		  				break;
		  			if (ch2 == '.')
		  				continue;
		  		}
		  		return isValid;
	  		}
	  		else if (ch == '@')
	  		{
	  			break;
	  		}
	  		else if (ch <= ' ' || ch >= 127 || "()<>@,;:\\\"[]".indexOf(ch) >= 0)
	  			return isValid;
	  	}
	  			
	  	//- At this point, we should have reached the at sign at position i,
	  	// so read past this and make sure the remainder looks good
	  	if (i != 0 && addr.charAt(i - 1) != '.' && ++i < len)
	  	{
	  		int dotPos = 0;
	  		int subLen = 0;		// Length of subdomain
	  
	  		//- Now validate domain:
	  		// Properly formatted domain name:
	  		// -	Is a sequence of atoms separated by periods (e.g., a1.a2.a3)
	  		// -	Each atom is a sequence of ASCII characters, excluding ctls,
	  		//		space or special characters -> ()<>@,;:\".[]
	  		//		But, we don't defend against the use of '.' here--we handle it special
	  		// -	Full domain must have at least 2 atoms
	  
	  		ch2 = addr.charAt(i);
	  		do
	  		{
	  			ch = addr.charAt(i);
	  			if (ch == '.')
	  			{
	  				// ch2 is the domain's first character, so a leading '.' fails.
	  				if (ch == ch2)
	  					return isValid;
	  				else if (addr.charAt(i - 1) == '.')
	  					return isValid;

					++dotPos;
					subLen = 0;	// Reset length of subdomain
	  			}
	  			else if (ch <= ' ' || ch >= 127)	// control characters
	  					// 32=> forbidden space
	  				// 127=> DEL
	  				return isValid;
	  			else if ("()<>@,;:\\\"[]".indexOf(ch) >= 0)
	  				return isValid;
	  			else
	  				++subLen;
	  		} while (++i < len) ;
	  
		  	// Require at least two atoms, the last one at least two characters long
		  	if (dotPos < 1 || subLen < 2)
			  	return isValid;
		  
		  	//- Okay, looks like we passed the test, and it was relatively painless :)
		  	isValid = true;
	  	}
	  }
	  
	  return isValid;
	}
	

	/**
	 * A valid phone number has at least 4 characters, all digits except an
	 * optional leading '+'. A 10 character number can't start with 0 or 1, and
	 * an 11 character number starting with 1 can't continue with 0 or 1.
	 *
	 * @param phone Phone number to validate.
	 * @return Whether the specified phone number is valid.
	 */
	public static boolean isValidPhone(String phone)
	{
		boolean isValid = false;

		if (phone != null)
		{
			int len = phone.length();

			if (len >= 4)
			{
				// Length is counted in characters including a '+', so "+123456789" takes the
				// 10-character rule and passes because '+' >= '2' is false... it fails.
				if (len == 10)
				{
					//- Make sure the phone doesn't start with 0 or 1.
					isValid = phone.charAt(0) >= '2';
				}
				else if (len == 11)
				{
					//- If the phone starts with 1, the next digit must be >= 2.
					isValid = phone.charAt(0) != '1' || phone.charAt(1) >= '2';
				}
				else
				{
					//- The phone can have countrycode as prefix or just regular digits.
					isValid = true;
				}

				if (isValid)
				{
					//- Make sure all non-prefix characters are digits.
					for (int i = 0; i < len; i++)
					{
						// '+' is allowed only at index 0.
						if ((phone.charAt(i) < '0' || phone.charAt(i) > '9') &&
									(i != 0 || phone.charAt(0) != '+'))
						{
							isValid = false;
							break;
						}
					}
				}
			}
		}
		return isValid;
	}
}
