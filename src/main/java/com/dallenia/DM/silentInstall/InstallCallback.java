package com.dallenia.DM.silentInstall;

/**
 * Declares no methods; InstallObserver only checks whether one is set.
 */
public interface InstallCallback
{
}
