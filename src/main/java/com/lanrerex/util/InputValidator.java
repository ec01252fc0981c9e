package com.lanrerex.util;

public final class InputValidator
{

    // --------------------------------------------------------------------------------------------//

    public static boolean isValidEmail (String email)
    {
        // validate email address
        if(email != null)
        {
            int iLen = email.length();
            int iPcnt, iChr, iPFlg;
            char c0, c1;

            // Walks the local part and stops at the first '@' outside quotes, leaving iPcnt on
            // that '@' or at the length.
            for (iPcnt = 0; iPcnt < iLen; iPcnt++)
            {
                c1 = email.charAt (iPcnt);

                // quoted string in the local part
                if(c1 == '"' && (iPcnt == 0 || email.charAt (iPcnt - 1) == '.' || email.charAt (iPcnt - 1) == '"'))
                {
                    // A quote only opens at the start, after a dot, or right after a closing
                    // quote.
                    while (++iPcnt < iLen)
                    {
                        c1 = email.charAt (iPcnt);

                        if(c1 == '"')
                        {
                            break;
                        }
                        // an escaped space is allowed
                        if(c1 == '\\' && ++iPcnt < iLen && ((c1 = email.charAt (iPcnt)) == ' '))
                        {
                            continue;
                        }

                        if(c1 <= ' ' || c1 >= 127)
                        {
                            return false;
                        }
                    }
                    // A closing quote must be followed by '@' or '.'.
                    if(++iPcnt >= iLen)
                    {
                        return false;
                    }
                    c1 = email.charAt (iPcnt);
                    if(c1 != '@')
                    {
                        if(c1 == '.')
                        {
                            continue;
                        }
                        return false;
                    }
                    break;
                }

                if(c1 == '@')
                {
                    break;
                }

                // Control characters, non-ASCII and the listed specials are rejected in an
                // unquoted local part.
                if(c1 <= ' ' || c1 >= 127 || ("()<>@,;:\\\"[]").indexOf (c1) >= 0)
                {
                    return false;
                }
            }

            // 'local_part' must not be empty or end with a dot, and a domain part must follow
            if(iPcnt == 0 || email.charAt (iPcnt - 1) == '.' || (++iPcnt >= iLen))
            {
                return false;
            }

            iPFlg = 0; // number of dots in the domain part
            iChr = 0;  // number of characters after the last dot
            // c0 is the first domain character and is used to reject a domain that starts with a
            // dot.
            c0 = email.charAt (iPcnt);

            do
            {
                if((c1 = email.charAt (iPcnt)) == '.')
                {
                    // no dot at the start of the domain or right after another dot
                    if(c1 == c0 || email.charAt (iPcnt - 1) == '.')
                    {
                        return false;
                    }
                    iPFlg++;
                    iChr = 0;
                }
                else
                {
                    if(c1 <= ' ' || c1 >= 127 || ("()<>@,;:\\\"[]").indexOf (c1) >= 0)
                    {
                        return false;
                    }
                    iChr++;
                }
            }
            while (++iPcnt < iLen);

            // must be a minimum of one dot in the 'domain' part
            // and at least 2 characters after the last dot
            if(iPFlg > 0 && iChr >= 2)
            {
                return true;            // valid email address
            }
        }
        return false;
    }

    //**************************************************************
    ///
    /// isValidPhone
    ///
    /// Validate a phone number
    ///
    /// @param phone phone number to check
    ///
    /// @return boolean Returns true if the phone number is valid
    ///
    //**************************************************************
    public static boolean isValidPhone (String phone)
    {
        // Allows only digits, with an optional leading '+', and at least 4 characters.
        if (phone == null)
        {
            return false;
        }

        int len = phone.length();

        //  need to have a minlength of 4
        if(len >= 4)
        {
            switch (len)
            {
                case 10:
                    // A 10-character number may not start with 0 or 1. Because '+' sorts below
                    // '2', a 10-character number starting with '+' is rejected too.
                    if(phone.charAt (0) < '2')
                    {
                        return false;
                    }
                    break;
                // With 11 characters and a leading 1, the second digit must be 2 to 9.
                case 11:
                    if(phone.charAt (0) == '1' && phone.charAt (1) < '2')
                    {
                        return false;
                    }
                    break;
            }

            for (int i = 0; i < len; i++)
            {
                // '+' is accepted only at index 0.
                if((phone.charAt (i) < '0' || phone.charAt (i) > '9') && (i != 0 || phone.charAt (0) != '+'))
                {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
