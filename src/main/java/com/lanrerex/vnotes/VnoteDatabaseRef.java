/*
 * Holds a fixed reference to the vnotes service and nothing else.
 */
package com.lanrerex.vnotes;

final class VnoteDatabaseRef
{
    final VnotesService database;

    VnoteDatabaseRef(VnotesService vnotesService)
    {
        this.database = vnotesService;
    }
}
