package com.dallenia.DM.silentInstall;

import android.content.pm.IPackageInstallObserver;

/**
 * Binder stub passed to installPackage as the observer; keeps the owning installer to reach its
 * installCallback.
 */
final class InstallObserver extends IPackageInstallObserver.Stub
{
	final PackageInstaller installer;

	InstallObserver(PackageInstaller packageInstaller)
	{
		super();
		this.installer = packageInstaller;
	}

	@Override
	public final void packageInstalled(String packageName, final int returnCode)
	{
		if (installer.installCallback != null)
		{
			@SuppressWarnings("unused")
			InstallCallback callback = installer.installCallback;
		}
	}
}
