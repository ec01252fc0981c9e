/*
 * Stand-in for the hidden device API android.content.pm.IPackageInstallObserver, which android-all
 * 15 no longer holds: the binder callback the platform's hidden PackageManager.installPackage calls
 * with the installed package's name and the install's return code.
 */
package android.content.pm;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IPackageInstallObserver extends IInterface {
	void packageInstalled(String packageName, int returnCode) throws RemoteException;

	public abstract static class Stub extends Binder implements IPackageInstallObserver {
		@Override
		public android.os.IBinder asBinder() {
			return this;
		}
	}
}
