package com.dallenia.DM.silentInstall;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
 * Note: this is a helper class for using the hidden API 'installPackage'
 * */

public final class PackageInstaller
{
	/**
	 * Passed unchanged as the int flags argument on every install.
	 */
	public final int installFlags = 2;
	/**
	 * Both observers keep a reference to this installer to reach its callbacks.
	 */
	private InstallObserver installObserver = new InstallObserver(this);
	private DeleteObserver deleteObserver = new DeleteObserver(this);

	private PackageManager packageManager;
	private Method installPackageMethod;
	private Method deletePackageMethod;
	
	InstallCallback installCallback;
	DeleteCallback deleteCallback;
	
	public PackageInstaller(Context context) throws NoSuchMethodException
	{
		packageManager = context.getPackageManager();

		Class<?>[] installArgTypes = new Class[] {
				Uri.class,
				IPackageInstallObserver.class,
				int.class, 
				String.class
		};

		Class<?>[] deleteArgTypes = new Class[] {
				String.class,
				IPackageDeleteObserver.class,
				int.class
		};
		
		// Looked up on the runtime class with exact parameter types; if either method is absent,
		// NoSuchMethodException aborts construction.
		installPackageMethod = packageManager.getClass().getMethod("installPackage", installArgTypes);
		deletePackageMethod = packageManager.getClass().getMethod("deletePackage", deleteArgTypes);
	}

	public final void install(Uri apkUri)
			throws IllegalAccessException, InvocationTargetException {
		// The outcome goes to installObserver, not to a return value; null fills the String
		// parameter.
		installPackageMethod.invoke(packageManager, apkUri, installObserver, installFlags, null);
	}
}
