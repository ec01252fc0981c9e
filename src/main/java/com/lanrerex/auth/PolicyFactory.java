/*
 * Builds seven retry range tables from a built-in default array and hands the matching one to a
 * new RetryPolicy for each recognised status code. Tables are shared: every policy made from the
 * same index uses the same IntRangeTable object. getCodeClass sorts codes into class numbers
 * separately from the tables.
 */
package com.lanrerex.auth;

public class PolicyFactory
{
    /**
     * Seven rows of six values, each row being three (count, delay) pairs for the table of the
     * same index. Row 1 reads (2,180), (2,600), (-1,7200): through RetryPolicy, attempts 0 and 1
     * get 180, attempts 2 and 3 get 600, and every later attempt 7200.
     */
    protected final int defaults[] = {
    	0, 0, 0, 0, 0, 0, 
        2, 180, 2, 600, -1, 7200,
        -1, 7200, 0, 0, 0, 0,
        -1, 7200, 0, 0, 0, 0,
        1, 60, 1, 3600, -1, 7200,
        -1, 7200, 0, 0, 0, 0,
        0, 0, 5, 180, -1, 7200
    };

    protected IntRangeTable policies[] = null;

    public PolicyFactory()
    {
        policies = new IntRangeTable[7];
        int i;
        for (i = 0; i < 7; ++i)
        {
            // Row i starts at i * 6, so table 6 copies defaults[36] to defaults[41].
            int k = i * 3 * 2;
            int pairs[] = new int[6];
            int j;
            for (j = 0; j < 3; ++j)
            {
                pairs[j*2+0] = defaults[k+j*2+0];
                pairs[j*2+1] = defaults[k+j*2+1];
            }
            policies[i] = new IntRangeTable(pairs);
        }
    }

    protected static int getCodeClass(int code)
    {
        // Codes not listed, such as 100 or 401, fall to class 0.
        int codeClass = 0;
        switch(code)
        {
	        case 20:
	        case 21:
	        case 22:
	        case 30:
	        case 31:
	        case 40:
	        case 41:
	        case 42:
	        case 43:
	        case 44:
	        case 50:
	        case 51:
	        case 52:
	            codeClass = 2;
	            break;

	        case 200:
	        case 201:
	        case 202:
	        case 203:
	        case 204:
	        case 205:
	        case 206:
	            codeClass = 1;
	            break;

	        case 300:
	        case 301:
	        case 302:
	        case 303:
	        case 304:
	        case 305:
	        case 306:
	        case 307:
	            codeClass = 4;
	            break;

	        case 400:
	        case 402:
	        case 403:
	        case 404:
	        case 405:
	        case 406:
	        case 407:
	        case 408:
	        case 409:
	        case 410:
	        case 411:
	        case 412:
	        case 413:
	        case 414:
	        case 415:
	        case 416:
	        case 417:
	        case 500:
	        case 501:
	        case 502:
	        case 503:
	        case 504:
	        case 505:
	            codeClass = 3;
	            break;

	        default:
	            break;
        }
        return codeClass;
    }

    protected RetryPolicy createPolicy(int code)
    {
        // Stays null for unlisted codes or when the tables are missing, so callers must check the
        // result.
        RetryPolicy policy = null;
        if(policies != null && policies.length >= 7)
        {
            switch(code)
            {
	            case 2:
	            case 3:
	            case 5:
	            case 7:
	                policy = new RetryPolicy(code, policies[5], false);
	                break;

	            // Codes 4 and 6 get permanent policies, whose canRetry is always false.
	            case 4:
	                policy = new RetryPolicy(code, policies[3], true);
	                break;

	            case 6:
	                policy = new RetryPolicy(code, policies[2], true);
	                break;

	            case 8:
	            case 10:
	            case 11:
	            case 12:
	            case 20:
	            case 21:
	            case 22:
	            case 30:
	            case 31:
	            case 40:
	            case 41:
	            case 42:
	            case 43:
	            case 44:
	            case 50:
	            case 51:
	            case 52:
	            case 100:
	            case 101:
	            case 201:
	            case 202:
	            case 203:
	            case 204:
	            case 205:
	            case 206:
	            case 300:
	            case 302:
	            case 303:
	            case 304:
	            case 305:
	            case 306:
	            case 307:
	            case 400:
	            case 402:
	            case 403:
	            case 404:
	            case 405:
	            case 406:
	            case 407:
	            case 408:
	            case 409:
	            case 410:
	            case 411:
	            case 412:
	            case 413:
	            case 414:
	            case 415:
	            case 416:
	            case 417:
	            case 500:
	            case 501:
	            case 502:
	            case 504:
	            case 505:
	                policy = new RetryPolicy(code, policies[1], false);
	                break;

	            // 401 and 503 each get their own table, while most other codes share table 1.
	            case 401:
	                policy = new RetryPolicy(code, policies[4], false);
	                break;

	            case 503:
	                policy = new RetryPolicy(code, policies[6], false);
	                break;

	            default:
	                break;
            }
        }
        return policy;
    }
}
