/*
 * One slot of VnoteCache: a soft reference to a loaded note, null until VnoteCache fills it; the
 * byte constructor argument is ignored.
 */
package com.lanrerex.app.vnotes;

import java.lang.ref.SoftReference;

// Referenced classes of package com.lanrerex.app.vnotes:
//            VnoteCache

final class CacheEntry
{
    final VnoteCache cache;
    SoftReference ref;

    private CacheEntry(VnoteCache vn)
    {
        cache = vn;
        ref = null;
    }

    CacheEntry(VnoteCache vn, byte byte1)
    {
        this(vn);
    }
}
