/*
 * Checks a remote server for a newer app version and controls how that check is scheduled, cached
 * and reported. startCheck builds a version URL from configuration and device data and posts it
 * through a FormPostTask under a two-minute timeout. onResponse parses the reply, caches it in
 * static fields, persists it through ConfigHost and hands it once to the waiting ChunkListener.
 * Each exit path leaves a pendingDelay that scheduleNextCheck turns into the next alarm-driven
 * check. checkAndUpgrade either launches an external updater activity or passes the package
 * download to an UpgradeRequest, which shares this object's lock, upgrading flag and timeout.
 */
package com.lanrerex.integration.data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrerex.app.vnotes.R;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.auth.HttpConnection;
import com.lanrerex.auth.Strings;
import com.lanrerex.auth.Validation;
import com.lanrerex.integration.LongHolder;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileOperations;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Single instance obtained through getInstance; most state is static, so every caller and
 * UpgradeRequest share it.
 */
public final class UpgradeManager implements StatusListener, ResponseListener
{
  /**
   * Receives the outcome of the current check; every path that calls onChunk clears it afterwards,
   * so a later response finds it null and reports nothing.
   */
  static ChunkListener currentListener;
  /**
   * Cached result of the last check; a forced startCheck drops it once it is older than the
   * configured interval.
   */
  static UpgradeInfo upgradeInfo;
  
  /**
   * Seconds since the epoch of the last completed check, persisted by applyInfo and reloaded from
   * config key 1042.
   */
  static long lastCheckTime;
  private static UpgradeManager instance;
  /**
   * Set while a request from startCheck is in flight; a second startCheck returns 1 until
   * onResponse or stopUpgrade clears it.
   */
  private static boolean running;
  /**
   * Free-space threshold in bytes used by isFileTooLarge.
   */
  private static int maxDownloadBytes;
  
  /**
   * Set by UpgradeRequest while its download runs; UpgradeRequest.start refuses a second request
   * while it is true.
   */
  static boolean upgrading;
  
  private static AlarmManager alarmManager;
  
  /**
   * Pending broadcast for the next scheduled check, kept so that a reschedule or a new check can
   * cancel it first.
   */
  static PendingIntent alarmIntent;
  /**
   * Broadcast fired by the two-minute timeout alarm; cleared by cancelTimeout.
   */
  private PendingIntent timeoutIntent;
  
  /**
   * Milliseconds until the next check, left by startCheck or onResponse for scheduleNextCheck: 0
   * means derive it from the configured interval, a positive value is used as is, and -1 schedules
   * nothing.
   */
  static long pendingDelay;
  
  /**
   * True once the cache has been loaded from config or filled by a response, so later forced
   * checks only reload the check time.
   */
  boolean initialized;
  
  private UpgradeRequest pendingRequest;
  /**
   * Set by stopUpgrade, told the cancellation status once, then cleared.
   */
  UpgradeCallback callback;
  
  FormPostTask downloader;
  /**
   * Guards the listener hand-off and the timeout state; UpgradeRequest locks the same object.
   */
  Object lock;
  
  static
  {
    currentListener = null;
    upgradeInfo = null;
    lastCheckTime = 0;
    maxDownloadBytes = 5000000;
    instance = null;
    running = false;
    upgrading = false;
    alarmManager = null;
    alarmIntent = null;
    pendingDelay = 0;
  }
  
  private UpgradeManager()
  {
    timeoutIntent = null;
    initialized = false;
    pendingRequest = null;
    callback = null;
    downloader = null;
    lock = new Object();
    
    // The constructor only runs through getInstance, so these receivers are registered once per
    // process; they receive the broadcasts sent by scheduleAlarm and startTimeout.
    alarmManager = (AlarmManager)CM_App.a().getApplicationContext().getSystemService("alarm");
    CM_App.a().getApplicationContext().registerReceiver(new UpgradeCheckReceiver(this), new IntentFilter("com.sprint.action.UPGRADE_CHECK"));
    CM_App.a().getApplicationContext().registerReceiver(new TimeoutCheckReceiver(this), new IntentFilter("com.sprint.action.TIMEOUT_CHECK"));
  }
  
  private static int launchUpdater(Activity activity)
  {
    // 5 means the updater activity was launched and its outcome arrives later as an activity
    // result with request code 5; checkAndUpgrade reports only other values at once.
    int checkupgrdResult = 5;
    String versionUrl = null;
    
    try
    {
      Intent updateEngineIntent = new Intent("com.sprint.action.UPGRADE_CHECK");
      versionUrl = buildVersionUrl();
      DebugLog.logInfo(23, "upgrade json url: " + versionUrl);
      updateEngineIntent.setData(Uri.parse(versionUrl));
      updateEngineIntent.putExtra("com.sprint.ce.updater.EXTRA_ALT_TITLE", activity.getString(R.string.notification_title_upgrade_checking));
      updateEngineIntent.putExtra("com.sprint.ce.updater.EXTRA_NO_PROMPT", true);
      
      Intent postUpdateIntent = new Intent("com.lanrerex.app.vnotes.ACTION_UPDATE_COMPLETED");
      postUpdateIntent.addCategory("android.intent.category.DEFAULT");
      postUpdateIntent.addFlags(67108864);
      updateEngineIntent.putExtra("com.sprint.ce.updater.EXTRA_POST_UPDATE_ACTION", postUpdateIntent);
      // A RuntimeException here, such as no activity handling the action, is reported as 2.
      activity.startActivityForResult(updateEngineIntent, 5);
    }
    catch (RuntimeException e)
    {
      DebugLog.logError(23, "Exception: " + e, new Object[0]);
      checkupgrdResult = 2;
    }
    return checkupgrdResult;
  }
  
  public static UpgradeManager getInstance()
  {
    if (instance == null) {
      instance = new UpgradeManager();
    }
    return instance;
  }
  
  public static boolean isNewerVersion(int[] first, int[] second)
  {
    // Null arrays or arrays of different lengths never count as newer.
    if ((first == null) || (second == null) || (first.length != second.length)) {
      return false;
    }
    // Compares part by part from the left and stops at the first difference: [1,3] against [1,2]
    // is newer, while [1,2] against [1,3] or against itself is not.
    for (int i = 0; i < first.length; i++) {
      if (first[i] > second[i])
      {
        DebugLog.logDebug(23, "version " + first[i] + " > " + second[i]);
        return true;
      }
      if (first[i] < second[i]) {
        return false;
      }
    }
    return false;
  }
  
  public static int[] parseVersion(String text)
  {
    int[] version = null;
    if ((text == null) || (text.length() == 0)) {
      return version;
    }
    String[] tokens = text.split("\\.");
    if ((tokens.length != 2) && (tokens.length != 4))
    {
      DebugLog.logError(23, "Error: invalid version format", new Object[0]);
      return version;
    }
    version = new int[tokens.length];
    for (int i = 0; i < tokens.length; i++) {
      try
      {
        // A part that is not a number is logged and left at 0, so "2.x" yields [2, 0] rather than
        // null.
        version[i] = Integer.valueOf(tokens[i]).intValue();
      }
      catch (NumberFormatException ex)
      {
        DebugLog.logError(23, "Version Error: " + ex, new Object[0]);
      }
    }
    return version;
  }
  
  private static void scheduleAlarm(long delay)
  {
    Context appCtxt = CM_App.a().getApplicationContext();
    // Replaces any earlier scheduled check by cancelling its alarm before arming a new one.
    if (alarmIntent != null) {
      alarmManager.cancel(alarmIntent);
    }
    DebugLog.logDebug(23, "Alarm schedule " + delay);
    alarmIntent = PendingIntent.getBroadcast(appCtxt, 0, new Intent("com.sprint.action.UPGRADE_CHECK"), 0);
    
    // Fires delay milliseconds from now on the elapsed-time clock and sends the broadcast that the
    // constructor's UpgradeCheckReceiver listens for.
    alarmManager.set(2, SystemClock.elapsedRealtime() + delay, alarmIntent);
  }
  
  public static boolean isFileTooLarge()
  {
    LongHolder result = new LongHolder();
    int error = FileOperations.getInstance().getFreeSpace(result);
    
    // True when free space cannot be read or is below maxDownloadBytes; for example 4,000,000 free
    // bytes gives true.
    return (error != 0) || (result.value < maxDownloadBytes);
  }
  
  public static String getUpgradeUrl()
  {
    // Null and empty text both give null, so callers need only a null check.
    if ((upgradeInfo == null) || (upgradeInfo.versionText == null) || (upgradeInfo.versionText.length() == 0)) {
      return null;
    }
    return upgradeInfo.versionText;
  }
  
  static String parseEntryUrl(String entryJson)
  {
    if (entryJson == null) {
      return null;
    }
    String url = null;
    try
    {
      JSONObject jobj = (JSONObject)new JSONTokener(entryJson).nextValue();
      JSONObject jresponse = jobj.getJSONObject("response");
      JSONArray jlinks = jresponse.getJSONArray("entries");
      int entries = jlinks.length();
      // Each entry that has a url overwrites the previous one, so the last such entry wins;
      // entries without one are skipped.
      for (int i = 0; i < entries; i++)
      {
        jobj = jlinks.getJSONObject(i);
        try
        {
          url = jobj.getString("url");
        }
        catch (JSONException ex) {}
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    if (url == null) {
      DebugLog.logError(23, "upgr url is null.", new Object[0]);
    }
    return url;
  }
  
  private static void applyInfo(UpgradeInfo info)
  {
    int upgrUpdate = 0;
    if (info.newerAvailable) {
      upgrUpdate = 1;
    }
    // Writes to the same config keys that startCheck reads back on its first forced check, so the
    // cached result survives a restart.
    ConfigHost.getInstance().setString(1285, 0, info.versionLabel);
    ConfigHost.getInstance().setString(1287, 0, info.mandatedVersionLabel);
    ConfigHost.getInstance().setString(1286, 0, info.buildType);
    ConfigHost.getInstance().setString(1288, 0, info.versionText);
    ConfigHost.getInstance().setString(1289, 0, info.mandatedText);
    ConfigHost.getInstance().setInt(1041, upgrUpdate);
    // The time in seconds is narrowed to int for setInt and read back with getInt in startCheck.
    ConfigHost.getInstance().setInt(1042, (int)lastCheckTime);
  }
  
  public static String getAltUrl()
  {
    if ((upgradeInfo == null) || (upgradeInfo.mandatedText == null) || (upgradeInfo.mandatedText.length() == 0)) {
      return null;
    }
    return upgradeInfo.mandatedText;
  }
  
  public static String buildVersionUrl()
  {
    String upgrServer = "prod/";
    
    // A two-part running version selects the test default host and eng/, any other the production
    // default and prod/; a value stored under config key 1284 replaces either host.
    int[] versionNumber = CM_App.f();
    if ((versionNumber == null) || (versionNumber.length != 2))
    {
      upgrServer = ConfigHost.getInstance().getString(1284, 0, "https://upgradeserver.example/");
      upgrServer = upgrServer + "prod/";
    }
    else
    {
      upgrServer = ConfigHost.getInstance().getString(1284, 0, "https://upgradeserver-test.example/");
      upgrServer = upgrServer + "eng/";
    }
    String prefix = ConfigHost.getInstance().getString(17, 0, "") + "/";
    upgrServer = upgrServer + prefix;
    
    prefix = ConfigHost.getInstance().getString(12, 0, "") + "/";
    upgrServer = upgrServer + prefix;
    // Above Cupcake an OS bucket of 4.0, 2.3 or 2.1 is chosen by SDK level, so SDK 10 gives
    // "2.3/"; at Cupcake or below no bucket is added.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        upgrServer = upgrServer + "4.0/";
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        upgrServer = upgrServer + "2.3/";
      } else {
        upgrServer = upgrServer + "2.1/";
      }
    }
    upgrServer = upgrServer + "version.json";
    return upgrServer;
  }
  
  public static void scheduleNextCheck()
  {
    // With no pendingDelay set, the delay is derived from the configured interval in seconds.
    if (pendingDelay == 0L)
    {
      long currInt = ConfigHost.getInstance().getInt(1043, 0, 2592000);
      
      long delta = System.currentTimeMillis() / 1000L - lastCheckTime;
      // With an interval of 2592000 and a check 1000 seconds ago, the alarm fires in 2591000
      // seconds; a check time in the future, or one already past the interval, restarts a full
      // interval.
      if ((delta < currInt) && (delta > 0L)) {
        scheduleAlarm((currInt - delta) * 1000L);
      } else {
        scheduleAlarm((int)currInt * 1000L);
      }
    }
    else if (pendingDelay > 0L)
    {
      scheduleAlarm(pendingDelay);
    }
    // Reset so the next call derives the delay again unless a path sets a new one; -1 falls
    // through both branches and arms no alarm.
    pendingDelay = 0L;
  }
  
  public static void deleteApk()
  {
    try
    {
      String APK_FILE_PATH = getApkPath();
      File apkFile = new File(APK_FILE_PATH);
      // A missing file or any error during deletion is ignored.
      apkFile.delete();
    }
    catch (Exception ex) {}
  }
  
  public static String getApkPath()
  {
    String downloadFile = null;
    
    String lastEntryPath = ConfigHost.getInstance().getString(1290, 0, null);
    if (lastEntryPath != null)
    {
      // Keeps only the last path segment of the stored entry, so ".../pkg/vn.apk" gives
      // files/vn.apk; with no stored entry the name is cm-android.apk.
      String[] FileNames = lastEntryPath.split("/");
      if (FileNames.length > 0) {
        downloadFile = FileNames[(FileNames.length - 1)];
      }
    }
    return new String(CM_App.a().getApplicationContext().getFilesDir().getPath() + "/" + (downloadFile == null ? "cm-android.apk" : downloadFile));
  }
  
  public static boolean handleAppUpgrade()
  {
    boolean upgrade = false;
    
    DebugLog.logInfo(23, "getApplicationServiceUpgradedPreference ");
    String cemsUpgrVersion = ConfigHost.getInstance().getString(1285, 0, "");
    String currentVersion = VnoteManager.getApplicationVersion();
    int[] versionNumber = CM_App.f();
    String versionLabel = null;
    // Joins the running version with dots, so [2, 1] becomes "2.1".
    if ((versionNumber != null) && (versionNumber.length != 0))
    {
      int versionLength = versionNumber.length;
      StringBuffer versionLabelBuff = new StringBuffer();
      for (int i = 0; i < versionLength; i++)
      {
        versionLabelBuff.append(String.valueOf(versionNumber[i]));
        if (i != versionLength - 1) {
          versionLabelBuff.append(".");
        }
      }
      versionLabel = versionLabelBuff.toString();
    }
    // A server version is on record but no stored app version exists: the running version is
    // stored, and this is the only case that returns true.
    if ((Strings.isBlank(currentVersion)) && (!Strings.isBlank(cemsUpgrVersion)))
    {
      VnoteManager.setApplicationVersion(versionLabel);
      upgrade = true;
      DebugLog.logInfo(23, "Application upgraded from voicemail to voicemail-to-text ");
    }
    else if (!Strings.isBlank(currentVersion))
    {
      int[] currVersionNumArray = parseVersion(currentVersion);
      int[] newVersionNumArray = parseVersion(versionLabel);
      if ((currVersionNumArray == null) || (newVersionNumArray == null) || (currVersionNumArray.length != newVersionNumArray.length))
      {
        return upgrade;
      }
      for (int i = 0; i < currVersionNumArray.length; i++) {
        if (currVersionNumArray[i] > newVersionNumArray[i])
        {
          DebugLog.logInfo(23, "Application already upgraded");
          return upgrade;
        }
        if (currVersionNumArray[i] < newVersionNumArray[i])
        {
          VnoteManager.setApplicationVersion(versionLabel);
          DebugLog.logInfo(23, "Application upgraded voicemail-to-text to voicemail-to-text");
          return upgrade;
        }
      }
    }
    else if (Strings.isBlank(cemsUpgrVersion))
    {
      VnoteManager.setApplicationVersion(versionLabel);
      DebugLog.logInfo(23, "Application is pre-installed ");
    }
    return upgrade;
  }
  
  static Map getRequestHeaders()
  {
    Map mUpgrRequestHeaders = null;
    ConfigHost cfghs = ConfigHost.getInstance();
    String mdn = cfghs.getString(0, 0, "");
    String meid = cfghs.getString(18, 0, "");
    // Without a valid MDN and a non-empty MEID no headers are built; callers treat null as a
    // failed request with status 2.
    if ((!Validation.isValidPhone(mdn)) || (meid == null) || (meid.length() == 0)) {
      return mUpgrRequestHeaders;
    }
    mUpgrRequestHeaders = new HashMap();
    String userAgent = HttpConnection.getUserAgent();
    if (userAgent != null) {
      mUpgrRequestHeaders.put("User-Agent", userAgent);
    }
    mUpgrRequestHeaders.put("MDN", mdn);
    mUpgrRequestHeaders.put("MEID", meid);
    
    return mUpgrRequestHeaders;
  }
  
  public final int startCheck(ChunkListener listener, boolean force, boolean delayed)
  {
    // Returns 1 while a request started here still waits for its response.
    if (running == true) {
      return 1;
    }
    // Any scheduled periodic check is cancelled; scheduleNextCheck rearms it from the pendingDelay
    // that the exit paths below leave.
    if (alarmIntent != null) {
      alarmManager.cancel(alarmIntent);
    }
    synchronized (this.lock)
    {
      currentListener = listener;
      
      int currInt = ConfigHost.getInstance().getInt(1043, 0, 2592000);
      long cacheTime = currInt;
      long curTime = System.currentTimeMillis() / 1000L;
      // Only forced checks may be answered from the cache; the first one fills it from config, and
      // later ones just reload the check time.
      if (force)
      {
        if (this.initialized) {
          lastCheckTime = ConfigHost.getInstance().getInt(1042, 0, 0);
        } else {
          synchronized (this.lock)
          {
            UpgradeInfo newInfo = new UpgradeInfo();
            upgradeInfo = newInfo;
            newInfo.versionLabel = ConfigHost.getInstance().getString(1285, 0, "");
            newInfo.mandatedVersionLabel = ConfigHost.getInstance().getString(1287, 0, "");
            newInfo.buildType = ConfigHost.getInstance().getString(1286, 0, "");
            newInfo.versionText = ConfigHost.getInstance().getString(1288, 0, "");
            newInfo.mandatedText = ConfigHost.getInstance().getString(1289, 0, "");
            
            newInfo.newerAvailable = (ConfigHost.getInstance().getInt(1041, 0, 0) == 1);
            
            lastCheckTime = ConfigHost.getInstance().getInt(1042, 0, 0);
            newInfo.parseVersions();
            this.initialized = true;
          }
        }
        if (curTime == 0L) {
          DebugLog.logError(23, "Cur Time is 0.", new Object[0]);
        } else if ((curTime > lastCheckTime) && (curTime - lastCheckTime > cacheTime)) {
          upgradeInfo = null;
        }
        if (upgradeInfo != null) {
          upgradeInfo.compareWithCurrent();
        }
      }
      // A cached result is returned with status 0 and no network request, and the return is 0 even
      // with no listener; lastCheckTime 0 means no check has completed, so the request goes ahead.
      if ((upgradeInfo != null) && (lastCheckTime != 0L) && (force))
      {
        if (listener != null)
        {
          pendingDelay = 0L;
          listener.onChunk(upgradeInfo, 0);
          currentListener = null;
        }
        return 0;
      }
      String upgrServer = "";
      
      int[] versionNumber = CM_App.f();
      // Chooses the host as buildVersionUrl does, but this request fetches version.xml and needs a
      // two- or four-part running version.
      if ((versionNumber == null) || (versionNumber.length != 2))
      {
        upgrServer = ConfigHost.getInstance().getString(1284, 0, "https://upgradeserver.example/");
        upgrServer = upgrServer + "prod/";
      }
      else
      {
        upgrServer = ConfigHost.getInstance().getString(1284, 0, "https://upgradeserver-test.example/");
        upgrServer = upgrServer + "eng/";
      }
      String urlPath = null;
      if ((versionNumber != null) && ((versionNumber.length == 2) || (versionNumber.length == 4)))
      {
        String prefix = ConfigHost.getInstance().getString(17, 0, "") + "/";
        upgrServer = upgrServer + prefix;
        
        prefix = ConfigHost.getInstance().getString(12, 0, "") + "/";
        upgrServer = upgrServer + prefix;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.CUPCAKE) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            upgrServer = upgrServer + "4.0/";
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            upgrServer = upgrServer + "2.3/";
          } else {
            upgrServer = upgrServer + "2.1/";
          }
        }
        urlPath = upgrServer + "version.xml";
      }
      else
      {
        DebugLog.logError(23, "versionNumber is null or invalid.", new Object[0]);
      }
      // An unusable running version is reported as status 2 with pendingDelay -1, so
      // scheduleNextCheck arms no further alarm.
      if (urlPath == null)
      {
        if (listener != null)
        {
          UpgradeInfo upgInfo = new UpgradeInfo();
          upgInfo.newerAvailable = false;
          
          pendingDelay = -1L;
          listener.onChunk(upgInfo, 2);
          currentListener = null;
        }
        return 0;
      }
      DebugLog.logInfo(23, "upgrade version url: " + urlPath);
      
      Map headers = getRequestHeaders();
      // pendingDelay 0 lets scheduleNextCheck fall back to the regular interval.
      if (headers == null)
      {
        DebugLog.logError(23, "mdn or meid is invalid.", new Object[0]);
        if (listener != null)
        {
          UpgradeInfo upgInfo = new UpgradeInfo();
          upgInfo.newerAvailable = false;
          
          pendingDelay = 0L;
          listener.onChunk(upgInfo, 2);
          currentListener = null;
        }
        return 2;
      }
      // A delayed call never contacts the server; it reports status 2 and asks for a retry after
      // 60000 ms.
      if (delayed)
      {
        if (listener != null)
        {
          UpgradeInfo upgInfo = new UpgradeInfo();
          upgInfo.newerAvailable = false;
          
          pendingDelay = 60000L;
          listener.onChunk(upgInfo, 2);
          currentListener = null;
        }
        return 2;
      }
      // Postpone the check while in airplane mode or during a call.
      boolean screenBusy = true;
      Context appCtx = CM_App.a().getApplicationContext();
      if (appCtx != null)
      {
        TelephonyManager telephonyManager = (TelephonyManager)appCtx.getSystemService("phone");
        try
        {
          // A missing airplane setting counts as not busy, even during a call.
          int airPlaneOn = Settings.System.getInt(appCtx.getContentResolver(), "airplane_mode_on");
          if ((airPlaneOn != 0) || (telephonyManager.getCallState() != 0)) {
            screenBusy = true;
          } else {
            screenBusy = false;
          }
        }
        catch (Settings.SettingNotFoundException e)
        {
          screenBusy = false;
        }
      }
      // A busy device reports status 2 and retries after 43200000 ms; a null application context
      // leaves the device counted as busy.
      if (screenBusy)
      {
        if (listener != null)
        {
          UpgradeInfo upgInfo = new UpgradeInfo();
          upgInfo.newerAvailable = false;
          
          pendingDelay = 43200000L;
          listener.onChunk(upgInfo, 2);
          currentListener = null;
        }
        return 2;
      }
      this.downloader = new FormPostTask(urlPath);
      if (headers.size() > 0) {
        this.downloader.configure(headers, this);
      } else {
        this.downloader.configure(null, this);
      }
      // The timeout is armed before the request starts, so a quick response finds it armed and can
      // cancel it.
      startTimeout();
      this.downloader.start();
      
      // Set only once the request has started; onResponse and stopUpgrade clear it.
      running = true;
    }
    return 0;
  }
  
  public final int checkAndUpgrade(UpgradeResultListener listener, Activity activity)
  {
    // Ensures the singleton, and with it the broadcast receivers, exists before an upgrade starts.
    getInstance();
    PackageManager pkgManager = CM_App.a().getApplicationContext().getPackageManager();
    
    int result = 0;
    // With that permission granted an external updater performs the install; otherwise this app
    // downloads the package itself through an UpgradeRequest.
    if ((pkgManager != null) && (pkgManager.checkPermission("com.sprint.permission.INSTALL_UPDATES", "com.lanrerex.app.vnotes") == 0))
    {
      result = launchUpdater(activity);
      if (result != 5) {
        listener.onResult(result);
      }
    }
    else
    {
      this.pendingRequest = new UpgradeRequest(this);
      result = this.pendingRequest.start(listener);
    }
    return result;
  }
  
  public final int stopUpgrade(UpgradeCallback listener)
  {
    this.callback = listener;
    
    int result = 2;
    // A pending request is cancelled and reports status 4 to the callback through its own
    // onStatus; with no request the callback is told 4 directly.
    if (this.pendingRequest != null)
    {
      result = this.pendingRequest.cancel();
      this.pendingRequest = null;
    }
    else if (this.callback != null)
    {
      this.callback.onFailed(4);
      this.callback = null;
    }
    // The check's running task is pointed at this object so that its cancel status reaches
    // onStatus, which drops the reference.
    if (this.downloader != null) {
      this.downloader.setListener(this);
    }
    running = false;
    cancelTimeout();
    
    // Stopping also rearms the periodic check from whatever pendingDelay is left.
    scheduleNextCheck();
    return result;
  }
  
  @Override
  public final void onStatus(int status)
  {
    DebugLog.logInfo(23, "onNetworkCancelResult: " + status);
    // Only status 4 releases the downloader; other statuses are only logged.
    switch (status)
    {
    case 4: 
      this.downloader = null;
    }
  }
  
  @Override
  public final void onResponse(ResponseStream result, int status)
  {
    // Cleared first so that a new startCheck may run even if the parsing below fails.
    running = false;
    cancelTimeout();
    UpgradeInfo upgInfo = null;
    try
    {
      if (result != null)
      {
        String responseText = result.readString();
        UpgradeLoader loader = new UpgradeLoader(this);
        loader.parse(responseText);
        upgInfo = loader.getUpgradeInfo();
        // An unparsable reply is reported as status 2 and clears the cache without updating
        // lastCheckTime, so the next forced check asks the server again.
        if (upgInfo == null)
        {
          synchronized (this.lock)
          {
            if (currentListener != null)
            {
              if (upgInfo == null)
              {
                upgInfo = new UpgradeInfo();
                upgInfo.newerAvailable = false;
              }
              pendingDelay = 0L;
              currentListener.onChunk(upgInfo, 2);
              upgradeInfo = null;
              currentListener = null;
            }
          }
          DebugLog.logError(23, "Upgrade Obj is null", new Object[0]);
          return;
        }
        upgInfo.parseVersions();
        // Cleared so it stays false unless compareWithCurrent changes it; a server version with a
        // different number of parts skips that comparison.
        upgInfo.newerAvailable = false;
        
        int[] versionNumber = CM_App.f();
        if ((versionNumber != null) && (upgInfo.versionNumbers != null))
        {
          if (versionNumber.length != upgInfo.versionNumbers.length) {
            DebugLog.logError(23, "versionNumber length mismatch", new Object[0]);
          } else {
            upgInfo.compareWithCurrent();
          }
        }
        else {
          DebugLog.logError(23, "versionNumber is null", new Object[0]);
        }
        if (upgInfo.versionLabel == null) {
          DebugLog.logDebug(23, "versionNumber from Server = null");
        } else {
          DebugLog.logDebug(23, "versionNumber from Server = " + upgInfo.versionLabel);
        }
      }
    }
    catch (Exception exception) {}
    // Read or parse errors above are swallowed, and this block still reports, with an empty result
    // if none was built.
    synchronized (this.lock)
    {
      // With no waiting listener the response is dropped, and nothing is cached or persisted.
      if (currentListener != null)
      {
        if (upgInfo == null)
        {
          upgInfo = new UpgradeInfo();
          upgInfo.newerAvailable = false;
        }
        upgradeInfo = upgInfo;
        lastCheckTime = System.currentTimeMillis() / 1000L;
        this.initialized = true;
        pendingDelay = 0L;
        // The listener sees the result before it is written to config, along with whatever status
        // the request delivered.
        currentListener.onChunk(upgInfo, status);
        applyInfo(upgradeInfo);
        currentListener = null;
      }
    }
  }
  
  protected final void startTimeout()
  {
    synchronized (this.lock)
    {
      Context appCtx = CM_App.a().getApplicationContext();
      // Only one timeout exists at a time; a new one replaces the old.
      if (this.timeoutIntent != null) {
        alarmManager.cancel(this.timeoutIntent);
      }
      DebugLog.logDebug(23, "Timeout 120000");
      this.timeoutIntent = PendingIntent.getBroadcast(appCtx, 0, new Intent("com.sprint.action.TIMEOUT_CHECK"), 0);
      
      // Fires 120000 ms from now on the elapsed-time clock and reaches TimeoutCheckReceiver unless
      // cancelTimeout runs first.
      alarmManager.set(2, SystemClock.elapsedRealtime() + 120000L, this.timeoutIntent);
    }
  }
  
  protected final void cancelTimeout()
  {
    synchronized (this.lock)
    {
      if (this.timeoutIntent != null)
      {
        // Cancelling the PendingIntent itself stops the alarm from delivering it.
        this.timeoutIntent.cancel();
        this.timeoutIntent = null;
      }
    }
  }
  
  public final boolean isPending()
  {
    // True only while an UpgradeRequest exists and its download is running.
    return this.pendingRequest != null ? upgrading : false;
  }
}
