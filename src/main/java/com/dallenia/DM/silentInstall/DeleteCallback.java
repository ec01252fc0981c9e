package com.dallenia.DM.silentInstall;

/**
 * Declares no methods; DeleteObserver only checks whether one is set.
 */
public interface DeleteCallback
{
}
