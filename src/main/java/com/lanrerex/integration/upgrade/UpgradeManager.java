/*
 * Runs the app's self-upgrade cycle. checkForUpdate either answers from a result cached in
 * ConfigStore or starts an UpgradeFetcher. That fetcher's onReady and onFinished callbacks parse
 * the server's version file, store the result and hand it once to the ResultListener. A repeating
 * check is kept alive by scheduleNextCheck, which sets an elapsed-time alarm from lastCheckTime
 * and nextCheckDelay, while a two-minute timeout alarm guards each fetch. startUpdate and
 * startManualUpgrade pick an install route by permission and preference, and finishUpgrade ends
 * the attempt and re-arms the check. getInstance must run before any static scheduling call,
 * because the constructor sets the shared alarmManager and registers the receivers for both
 * alarms.
 */
package com.lanrerex.integration.upgrade;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.LongRef;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.util.HttpConnection;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class UpgradeManager implements Cancelable, FetchListener {

	/**
	 * Two-minute fetch guard armed by startTimeoutAlarm; it is null when no guard is pending and
	 * is only touched under lock.
	 */
	private PendingIntent timeoutIntent = null;

	/**
	 * Shared by static and instance methods but only assigned in the constructor, so scheduleAlarm
	 * needs getInstance to have run first.
	 */
	private static AlarmManager alarmManager = null;

	/**
	 * Least free space hasSpaceForUpgrade accepts, in whatever units FileOps.getFreeSpace reports.
	 */
	private static int fileSizeLimit = 5000000;

	/**
	 * Last known check result, read by the static getters; clearing it forces the next
	 * checkForUpdate to ask the server.
	 */
	static UpgradeInfo upgradeInfo = null;
	/**
	 * Time of the last completed server check in seconds since the epoch, matching the seconds
	 * arithmetic in checkForUpdate and scheduleNextCheck.
	 */
	static long lastCheckTime = 0L;
	/**
	 * Gets exactly one result per check; every path that calls onResult sets it back to null.
	 */
	static ResultListener upgradeCallback = null;
	private static UpgradeManager instance = null;
	/**
	 * True from the start of a fetch until onFinished or finishUpgrade; while it is set,
	 * checkForUpdate returns 1 and does nothing else.
	 */
	private static boolean inProgress = false;
	/**
	 * Delay in milliseconds for the next check alarm. 0 means derive it from the check interval, a
	 * value above 0 is used as is, and a value below 0 sets no alarm. scheduleNextCheck consumes
	 * it and resets it to 0.
	 */
	static long nextCheckDelay = 0L;

	static boolean autoUpdating = false;
	static PendingIntent upgradeCheckIntent = null;

	/**
	 * Set once the stored result has been loaded from ConfigStore or a server check has finished,
	 * so later checks only reread lastCheckTime.
	 */
	boolean upgradeChecked = false;

	private UpgradeHandler installer = null;
	UpgradeResultListener resultListener = null;
	UpgradeFetcher downloader = null;
	private boolean notifyEnabled = false;
	private String statusMessage = null;
	/**
	 * True while an update begun by startUpdate is under way, until clearInProgress or
	 * finishUpgrade.
	 */
	boolean checking = false;
	/**
	 * Guards upgradeCallback, the cached result and the timeout intent between the calling thread,
	 * the fetcher thread and the alarm receivers.
	 */
	Object lock = new Object();

	private UpgradeManager() {
		// Runs once, from getInstance; the alarm manager it sets is the one every alarm helper
		// below uses.
		alarmManager = (AlarmManager) CM_App.getInstance()
				.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		// Both receivers are not exported, so only this app's own broadcasts, including the alarms
		// set below, reach them.
		CM_App.getInstance()
				.getApplicationContext()
				.registerReceiver(new UpgradeCheckReceiver(this),
						new IntentFilter("com.sprint.action.UPGRADE_CHECK"), Context.RECEIVER_NOT_EXPORTED);
		CM_App.getInstance()
				.getApplicationContext()
				.registerReceiver(new TimeoutReceiver(this),
						new IntentFilter("com.sprint.action.TIMEOUT_CHECK"), Context.RECEIVER_NOT_EXPORTED);
	}

	// Fires the "update installed" broadcast 15 seconds from now
	static void setInstalledAlarm() {
		VnoteManager.getInstance();
		AlarmManager manager = (AlarmManager) VnoteManager.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, 15);
		PendingIntent pendingIntent = createInstalledAlarmIntent();
		if (pendingIntent != null) {
			// RTC_WAKEUP counts the 15 seconds on the wall clock and wakes the device when the
			// alarm fires.
			manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					pendingIntent);
		}
	}

	static void cancelInstalledAlarm() {
		VnoteManager.getInstance();
		AlarmManager manager = (AlarmManager) VnoteManager.getAppContext()
				.getSystemService(Context.ALARM_SERVICE);
		// A freshly built intent matches the one setInstalledAlarm armed, because PendingIntent
		// matching ignores extras and both use the same action and request code 0.
		PendingIntent pendingIntent = createInstalledAlarmIntent();
		if (pendingIntent != null) {
			manager.cancel(pendingIntent);
		}
	}

	/**
	 * The extras carry the stored update list text and the version string of the running app.
	 */
	static PendingIntent createInstalledAlarmIntent() {
		Intent intent = new Intent("UPDATE_INSTALLED_ALARM");
		intent.putExtra("AUTO_UPDATE_INSTALLED_EXTRA", ConfigStore
				.getInstance().getString(1291, 0, ""));
		intent.putExtra("AUTO_UPDATE_APP_OLD_VERSION_EXTRA",
				CM_App.getVersionString());
		VnoteManager.getInstance();
		PendingIntent pendingIntent = PendingIntent.getBroadcast(VnoteManager
				.getAppContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

		return pendingIntent;
	}

	/**
	 * Launches the external updater activity for the version.json URL with request code 5. It
	 * returns 5 when the launch succeeds and 2 when the launch throws; startManualUpgrade treats
	 * any value other than 5 as an immediate result.
	 */
	private static int startUpgradeCheck(Activity activityUpgrade) {
		int useSeparateExecutionContext = 5;
		try {

			Intent checkIntent = new Intent("com.sprint.action.UPGRADE_CHECK");

			String url = UpgradeManager.getUpgradeJsonUrl();
			Logger.logInfo(23, "upgrade json url: " + url);

			Uri uri = Uri.parse(url);
			checkIntent.setData(uri);

			checkIntent.putExtra("com.sprint.ce.updater.EXTRA_ALT_TITLE",
					activityUpgrade
							.getString(R.string.notification_title_upgrade_checking));
			checkIntent.putExtra("com.sprint.ce.updater.EXTRA_NO_PROMPT", true);

			// Intent the updater is given to start once the update has completed.
			Intent updateCompleted = new Intent("com.lanrerex.app.vnotes.ACTION_UPDATE_COMPLETED");
			// Android IntentFilter requires this to match
			updateCompleted.addCategory(Intent.CATEGORY_DEFAULT);
			updateCompleted.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			checkIntent.putExtra("com.sprint.ce.updater.EXTRA_POST_UPDATE_ACTION", updateCompleted);

			activityUpgrade.startActivityForResult(checkIntent, 5);

		} catch (RuntimeException ex) {
			Logger
					.logError(23,
							"Exception: " + ex);
			useSeparateExecutionContext = 2;
		}
		return useSeparateExecutionContext;
	}

	/**
	 * Compares element by element from the most significant part and decides at the first
	 * difference. For example, [2,1] against [2,0] is newer at index 1, while [2,1] against [3,0]
	 * is not newer at index 0. Equal arrays, null arrays and arrays of different length all give
	 * false.
	 */
	public static boolean isNewerVersion(int[] newVersion,
			int[] oldVersion) {
		if (newVersion == null || oldVersion == null || newVersion.length != oldVersion.length) {
			return false;
		}

		for (int i = 0; i < newVersion.length; i++) {
			if (newVersion[i] > oldVersion[i]) {
				Logger.logDebug(
						23,
						"version " + newVersion[i] + " > " + oldVersion[i]);
				return true;
			} else if (newVersion[i] < oldVersion[i]) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Only two or four dot-separated parts are accepted, so "4.0" gives [4,0] and "1.2.3" gives
	 * null. A part that is not a number is logged and left at 0, so "1.x" gives [1,0].
	 */
	public static int[] parseVersion(String version) {
		if (version == null || version.length() == 0) {
			return null;
		}
		int[] value = null;
		String[] stringValues = version.split("\\.");
		if (stringValues.length == 2 || stringValues.length == 4) {
			value = new int[stringValues.length];
			for (int i = 0; i < stringValues.length; i++) {
				try {
					value[i] = Integer.valueOf(stringValues[i]);
				} catch (NumberFormatException ex) {
					Logger.logError(
							23,
							"Version Error: " + ex);
				}
			}

		} else {
			value = null;
			Logger.logError(23,
					"Error: invalid version format");

		}
		return value;
	}

	/**
	 * Replaces any earlier check alarm with one at the given delay in milliseconds. The delay is
	 * measured on the elapsed-time clock, so wall-clock changes do not move it; the broadcast
	 * reaches the UpgradeCheckReceiver registered in the constructor.
	 */
	private static void scheduleAlarm(long triggerInMillis) {
		Context context = CM_App.getInstance().getApplicationContext();
		if(upgradeCheckIntent != null) {
			alarmManager.cancel(upgradeCheckIntent);
		}
		Logger.logDebug(23, "Alarm schedule "
				+ triggerInMillis);
		upgradeCheckIntent = PendingIntent.getBroadcast(context, 0,
				new Intent("com.sprint.action.UPGRADE_CHECK"), PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
				.elapsedRealtime()
				+ triggerInMillis, upgradeCheckIntent);
	}

	/**
	 * Stored in the default shared preferences, where buildRequestHeaders and isAutoUpdateFailed
	 * read it; commit writes synchronously.
	 */
	static void setAutoUpdateFailed(boolean failed) {
		VnoteManager.getInstance();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(VnoteManager.getAppContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("preference_automatic_update_failed", failed);
		editor.commit();
	}

	/**
	 * Lazily creates the single instance; that first call also registers the receivers and sets
	 * alarmManager.
	 */
	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}
		return instance;
	}

	/**
	 * Reads response.entries and keeps the url of the last entry that has one; entries without a
	 * url are skipped. For entries [{url:a},{x:1},{url:b}] the result is b. A parse or cast error
	 * stops the loop and returns whatever url was found before it, which may be null.
	 */
	static String parseUrlFromJson(String json) {
		String url = null;
		String entryUrlLabel = "url";
		if (null != json) {
			try {
				JSONTokener tokener = new JSONTokener(json);
				JSONObject firstJsonObj = (JSONObject) tokener.nextValue();
				JSONObject secondJsonObj = (JSONObject) firstJsonObj
						.getJSONObject("response");
				JSONArray jsonArray = secondJsonObj.getJSONArray("entries");
				int jsonSize = jsonArray.length();

				for (int i = 0; i < jsonSize; i++) {
					JSONObject firstEntryObj = jsonArray.getJSONObject(i);
					try {
						url = firstEntryObj.getString(entryUrlLabel);
					} catch (JSONException jsonex) {
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (null == url) {
				Logger.logError(23,
						"upgr url is null.");
			}
		}

		return url;
	}

	/**
	 * Persists the result under the same ConfigStore keys that checkForUpdate loads on its first
	 * enabled call. upgradeAvailable is stored as 1 or 0, and lastCheckTime, in seconds, is
	 * narrowed to int.
	 */
	static void reportUpgradeInfo(UpgradeInfo info) {
		int uprgradeAvailable = 0;
		if (info.upgradeAvailable == true) {
			uprgradeAvailable = 1;
		}
		ConfigStore.getInstance().setString(1285, 0,
				info.versionLabel);
		ConfigStore.getInstance().setString(
				1287, 0,
				info.mandatedVersionLabel);
		ConfigStore.getInstance().setString(1286, 0,
				info.buildType);
		ConfigStore.getInstance().setString(1288, 0,
				info.versionText);
		ConfigStore.getInstance().setString(1289, 0,
				info.mandatedText);
		ConfigStore.getInstance().setString(1291, 0,
				info.updateListText);

		ConfigStore.getInstance().setInt(1041,
				uprgradeAvailable);
		ConfigStore.getInstance().setInt(1042,
				(int) lastCheckTime);
	}

	/**
	 * When getFreeSpace returns a nonzero status, the space counts as enough, so an unreadable
	 * size never blocks an upgrade.
	 */
	public static boolean hasSpaceForUpgrade() {
		LongRef availSize = new LongRef();
		FileOps.getInstance();
		int res = FileOps.getFreeSpace(availSize);
		if (res == 0) {
			return (availSize.value >= fileSizeLimit);
		} else {
			return true;
		}
	}

	/**
	 * Returns versionText of the cached result, or null when there is no result or the text is
	 * empty.
	 */
	public static String getDownloadUrl() {
		if (upgradeInfo != null && upgradeInfo.versionText != null
				&& upgradeInfo.versionText.length() != 0) {
			return upgradeInfo.versionText;
		} else {
			return null;
		}
	}

	public static String getUpdateVersion() {
		if (upgradeInfo != null && upgradeInfo.mandatedText != null
				&& upgradeInfo.mandatedText.length() != 0) {
			return upgradeInfo.mandatedText;
		} else {
			return null;
		}
	}

	/**
	 * A version code of exactly two parts selects the eng path on the default test host, and
	 * anything else selects the prod path; ConfigStore can replace either host. Two config strings
	 * and an OS bucket follow. A GINGERBREAD device ends in 2.3/version.json, ICE_CREAM_SANDWICH
	 * and later get 4.0/, and CUPCAKE gets no bucket.
	 */
	public static String getUpgradeJsonUrl() {
		int[] versionNumber = CM_App.getVersionCodes();
		String serverName;
		if (versionNumber != null && versionNumber.length == 2) {
			serverName = ConfigStore.getInstance().getString(
					1284, 0,
					"https://upgradeserver-test.example/")
					+ "eng/";
		} else {
			serverName = ConfigStore.getInstance().getString(
					1284, 0,
					"https://upgradeserver.example/")
					+ "prod/";
		}

		String url = serverName
				+ ConfigStore.getInstance().getString(17, 0,
						"")
				+ "/"
				+ ConfigStore.getInstance().getString(12, 0,
						"") + "/";

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				url += "4.0/";
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				url += "2.3/";
			} else {
				url += "2.1/";
			}
		}
		url += "version.json";
		return url;
	}

	/**
	 * Returns 1 when a fetch is already running and 0 when the callback was answered from cache or
	 * with an error. It returns 2 when ignore is set, and otherwise the fetcher's requestFetch
	 * result. Any pending check alarm is cancelled first; scheduleNextCheck arms it again.
	 */
	public final int checkForUpdate(ResultListener callback, boolean checkIfEnabled,
			boolean ignore) {
		int value;
		if (inProgress) {
			value = 1;
		} else {
			if(upgradeCheckIntent != null) {
				alarmManager.cancel(upgradeCheckIntent);
			}
			synchronized (lock) {
				upgradeCallback = callback;
				// Check interval in seconds; the default of 2592000 is 30 days.
				int updateInterval = ConfigStore.getInstance().getInt(
						1043, 0,
						2592000);
				long curTime = System.currentTimeMillis() / 1000;
				if (checkIfEnabled) {
					// Only the first enabled call per instance loads the stored result; later
					// calls keep the in-memory copy and only refresh lastCheckTime.
					if (!upgradeChecked) {
						UpgradeInfo info = new UpgradeInfo();
						upgradeInfo = info;
						info.versionLabel = ConfigStore.getInstance()
								.getString(1285, 0, "");
						info.mandatedVersionLabel = ConfigStore.getInstance()
								.getString(
										1287,
										0, "");
						info.buildType = ConfigStore.getInstance().getString(
								1286, 0, "");
						info.versionText = ConfigStore.getInstance().getString(
								1288, 0, "");
						info.mandatedText = ConfigStore.getInstance().getString(
								1289, 0, "");
						info.updateListText = ConfigStore.getInstance()
								.getString(1291, 0,
										"");
						info.upgradeAvailable = ConfigStore.getInstance()
								.getInt(1041, 0, 0) == 1;
						lastCheckTime = ConfigStore.getInstance().getInt(
								1042, 0, 0);

						info.parseVersions();

						upgradeChecked = true;
					} else {
						lastCheckTime = ConfigStore.getInstance().getInt(
								1042, 0, 0);
					}
					if (curTime == 0L) {
						Logger
								.logError(23,
										"Cur Time is 0.");
					} else if (curTime > lastCheckTime) {
						// A stale result forces a server check. With lastCheckTime 1000000 and now
						// 3600000, the gap of 2600000 exceeds the default interval, so upgradeInfo
						// is dropped. A clock behind lastCheckTime leaves the cache in place.
						if ((curTime - lastCheckTime) > updateInterval) {
							upgradeInfo = null;
						}
					}
					if (upgradeInfo != null) {
						upgradeInfo.checkVersions();
					}
				}

				// A cached result with a known check time is answered at once with code 0.
				// nextCheckDelay is set to 0, so the next alarm uses the remaining interval.
				if (upgradeInfo != null && lastCheckTime != 0L && checkIfEnabled) {
					if (callback != null) {
						nextCheckDelay = 0L;
						callback.onResult(upgradeInfo,
								0);
						upgradeCallback = null;
					}
					value = 0;
				} else {
					String versionServerUrl = null;
					int[] versionNumber = CM_App.getVersionCodes();
					String urlPath;
					if (versionNumber != null && versionNumber.length == 2) {
						urlPath = ConfigStore.getInstance().getString(
								1284, 0,
								"https://upgradeserver-test.example/")
								+ "eng/";
					} else {
						urlPath = ConfigStore.getInstance().getString(
								1284, 0,
								"https://upgradeserver.example/")
								+ "prod/";
					}
					// Same path as getUpgradeJsonUrl but ending in version.xml, and only built for
					// version codes of two or four parts.
					if ((versionNumber != null)
							&& (versionNumber.length == 2 || versionNumber.length == 4)) {
						urlPath += ConfigStore.getInstance().getString(
								17, 0, "")
								+ "/";
						urlPath += ConfigStore.getInstance().getString(
								12, 0, "")
								+ "/";

						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								urlPath += "4.0/";
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								urlPath += "2.3/";
							} else {
								urlPath += "2.1/";
							}
						}
						urlPath += "version.xml";
						versionServerUrl = urlPath;
					} else {
						versionServerUrl = null;
						Logger
								.logError(23,
										"versionNumber is null or invalid.");
					}
					// With no usable URL the callback gets code 2, and nextCheckDelay -1 makes
					// scheduleNextCheck set no alarm.
					if (versionServerUrl == null) {
						if (callback != null) {
							UpgradeInfo info = new UpgradeInfo();
							info.upgradeAvailable = false;
							nextCheckDelay = -1L;
							callback.onResult(info,
									2);
							upgradeCallback = null;
						}
						value = 0;
					} else {
						Logger.logInfo(23,
								"upgrade version url: " + versionServerUrl);
						// ignore skips the network and answers 2, with nextCheckDelay 60000 so the
						// next check runs a minute later.
						if (ignore) {
							if (callback != null) {
								UpgradeInfo info = new UpgradeInfo();
								info.upgradeAvailable = false;
								nextCheckDelay = 60000L;
								callback.onResult(info,
										2);
								upgradeCallback = null;
							}
							value = 2;
						} else {
							// inProgress is set before the fetcher exists, so a second call
							// returns 1; the fetch thread itself starts in onReady.
							inProgress = true;
							downloader = new UpgradeFetcher(versionServerUrl,
									this);
							value = downloader.requestFetch();
						}

					}
				}
			}
		}
		return value;
	}

	/**
	 * A live installer is cancelled and its cancel2 code returned; otherwise the listener gets 4
	 * and the call returns 2. The method then hands this object to the fetcher as its Cancelable
	 * and clears both flags and the timeout. Finally it re-arms the check alarm from
	 * nextCheckDelay.
	 */
	public final int finishUpgrade(UpgradeResultListener listener) {
		int value = 2;
		resultListener = listener;
		if (installer != null) {
			value = installer.cancel2();
			installer = null;
		} else if (resultListener != null) {
			resultListener.onResult(4);
			resultListener = null;
		}
		if (downloader != null) {
			downloader.setCancelable(this);
		}
		inProgress = false;
		checking = false;
		cancelTimeoutAlarm();
		scheduleNextCheck();
		return value;
	}

	/**
	 * The manual route is taken without INSTALL_PACKAGES, or when the user has turned auto update
	 * off (it is on by default). Otherwise an UpgradeHandler runs the check, and checking stays
	 * true until clearInProgress or finishUpgrade.
	 */
	public final int startUpdate(ActivityResultHandler handler,
			Activity activityUpgrade) {

		int value;
		if (!canInstallPackages()) {
			value = startManualUpgrade(handler, activityUpgrade);
		} else {
			VnoteManager.getInstance();
			SharedPreferences sharedPreference = PreferenceManager
					.getDefaultSharedPreferences(VnoteManager.getAppContext());

			if (sharedPreference.getBoolean("preference_allow_auto_update", true)
					) {
				checking = true;
				installer = new UpgradeHandler(this);
				value = installer.checkForUpgrade(handler);
			} else {
				value = startManualUpgrade(handler, activityUpgrade);
			}
		}

		return value;
	}

	@Override
	public final void cancel() {
		Logger.logInfo(23,
				"onNetworkCancelResult: 4");
		downloader = null;
	}

	@Override
	public final void onFinished(ResponseStream resp, int reason) {
		// Clearing inProgress and the timeout alarm first lets a new check start whatever happens
		// below.
		inProgress = false;
		cancelTimeoutAlarm();
		/* Parsing */
		UpgradeInfo upgradeInfo = null;
		if (resp != null) {
			try {
				String xmlString;
				xmlString = resp.readString();
				UpgradeXmlParser parser = new UpgradeXmlParser(this);
				parser.parse(xmlString);
				upgradeInfo = parser.getInfo();
				// A response the parser could not turn into a result is reported as code 2, with
				// the cached result cleared.
				if (upgradeInfo == null) {
					synchronized (lock) {
						if (upgradeCallback != null) {
							if (upgradeInfo == null) {
								upgradeInfo = new UpgradeInfo();
								upgradeInfo.upgradeAvailable = false;
							}
							nextCheckDelay = 0L;
							upgradeCallback.onResult(upgradeInfo,
									2);
							this.upgradeInfo = null;
							upgradeCallback = null;
						}
					}
					Logger.logError(23,
							"Upgrade Obj is null");
					return;
				}
				upgradeInfo.parseVersions();

				// Availability stays false unless checkVersions runs, which happens only when the
				// server's version has as many parts as this app's.
				upgradeInfo.upgradeAvailable = false;
				int[] versionNumber = CM_App.getVersionCodes();
				if (versionNumber == null || upgradeInfo.versionNumbers == null) {
					Logger.logError(23,
							"versionNumber is null");
				} else if (versionNumber.length != upgradeInfo.versionNumbers.length) {
					Logger
							.logError(23,
									"versionNumber length mismatch");
				} else {

					upgradeInfo.checkVersions();

				}
				if (upgradeInfo.versionLabel == null) {
					Logger.logDebug(23,
							"versionNumber from Server = null");
				} else {
					Logger.logDebug(23,
							"versionNumber from Server = "
									+ upgradeInfo.versionLabel);
				}
			} catch (Exception e) {
				// Any read or parse failure reports code 2 and skips the caching below.
				Logger.logError(23,
						"Exception: " + e);
				synchronized (lock) {
					if (upgradeCallback != null) {
						UpgradeInfo info = new UpgradeInfo();
						info.upgradeAvailable = false;
						nextCheckDelay = 0L;
						upgradeCallback.onResult(info,
								2);
						this.upgradeInfo = null;
						upgradeCallback = null;
					}
				}
				return;
			}
		}

		// A null response comes straight here and is reported with an empty, unavailable result.
		synchronized (lock) {
			if (upgradeCallback != null) {
				if (upgradeInfo == null) {
					upgradeInfo = new UpgradeInfo();
					upgradeInfo.upgradeAvailable = false;
				}
				// Reason 3 is passed through without caching and retried after 43200000 ms, which
				// is 12 hours. Any other reason counts as a completed check: the result is cached,
				// stamped with the current time in seconds and persisted.
				if (reason == 3) {
					nextCheckDelay = 43200000L;
				} else {
					upgradeChecked = true;
					nextCheckDelay = 0L;
					this.upgradeInfo = upgradeInfo;
					lastCheckTime = System.currentTimeMillis() / 1000;
					reportUpgradeInfo(this.upgradeInfo);
				}
				upgradeCallback.onResult(upgradeInfo, reason);
				upgradeCallback = null;
			}
		}
	}

	/**
	 * Consumes nextCheckDelay. With 0, the alarm fires when the interval since lastCheckTime ends;
	 * for example, an interval of 2592000 and a check 100 seconds ago give 2591900000 ms. A gap of
	 * 0 or less, or of at least the interval, sets a full interval, and a negative delay sets no
	 * alarm.
	 */
	public static void scheduleNextCheck() {
		if (nextCheckDelay == 0) {
			long updateInterval = ConfigStore.getInstance().getInt(
					1043, 0,
					2592000);
			long curTime = System.currentTimeMillis() / 1000;
			long diff = curTime - lastCheckTime;

			if (diff < updateInterval && diff > 0) {
				scheduleAlarm((updateInterval - diff) * 1000);
			} else {
				scheduleAlarm(updateInterval * 1000);
			}
		} else if (nextCheckDelay > 0) {
			scheduleAlarm(nextCheckDelay);
		}
		nextCheckDelay = 0L;
	}

	/**
	 * Any exception is swallowed, so a missing file leaves nothing for the caller to handle.
	 */
	public static void deleteDownloadedApk() {

		try {
			File app = new File(UpgradeManager.getApkPath());
			app.delete();
		} catch (Exception e) {
		}
	}

	/**
	 * Names the file after the last path segment of the stored download URL, inside the app's
	 * files directory. For example, a URL ending in /app-2.apk gives files/app-2.apk, and a fixed
	 * name is used when no URL is stored. split drops trailing empty segments, so a URL ending in
	 * / uses the segment before it.
	 */
	public static String getApkPath() {
		String sbmFileName = null;
		String sbmUrl = ConfigStore.getInstance().getString(
				1290, 0, null);
		if (sbmUrl != null) {
			String[] urlDirs = sbmUrl.split("/");
			if (urlDirs.length > 0) {
				sbmFileName = urlDirs[urlDirs.length - 1];
			}
		}
		return new String(CM_App.getInstance().getApplicationContext()
				.getFilesDir().getPath()
				+ "/"
				+ (sbmFileName == null ? "cm-android.apk" : sbmFileName));
	}

	/**
	 * Returns null unless the phone number passes InputValidator and the device id is non-empty.
	 * Theme preference 1 sends Dark and every other value sends Light. With INSTALL_PACKAGES and
	 * auto update on, X-App-Update is AutomaticUpdater, or AutomaticUpdaterFailed after a failure.
	 * Otherwise it is the external-updater value when the custom INSTALL_UPDATES permission is
	 * granted, and the internal default when it is not.
	 */
	public static Map buildRequestHeaders() {
		ConfigStore config = ConfigStore.getInstance();
		String mdn = config.getString(0, 0, "");
		String meid = config.getString(18, 0, "");
		if (!InputValidator.isValidPhone(mdn) || meid == null
				|| meid.length() == 0) {
			return null;
		}
		Map nameValuePairs = new HashMap();
		String userAgent = HttpConnection.buildUserAgent(true);
		if (userAgent != null) {
			nameValuePairs.put("User-Agent", userAgent);
		}
		nameValuePairs.put("MDN", mdn);
		nameValuePairs.put("MEID", meid);

		String theme = "Light";
		SharedPreferences prefs;
		VnoteManager.getInstance();
		prefs = PreferenceManager
				.getDefaultSharedPreferences(VnoteManager.getAppContext());

		int _theme = prefs.getInt("preference_theme", 0);
		if (_theme == 0) {
			theme = "Light";
		} else if (_theme == 1) {
			theme = "Dark";
		}
		nameValuePairs.put(
				"THEME", theme);
		String appUpdateHeader = "InteralUpdater";
		if (UpgradeManager.canInstallPackages()) {
			VnoteManager.getInstance();
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(VnoteManager.getAppContext());
			if (preferences.getBoolean(
					"preference_allow_auto_update", true)) {
				if (preferences.getBoolean(
						"preference_automatic_update_failed", false)) {
					appUpdateHeader = "AutomaticUpdaterFailed";
				} else {
					appUpdateHeader = "AutomaticUpdater";
				}
			} else if (UpgradeManager.hasInstallUpdatesPermission()) {
				appUpdateHeader = "SprintUpdater";
			}
		} else if (UpgradeManager.hasInstallUpdatesPermission()) {
			appUpdateHeader = "SprintUpdater";
		}
		nameValuePairs.put("X-App-Update",
				appUpdateHeader);

		return nameValuePairs;
	}

	public static boolean handleApplicationUpgrade() {
		Logger.logInfo(23,
				"getApplicationServiceUpgradedPreference ");
		boolean serviceUpgraded = false;
		String oldVersion = ConfigStore.getInstance().getString(
				1285, 0, "");
		VnoteManager.getInstance();
		String vttVersion = VnoteManager.getApplicationVersion();
		String applicationVersion = null;
		int[] versionNumbers = CM_App.getVersionCodes();

		if (versionNumbers != null && versionNumbers.length != 0) {
			int index = 0;
			StringBuffer buffer = new StringBuffer();
			int size = versionNumbers.length;
			for (index = 0; index < size; index++) {
				buffer.append(String.valueOf(versionNumbers[index]));
				if (index != (size - 1)) {
					buffer.append(".");
				}
			}
			applicationVersion = buffer.toString();
		}

		if (StringUtil.isBlank(vttVersion)
				&& !StringUtil.isBlank(oldVersion)) {
			VnoteManager.getInstance();
			VnoteManager.setApplicationVersion(applicationVersion);
			Logger
					.logInfo(23,
							"Application upgraded from voicemail to voicemail-to-text ");
			serviceUpgraded = true;
		} else if (!StringUtil.isBlank(vttVersion)) {
			int[] oldVersionNumbers = UpgradeManager
					.parseVersion(vttVersion);
			int[] newVersionNumbers = UpgradeManager
					.parseVersion(applicationVersion);
			// The comparison only happens when both versions have two or four parts of equal
			// count; a stored three-part version skips it.
			if ((oldVersionNumbers != null && newVersionNumbers != null)
					&& oldVersionNumbers.length == newVersionNumbers.length) {

				if (UpgradeManager.isNewerVersion(newVersionNumbers,
						oldVersionNumbers)) {
					VnoteManager.getInstance();
					VnoteManager.setApplicationVersion(applicationVersion);
					PackageManager packageManager = CM_App.getInstance()
							.getApplicationContext().getPackageManager();
					Logger.logInfo(23, 
							"getApplicationServiceUpgradedPreference(), upgrade event"
							+ (packageManager != null
								&& packageManager.checkPermission(
										"com.sprint.permission.INSTALL_UPDATES",
										"com.lanrerex.app.vnotes") == 0));
					VnoteManager.setPreferenceBoolean(
							"preference_vtt_client_upgraded", true);
					VnoteManager.setPreferenceBoolean(
							"preference_show_what_is_voicemail", false);
					VnoteManager.setPreferenceBoolean(
							"preference_vvm_show_what_is_voicemail", false);
					UpgradeManager.setAutoUpdateFailed(false);
				} else {
					Logger.logInfo(23,
							"Application remain same/downgraded");
				}
			}
		} else if (StringUtil.isBlank(oldVersion)) {
			VnoteManager.getInstance();
			VnoteManager.setApplicationVersion(applicationVersion);
			Logger.logInfo(23,
					"Application is pre-installed ");
			VnoteManager.getInstance();
			VnoteManager.setPreferenceBoolean("preference_allow_auto_update", false);

		}

		return serviceUpgraded;

	}

	/**
	 * checkPermission returns 0, PERMISSION_GRANTED, when this package holds INSTALL_PACKAGES.
	 */
	public static boolean canInstallPackages() {
		VnoteManager.getInstance();
		PackageManager packageManager = VnoteManager.getAppContext().getPackageManager();
		VnoteManager.getInstance();
		if (packageManager.checkPermission(
				"android.permission.INSTALL_PACKAGES",
				VnoteManager.getAppContext().getPackageName()) == 0)
			return true;
		else
			return false;
	}

	/**
	 * Checks the custom INSTALL_UPDATES permission against a fixed package name rather than
	 * getPackageName().
	 */
	public static boolean hasInstallUpdatesPermission() {
		VnoteManager.getInstance();
		if (VnoteManager.getAppContext().getPackageManager().checkPermission(
				"com.sprint.permission.INSTALL_UPDATES",
				"com.lanrerex.app.vnotes") == 0)
			return true;
		else
			return false;
	}

	public static boolean isAutoUpdateFailed() {
		VnoteManager.getInstance();
		SharedPreferences sharedPreference = PreferenceManager
				.getDefaultSharedPreferences(VnoteManager.getAppContext());
		return sharedPreference.getBoolean(
				"preference_automatic_update_failed", false);
	}

	/**
	 * Without the custom permission the in-app UpgradeHandler runs. With it, the external updater
	 * is launched; a successful launch (5) leaves handler uncalled here, and only a failed launch
	 * (2) is passed on at once.
	 */
	public final int startManualUpgrade(ActivityResultHandler handler, Activity activityUpgrade) {
		int value;
		if (!hasInstallUpdatesPermission()) {
			installer = new UpgradeHandler(this);
			value = installer.checkForUpgrade(handler);
		} else {
			UpgradeManager.getInstance();
			value = startUpgradeCheck(activityUpgrade);
			if (value != 5) {
				handler.onActivityResult2(value);
			}
		}
		return value;
	}

	@Override
	public final void onReady() {
		// Starts the fetch thread only if it is not already running. The two-minute timeout is
		// armed before start, so a fetch that never reaches onFinished is caught by the timeout
		// receiver.
		if (downloader != null && !downloader.isAlive()) {
			startTimeoutAlarm();
			downloader.start();
		}
	}

	protected final void startTimeoutAlarm() {
		synchronized (lock) {
			Context context = CM_App.getInstance().getApplicationContext();
			if(timeoutIntent != null) {
				alarmManager.cancel(timeoutIntent);
			}
			Logger.logDebug(23, "Timeout 120000");
			// Replaces any pending guard; 120000 ms is two minutes on the elapsed-time clock.
			timeoutIntent = PendingIntent.getBroadcast(context, 0,
					new Intent("com.sprint.action.TIMEOUT_CHECK"), PendingIntent.FLAG_IMMUTABLE);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock
					.elapsedRealtime()
					+ 120000L, timeoutIntent);
		}
	}

	protected final void cancelTimeoutAlarm() {
		synchronized (lock) {
			if (timeoutIntent != null) {
				// Cancelling the PendingIntent itself keeps an already scheduled timeout from
				// being delivered.
				timeoutIntent.cancel();
				timeoutIntent = null;
			}
		}
	}

	public final void setStatus(boolean notify, String text) {
		// notify is always updated, while a null text keeps the previous message.
		notifyEnabled = notify;
		if (text != null) {
			statusMessage = text;
		}
	}

	public final boolean isWaitingInstall() {
		if (installer != null && autoUpdating) {
			return true;
		}
		return false;
	}

	public final boolean isChecking() {
		return checking;
	}

	// The update that startUpdate began is over (failed, handed on or installing).
	final void clearInProgress() {
		checking = false;
	}

	// A timed-out check counts as done, as a finished one does in onFinished.
	final void markTimedOut() {
		upgradeChecked = true;
	}

	static void clearPendingState() {
		// Makes the next scheduleNextCheck derive its alarm from the check interval.
		nextCheckDelay = 0L;
	}

	// The callback has had its one result.
	static void releaseUpgradeLock() {
		upgradeCallback = null;
	}

	// The check alarm fired: drop the last result so that the check asks the server again.
	static void resetUpgradeCheck() {
		upgradeInfo = null;
	}

	public final boolean isNotifyEnabled() {
		return notifyEnabled;
	}

	public final String getStatusMessage() {
		// Never returns null; before any text has been set, the message is empty.
		return statusMessage == null ? "" : statusMessage;
	}
}
