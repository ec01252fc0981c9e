/*
 * Report parameter carrying unread and read counts, both starting at zero.
 */
package com.dallenia.analytics;

final class IntRangeParam extends ReportParam
{
       public int unreadCount;
       public int readCount;

    IntRangeParam()
    {
       super();
       unreadCount = 0;   readCount = 0;
    }
 }
