package com.dallenia.DM.silentInstall;

import android.content.pm.IPackageDeleteObserver;

/**
 * Binder stub of the delete observer type; keeps the owning installer to reach its deleteCallback.
 */
final class DeleteObserver extends IPackageDeleteObserver.Stub
{
	final PackageInstaller installer;

	DeleteObserver(PackageInstaller packageInstaller)
	{
		super();
		this.installer = packageInstaller;
	}

	@Override
	public final void packageDeleted(String packageName, int returnCode)
	{
		if (installer.deleteCallback != null)
		{
			@SuppressWarnings("unused")
			DeleteCallback callback = installer.deleteCallback;
		}
	}
}
