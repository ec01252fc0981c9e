/*
 * Pairs a name with a comma-separated string of long ids.
 */
package com.lanrerex.app.vnotes;

import android.text.TextUtils;

public final class MessageIdList
{

    private String ids;
    private String name;

    /**
     * ids starts as null, which TextUtils.isEmpty treats as empty, so the first id begins the
     * string.
     */
    MessageIdList(String s, long l)
    {
        addId(l);
        name = s;
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Later ids are appended after a comma; for example, creating with 7 and then calling addId(9)
     * gives "7,9". Duplicates are kept.
     */
    public final void addId(long l)
    {
        if(TextUtils.isEmpty(ids))
            ids = Long.toString(l);
        else
            ids = ids.concat((new StringBuilder(",")).append(Long.toString(l)).toString());
    }

    public final String getIds()
    {
        return ids;
    }
}
