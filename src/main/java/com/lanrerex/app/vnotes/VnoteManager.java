/*
 * Manager for voicemail notes. The constructor takes the CM_App object and stores both in static
 * fields. It reads preferences, builds the shared-line list, creates handlers and registers the
 * batch-delete and activation-check receivers, so the static helpers need it to run first. Engine
 * events enter through accept, which re-posts calls from other threads to the main handler,
 * updates the unread and pending vectors, the directory caches and the cached subscription state,
 * and then offers each event to the registered filters. The unread vector feeds notifyNewVnotes,
 * showNotification and the unread-count broadcast. Copy helpers move part files between internal
 * and external storage, and the batch-delete time is saved before AlarmManager is armed so that a
 * restart can re-arm it.
 */
package com.lanrerex.app.vnotes;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.lanrerex.app.customui.ToastView;
import com.lanrerex.build.BuildConfig;
import com.lanrerex.integration.DeviceRecordStore;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_VnotesContentProvider;
import com.lanrerex.integration.app.ProviderUris;
import com.lanrerex.integration.app.VnotesServiceManager;
import com.lanrerex.integration.audio.AudioRouter;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.contacts.ContactInfo;
import com.lanrerex.integration.upgrade.ResultListener;
import com.lanrerex.integration.upgrade.ActivityResultHandler;
import com.lanrerex.integration.upgrade.UpgradeInfo;
import com.lanrerex.integration.upgrade.UpgradeManager;
import com.lanrerex.integration.upgrade.UpgradeResultListener;
import com.lanrerex.integration.database.DbColumns;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.IntRef;
import com.lanrerex.integration.result.ErrorCode;
import com.lanrerex.core.Clock;
import com.lanrerex.auth.DateTime;
import com.lanrerex.auth.Strings;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.vnotes.VnoteSnapshot;
import com.lanrerex.vnotes.VnotesService;
import com.lanrerex.vtt.VttPlan;
import com.lanrerex.vtt.VttStatusResponse;
import com.lanrerex.vtt.AltPaymentFlow;
import com.lanrerex.vtt.VttMailbox;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

/**
 * The class implements the three upgrade callback interfaces and MessageFilter itself. This object
 * is what checkForUpdate, finishUpgrade and startUpdate receive, and accept is where engine events
 * land before any registered filter sees them.
 */
public final class VnoteManager implements ProviderUris, DbColumns, ResultListener, ActivityResultHandler,
        UpgradeResultListener, MessageFilter {
    /**
     * Registered MessageFilters in order of registration. addListener skips an object that is
     * already present, compared by reference. accept stops at the first filter that returns true,
     * so an earlier filter can keep an event from later ones.
     */
    private static Vector listeners;
    /**
     * Package-visible handler bound to this manager and created in the constructor; no method of
     * this class posts to it.
     */
    static Handler inboxHandler;
    /** Takes what 3, which ActivationCheckReceiver posts. */
    static Handler sendHandler;
    /**
     * Target of postUpdateMessage, which sends it a what-1 message carrying the int[] of note ids.
     */
    private static Handler preferenceHandler;
    static String activeName;
    private static PendingIntent batchDeleteIntent;
    /**
     * Settings store from ConfigHost. Key 14342 holds the batch delay that is read into
     * batchDelay. Key 14343 holds the pending batch-delete time: startBatchTimer writes it,
     * runBatchDelete clears it and handleRestoreNotifications reads it at power-up.
     */
    protected static DeviceRecordStore settingsStore;
    public static String tempDirectory = "vvm/temp";
    /**
     * Matches directory id 3, which the inbox queries, caches and events in this class use.
     */
    public static int inboxDirectoryId = 3;
    /**
     * How long notifyVnote holds back the notification of an audio note whose transcription is
     * still expected: 60000 ms, one minute.
     */
    private static int notificationDelayMs = 60000;
    /**
     * The two flags are exact complements, both fixed at class load from BuildConfig.productType.
     * Product type 3 enables shared lines, and every other type counts as the legacy platform.
     */
    public static boolean legacyPlatform = BuildConfig.productType != 3;
    public static boolean sharedLinesEnabled = BuildConfig.productType == 3;
    public static int pollIntervalSeconds = 15;
    /** Shared-line colours (green, red, blue) repeat every this many lines. */
    public static final int EODCounter = 3;
    /**
     * Set by the constructor. Static helpers such as buildNotificationView, scheduleBatchAlarm and
     * setDataConsent read instance fields, so the manager must be constructed before they are
     * called.
     */
    private static VnoteManager instance = null;
    /**
     * The context that every static helper here uses for preferences, resources, system services
     * and the content resolver.
     */
    static CM_App application = null;
    /**
     * Unread inbox snapshots counted by the new-note notification. notifyVnote adds entries
     * without checking for duplicates, so the same record id can appear twice, and
     * removeUnreadVnote therefore removes every match. The vector's size picks the single-note or
     * multi-note wording and intent.
     */
    private static Vector unreadMessages = null;
    /**
     * Snapshots whose notification notifyVnote is holding back behind a timer. Under VTT they are
     * added to the count that sendUnreadCountBroadcast sends, and cancelNotificationTimer removes
     * every entry with a given id.
     */
    private static Vector pendingNotifications = null;
    /**
     * Set once handleRestoreNotifications has loaded unread notes from the provider. After that,
     * loadUnreadFromCursor still counts the rows but does not add them to unreadMessages a second
     * time.
     */
    private static boolean notificationsRestored = false;
    /**
     * Set by disableNotifications. handleRestoreNotifications then skips the unread restore and
     * the update check, but it still re-arms the batch-delete alarm.
     */
    private static boolean notificationsDisabled = false;
    /**
     * Cached answer of isVttEnabled: -1 means not yet checked, 1 means service type 2, and 0 means
     * any other type. Once set, a later change of the service type is not seen in this process.
     */
    private static int vttCheckState = -1;
    private static Activity currentActivity = null;
    private static TelephonyManager telephonyManager = null;
    /**
     * Whether a batch-delete alarm is armed. scheduleBatchAlarm and runBatchDelete write it and
     * isBatchTimerRunning reads it, all while holding alarmLock.
     */
    static boolean alarmSet = false;
    /**
     * The time read from the saved batch timer at power-up, in epoch milliseconds.
     */
    private static long batchTimerValue = 0L;
    static Object alarmLock = new Object();
    private static ToastHelper preferenceHelper = null;
    private static DeviceCapabilities capabilities = null;
    private static BluetoothPopup vttSettingsPopup = null;
    private static AlarmManager alarmManager = null;
    private static BatchDeleteReceiver batchDeleteReceiver = null;
    private static SubscriptionManager vttSubscription = null;
    private static HashMap contactCache = null;
    static HashMap contactVnoteMap = null;
    private static HashMap detailCache = null;
    private static HashMap contactPhotoCache = null;
    /**
     * One lazily created cache per directory index, 0 to 6, handed out by getVnoteCache. In this
     * class, index 3 is used for the inbox and 5 for saved notes.
     */
    private static VnoteCache[] vnoteCaches = new VnoteCache[7];
    /**
     * Area code taken from the default address. It is cached after the first call that finds a 10-
     * or 11-digit number.
     */
    private static String areaCode = null;
    private static ToastView customUi = null;
    /**
     * Set by event 106 and cleared by event 115 or by clearInboxFull.
     */
    private boolean inboxFull;
    /**
     * Last value of preference_vibration, read again each time event 100 or 120 is handled.
     */
    private boolean vibrate;
    boolean visible;
    RecentRecipients recentList;
    /**
     * Listener vectors for three callbacks: statusListeners for onResult(UpgradeInfo, int),
     * subscriptionListeners for onResult(int) and stateListeners for onActivityResult2. Each add
     * and remove method, and each callback's forwarding loop, skips its vector while that vector
     * is null.
     */
    Vector statusListeners;
    Vector subscriptionListeners;
    Vector stateListeners;
    /**
     * Records a success result (0) that reached onResult(int) while subscriptionListeners was
     * empty. The next addUpgradeProgressListener delivers it once and clears it.
     */
    private boolean pendingStatus;
    /**
     * Code passed to setActivity together with the current activity; it is only stored.
     */
    private int activityCode;
    /**
     * Mailbox directory chosen by setMailbox; mailboxFilter holds the provider selection for it.
     */
    private int mailboxType;
    private String mailboxFilter;
    /**
     * Call-state listeners fed by handleCallState. The TelephonyManager listener is registered
     * only while this vector holds at least one entry.
     */
    Vector phoneStateListeners;
    public int subscriptionStatus;
    /**
     * Set by event 126 once the note service reports that it is initialized.
     */
    private boolean serviceReady = false;
    /**
     * Timer for held-back notifications. notifyVnote schedules on it only while it is non-null,
     * and shutdown cancels it and sets it to null.
     */
    Timer notificationTimer = null;
    /**
     * One NotificationTimerTask per note id, keyed by Integer, so cancelNotificationTimer can
     * cancel the task of a single note.
     */
    HashMap notificationTimers = null;
    /**
     * Toggled by event 133. While it is true, logSubscriptionInfo posts a type-5 debug
     * notification.
     */
    public boolean debugMode = false;
    VnoteChangeObserver contactObserver = null;
    /**
     * Whether phoneStateListener is registered with the TelephonyManager. It makes
     * addPhoneListener register only once, and removePhoneListener and shutdown unregister only
     * once.
     */
    private boolean phoneListening = false;
    private PhoneStateListener phoneStateListener = null;
    /**
     * Receives call-state changes that handleCallState re-posts from other threads, with the state
     * in arg1.
     */
    Handler listenerHandler = null;
    /**
     * Inbox sort order from preference_inbox_sort_order, read once in the constructor.
     */
    private int inboxSortOrder = 0;
    private boolean consentGiven = false;
    /**
     * Auto-delete mode from preference_inbox_delete_message. Mode 0 keeps notes for 2592000000 ms
     * (30 days of 86400000 ms), mode 1 for 864000000 ms (10 days), and mode 2 deletes at once. Any
     * other value arms no timer. startBatchTimer and runBatchDelete use it only while batchDelay
     * is empty.
     */
    int deleteMessageMode = 0;
    /**
     * Batch-delete delay in seconds, as text read from settings key 14342. An empty value means
     * deleteMessageMode decides the delay.
     */
    String batchDelay = "";
    /**
     * Carries note moves: moveVnote starts them, and event 140 hands the result back to it.
     */
    MoveTask eventDispatcher = new MoveTask(this);
    /**
     * One VnoteInfo per shared line, holding address, display name and unread count. It is filled
     * from preferences in the constructor, or from the note service once event 126 arrives.
     */
    private Vector lineEntries = null;
    /**
     * Provisioning failure kind returned by getProvisionFailureType. It is 3 at start and again
     * after a new or updated note with flag 0x200. Event 113 sets it to 1 when arg1 is zero and to
     * 2 otherwise.
     */
    private int provisionFailureType;
    /**
     * Makes loadUnreadFromCursor run once per manager, even when the first cursor it gets is
     * empty.
     */
    private boolean cursorLoaded;
    /**
     * Holds the values from event 116: arg1 becomes defaultLimit, arg2 becomes smallLimit and obj
     * becomes the text. getPlanInfo returns this same object.
     */
    private ThrottleSettings pendingInfo;
    /**
     * Send-failure address, read from preferences with a built-in default. Event 119 replaces it
     * with the value from ConfigHost.
     */
    private String sendFailAddress;
    /**
     * Result of UpgradeManager.handleApplicationUpgrade at construction. isWhatsNewAvailable
     * returns it, clearVttSupported clears it, and updateVttLifecycle re-writes the
     * what-is-voicemail preference only while it is false.
     */
    private boolean vttSupported;
    /**
     * These three handlers take the off-main-thread calls of onResult(UpgradeInfo, int),
     * onResult(int) and onActivityResult2, in that order. Each callback does nothing while its
     * handler is null.
     */
    private Handler eventHandler;
    private Handler lineStatusHandler;
    private Handler gatewayStatusHandler;
    /**
     * Either 0 or 1. Event 118 sets 0 when the system time_12_24 setting is 12 and 1 otherwise,
     * and every notification time is formatted with it.
     */
    int timeFormat;
    /** Contact pictures are shown in the lists (preference_show_contact_pictures, read at start). */
    boolean pendingRefresh;
    /**
     * While processMarkRequest's task runs, this holds the read/unread request; afterwards it
     * holds the request's arg2. It starts at 3, before any request.
     */
    private int markState = 3;
    /**
     * Card-payment page received with the last event 128.
     */
    private String vttAltBillingUrl = "";
    /**
     * Receives the display name of the language that setMainLocale picks; set through
     * setSettingsListener.
     */
    private OnStringResultListener settingsListener;
    /** The from name is the VTT subscriber name, so its setting exists only with VTT. */
    public static boolean fromNameEnabled = BuildConfig.vttEnabled;

    /**
     * Builds the single manager. Static helpers that read instance or application work only after
     * this has run.
     */
    public VnoteManager(CM_App app) {
        int i = 0;
        DebugLog.logAlways("VnoteApp create start", new Object[0]);
        long startTime = Clock.currentMillis();
        // instance and application are set first, because later steps read the static application
        // field, for example getLineName, setPreferenceBoolean and the receiver registration.
        instance = this;
        application = app;
        listeners = new Vector<>();
        settingsStore = ConfigHost.getInstance();
        unreadMessages = new Vector<>();
        pendingNotifications = new Vector<>();
        provisionFailureType = 3;
        cursorLoaded = false;
        pendingInfo = new ThrottleSettings();
        AudioRouter.getInstance();
        // Creates the cached subscription before the next statement seeds its name from
        // preference_from_name.
        vttSubscription = getCachedVttSubscription();
        SubscriptionManager.getSubscriptionInfo().productName = PreferenceManager
                .getDefaultSharedPreferences(app.getApplicationContext()).getString("preference_from_name", null);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        // Preferences store these numbers as strings. A non-numeric stored value makes
        // Integer.parseInt throw, and construction then fails.
        inboxSortOrder = Integer.parseInt(defaultSharedPreferences.getString("preference_inbox_sort_order", Integer.toString(0)));
        deleteMessageMode = Integer.parseInt(defaultSharedPreferences.getString("preference_inbox_delete_message", Integer.toString(0)));
        sendFailAddress = defaultSharedPreferences.getString("preference_send_fail_addr", "sendfailure@");
        UpgradeManager.getInstance();
        vttSupported = UpgradeManager.handleApplicationUpgrade();
        if (sharedLinesEnabled) {
            if (serviceReady) {
                lineEntries = VnotesService.getInstance().getLines();
                reloadSharedLines();
            } else {
                // Until event 126 arrives, the line list is rebuilt from the stored preferences.
                lineEntries = new Vector<>();
                // Line addresses are stored comma-joined. StringTokenizer drops empty pieces, so
                // "a,,b" yields two addresses.
                String addresses = defaultSharedPreferences.getString("preference_inbox_filter_line_addr", null);
                if (addresses != null) {
                    StringTokenizer tokenizer = new StringTokenizer(addresses, ",");
                    int index = 0;
                    while (tokenizer.hasMoreTokens()) {
                        String address = tokenizer.nextToken();
                        // Only addresses that the line lookup does not know yet (result -1) become
                        // entries. index still advances for every token, so each name is matched
                        // by its position in the stored list.
                        if (sharedLinesEnabled && -1 == VnoteUtils.getLineIndexForAddress(address)) {
                            String lineName = getLineName(index);
                            // When no name is stored, position 0 is called mobile and any other
                            // position gets the line string followed by its position. For example,
                            // the third address gets the line text plus " 2".
                            if (TextUtils.isEmpty(lineName)) {
                                switch (index) {
                                    case 0:
                                        lineName = application.getString(R.string.mobile);
                                        break;
                                    default:
                                        lineName = application.getString(R.string.line) + " " + index;
                                        break;
                                }
                            }
                            lineEntries.insertElementAt(new VnoteInfo(address, lineName), index);
                        }
                        index++;
                    }
                }
            }
        }
        // Each handler holds this manager, so posted messages run on the main thread against it.
        // They must exist before any event arrives through accept.
        preferenceHandler = new IntArrayHandler(this);
        inboxHandler = new SecondaryTaskHandler(this);
        sendHandler = new SyncMessageHandler(this);
        eventHandler = new ResultHandler(this);
        lineStatusHandler = new IndexHandler(this);
        gatewayStatusHandler = new SecondIndexHandler(this);
        phoneStateListener = new CallStateListener(this);
        listenerHandler = new CallStateHandler(this);
        contactObserver = new VnoteChangeObserver(this, new Handler());
        timeFormat = 0;
        DebugLog.logAlways("VnoteApp created in " + (Clock.currentMillis() - startTime) + "ms.", new Object[0]);
        // The remaining start-up work runs in InitTask, off the calling thread.
        new InitTask(this).execute(new Void[0]);
        alarmManager = (AlarmManager) application.getSystemService("alarm");
        // The broadcast PendingIntent that the batch alarm fires. The receiver for the same action
        // is registered next, so the alarm reaches this process while the app object is alive.
        batchDeleteIntent = PendingIntent.getBroadcast(application, 0,
                new Intent("com.lanrerex.app.vnotes.intent.action.BATCH_DELETE_VNOTE_MESSAGE"), 0);
        batchDeleteReceiver = new BatchDeleteReceiver();
        IntentFilter filter = new IntentFilter("com.lanrerex.app.vnotes.intent.action.BATCH_DELETE_VNOTE_MESSAGE");
        application.registerReceiver(batchDeleteReceiver, filter);
        // ActivationCheckReceiver hands the activation-check timer to sendHandler (what 3).
        application.registerReceiver(new ActivationCheckReceiver(),
                new IntentFilter("com.lanrerex.app.vnotes.intent.action.ACTIVATION_MESSAGE_CHECK"));
        // Empty when no delay is configured; startBatchTimer and runBatchDelete treat that as "use
        // deleteMessageMode".
        batchDelay = settingsStore.readValue(14342, 0, "");
        // i is 0, so the left test is true only in builds with neither VTT nor VTT-lite. In that
        // case the preference is written explicitly with its default value, true.
        if ((BuildConfig.vttLite || BuildConfig.vttEnabled ? 1 : i) == 0
                && PreferenceManager.getDefaultSharedPreferences(application)
                .getBoolean("preference_vvm_show_what_is_voicemail", true)) {
            setPreferenceBoolean("preference_vvm_show_what_is_voicemail", true);
        }
    }

    /**
     * The archive email is kept in the cached subscription's productCode field, which
     * saveAutoForwardPreferences and event 129 write. Returns "" with a warning when no
     * subscription info exists.
     */
    public static String getArchiveEmail() {
        SubscriptionInfo subscription = SubscriptionManager.getSubscriptionInfo();
        String email;
        if (subscription != null) {
            email = subscription.productCode;
        } else {
            DebugLog.warn(6, "Could not get archive email preference");
            email = "";
        }
        return email;
    }

    /**
     * The archive mode is kept in the subscription's flags field. Returns 0 when no subscription
     * info exists.
     */
    public static int getArchiveMode() {
        int mode = 0;
        SubscriptionInfo subscription = SubscriptionManager.getSubscriptionInfo();
        if (subscription != null) {
            mode = subscription.flags;
        } else {
            DebugLog.warn(6, "Could not get archive mode preference");
        }
        return mode;
    }

    /**
     * Each field is "" when its preference was never written, so callers should test for emptiness
     * rather than null.
     */
    public static SocialCredentials getTwitterAuth() {
        SocialCredentials credentials = new SocialCredentials();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        String token = defaultSharedPreferences.getString("preference_twitter_auth_access_token", "");
        String tokenSecret = defaultSharedPreferences.getString("preference_twitter_auth_token_secret", "");
        String screenName = defaultSharedPreferences.getString("preference_twitter_user_screen_name", "");
        credentials.token = token;
        credentials.tokenSecret = tokenSecret;
        credentials.screenName = screenName;
        return credentials;
    }

    /**
     * Writes empty strings instead of removing the keys; getTwitterAuth reads them back as "".
     */
    public static void clearTwitterAuth() {
        saveTwitterAuth("", "", "");
    }

    /**
     * 0 by default. Event 128 stores 1 to 4 on plan transitions, and showActivationToast resets it
     * to 0.
     */
    public static int getVttUnsubConfirmMode() {
        return PreferenceManager.getDefaultSharedPreferences(application).getInt("preference_show_vtt_confirm_unsub", 0);
    }

    /**
     * Each saved-note screen that has a live instance closes its dialogs; the playback screen only
     * drops its progress dialogs.
     */
    public static void dismissSavedDialogs() {
        if (CM_VnoteSavedMoveForm.onAdLoaded() != null) {
            CM_VnoteSavedMoveForm.onAdLoaded().closeDialogs();
        }
        if (CM_VnoteSavedDeleteForm.getInstance() != null) {
            CM_VnoteSavedDeleteForm.getInstance().closeDialogs();
        }
        if (CM_VnoteInboxMoveForm.onAdLoaded() != null) {
            CM_VnoteInboxMoveForm.onAdLoaded().closeDialogs();
        }
        if (CM_VnotePlaybackForm.getInstance() != null) {
            CM_VnotePlaybackForm.getInstance().dismissProgressDialogs();
        }
    }

    /**
     * updateVttLifecycle turns this on in state 10, and clearUnsubEndOfMonth turns it off.
     */
    public static boolean shouldShowUnsubEndOfMonth() {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean("preference_show_unsub_end_of_month", false);
    }

    public static void clearUnsubEndOfMonth() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putBoolean("preference_show_unsub_end_of_month", false);
        editor.commit();
    }

    /**
     * Event 128 turns this on when the server sent a response code, storing that code and the
     * error code read by the two getters below.
     */
    public static boolean shouldShowVttSubError() {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean("preference_show_vtt_sub_error", false);
    }

    public static void clearVttSubError() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putBoolean("preference_show_vtt_sub_error", false);
        editor.commit();
    }

    public static String getVttSubResponseCode() {
        return PreferenceManager.getDefaultSharedPreferences(application).getString("preference_vtt_sub_response_code", "");
    }

    public static String getVttSubPsiErrorCode() {
        return PreferenceManager.getDefaultSharedPreferences(application).getString("preference_vtt_sub_psi_error_code", "");
    }

    public static Context getAppContext() {
        return application;
    }

    public static String getApplicationVersion() {
        return PreferenceManager.getDefaultSharedPreferences(application).getString("preference_application_version", null);
    }

    /**
     * The TelephonyManager is fetched lazily and kept. Any state other than idle, meaning ringing
     * or off-hook, counts as a call. Returns false when the service is missing.
     */
    public static boolean isUserInVoiceCall() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) application.getSystemService("phone");
        }
        boolean inCall;
        if (telephonyManager != null) {
            if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                inCall = true;
            } else {
                inCall = false;
            }
            DebugLog.info(6, "User in voice call: " + inCall);
        } else {
            DebugLog.info(6, "telephonyManager was not created");
            inCall = false;
        }
        return inCall;
    }

    /**
     * Only the first call asks ConfigHost; the answer is cached in vttCheckState for the rest of
     * the process.
     */
    public static boolean isVttEnabled() {
        boolean enabled = true;
        if (vttCheckState == -1) {
            if (ConfigHost.getInstance().getServiceType() == 2) {
                vttCheckState = 1;
            } else {
                vttCheckState = 0;
                enabled = false;
            }
        } else if (vttCheckState <= 0) {
            enabled = false;
        }
        return enabled;
    }

    public static String getActiveName() {
        return activeName;
    }

    /**
     * Maps the number of active products to a code: two or more give 100, exactly one gives 108,
     * and none gives -1.
     */
    public static int getVttCodeForPlans() {
        getCachedVttSubscription();
        int size = SubscriptionManager.getActiveProducts().size();
        return size > 1 ? 100 : size == 1 ? 108 : -1;
    }

    /**
     * Returns the name of the first product whose status is 0, or "" when none has it. toPlanInfo
     * copies each plan's type into status.
     */
    public static String getActiveSubscriberName() {
        Vector plans = SubscriptionManager.getProducts();
        String name;
        for (int i = 0; i < plans.size(); i++) {
            ServiceOption plan = (ServiceOption) plans.get(i);
            if (plan.status == 0) {
                name = plan.name;
                return name;
            }
        }
        name = "";
        return name;
    }

    /**
     * Measures at text size 14, truncates to whole pixels, scales by density and truncates again.
     * For example, 50.7 px at density 1.5 gives 50 × 1.5 = 75. Null text measures 0.
     */
    private static int measureText(String text, float density) {
        int width;
        if (text == null) {
            width = 0;
        } else {
            Paint paint = new Paint();
            paint.setTextSize(14.0F);
            width = (int) ((int) paint.measureText(text) * density);
        }
        return width;
    }

    /**
     * Returns the first positive element, skipping zeros and negatives. Returns 0 for an empty
     * array or one with no positive value.
     */
    public static long firstNonZero(long[] values) {
        long value;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > 0L) {
                value = values[i];
                return value;
            }
        }
        value = 0L;
        return value;
    }

    /**
     * Copies src from the external note folder into the app's files directory as dst and returns a
     * file Uri for dst. The whole file is read into one array. Returns null for an empty src or
     * when any step throws; the exception is logged.
     */
    public static Uri copyFromSdcard(String src, String dst) {
        Uri uri = null;
        if (!TextUtils.isEmpty(src)) {
            try {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
                File srcFile = new File(path + "/" + src);
                File dstFile = new File(application.getFilesDir().getPath() + "/" + dst);
                RandomAccessFile srcStream = new RandomAccessFile(srcFile, "r");
                byte[] contents = new byte[(int) srcFile.length()];
                RandomAccessFile dstStream = new RandomAccessFile(dstFile, "rws");
                srcStream.read(contents);
                dstStream.write(contents);
                dstStream.close();
                srcStream.close();
                uri = Uri.fromFile(dstFile);
            } catch (Exception e) {
                DebugLog.error(6, "copyFromSdcard " + src + " to " + dst + " failed with exception: " + e, new Object[0]);
            }
        }
        return uri;
    }

    /**
     * Builds the custom view that types 1 and 6 use on the Notification path. The compact
     * no-padding layout is used only when there is a body and at most one unread note. Below ICS,
     * device models 13 and 6 get their own layout variant.
     */
    private static RemoteViews buildNotificationView(int type, CharSequence title, CharSequence text, long vnoteId) {
        int deviceModel = ConfigHost.getInstance().getDeviceModel();
        RemoteViews views = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? new RemoteViews(application.getPackageName(), R.layout.vnotes_notification_layout_no_padding_ics)
                : deviceModel != 13 && deviceModel != 6
                ? new RemoteViews(application.getPackageName(), R.layout.vnotes_notification_layout_no_padding)
                : new RemoteViews(application.getPackageName(), R.layout.vnotes_notification_layout_no_padding_samsung_gaudi);
        // The note's stored transcript summary takes priority over the caller's text; text is used
        // only when the note is not found.
        VnoteSnapshot snapshot = VnoteUtils.getInboxVnote(application, (int) vnoteId);
        String time = DateTime.formatTime(System.currentTimeMillis(), instance.timeFormat, true);
        int size = unreadMessages.size();
        CharSequence body;
        if (snapshot != null) {
            body = snapshot.getTxtSummary();
        } else {
            body = text;
        }
        if (TextUtils.isEmpty(body) || size > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                views = new RemoteViews(application.getPackageName(), R.layout.vnotes_notification_layout_ics);
            } else if (deviceModel != 13 && deviceModel != 6) {
                views = new RemoteViews(application.getPackageName(), R.layout.vnotes_notification_layout);
            } else {
                views = new RemoteViews(application.getPackageName(), R.layout.vnotes_notification_layout_samsung_gaudi);
            }
        }
        String from;
        // Type 1 puts the sender text into the from field, and with more than one unread note it
        // leaves the body empty. Type 6 uses the trial-expiration sender text with the carrier
        // name. Any other type leaves from empty.
        switch (type) {
            case 1:
                {
                    String.valueOf(size);
                    if (size > 1) {
                        from = text.toString();
                        body = null;
                        break;
                    }
                    from = text.toString();
                    break;
                }
            case 6:
                from = String.format(application.getString(R.string.notification_sender_trial_expiration), getCarrierName());
                body = text;
                break;
            default:
                from = null;
                break;
        }
        views.setTextViewText(R.id.notif_title, title);
        views.setTextViewText(R.id.notif_text, body);
        views.setTextViewText(R.id.notif_from, from);
        views.setTextViewText(R.id.notif_time, time);
        views.setImageViewResource(R.id.notif_icon, android.R.drawable.stat_notify_voicemail);
        return views;
    }

    /**
     * Builds the stock layout used by the non-note types on the Notification path, in a one-line
     * or two-line form.
     */
    private static RemoteViews buildStockNotificationView(CharSequence title, CharSequence text) {
        String rawText = text.toString();
        CharSequence body;
        String singleLine;
        if (!TextUtils.isEmpty(rawText)) {
            // Collapses runs of whitespace and line breaks into single spaces so the text can be
            // measured as one line.
            singleLine = rawText.replaceAll("\\s\\s+|\\n|\\r", " ");
            body = singleLine;
        } else {
            singleLine = "";
            body = singleLine;
        }
        Display defaultDisplay = ((WindowManager) application.getSystemService("window")).getDefaultDisplay();
        // 80% of the display width, computed with integer steps: 480 px gives 480/10×8 = 384, and
        // so does 485 px. Text wider than this selects the two-line layout.
        int maxWidth = defaultDisplay.getWidth() / 10 * 8;
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        int lines;
        if (measureText(singleLine, metrics.density) > maxWidth) {
            lines = 2;
        } else {
            lines = 1;
        }
        int deviceModel = ConfigHost.getInstance().getDeviceModel();
        int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? lines > 1 ? R.layout.vnotes_notification_layout_stock_two_lines_ics
                : R.layout.vnotes_notification_layout_stock_ics
                : deviceModel != 13 && deviceModel != 6
                ? lines > 1 ? R.layout.vnotes_notification_layout_stock_two_lines
                : R.layout.vnotes_notification_layout_stock
                : lines > 1 ? R.layout.vnotes_notification_layout_stock_two_lines_samsung_gaudi
                : R.layout.vnotes_notification_layout_stock_samsung_gaudi;
        RemoteViews views = new RemoteViews(application.getPackageName(), layout);
        views.setTextViewText(R.id.notif_title, title);
        // Non-empty text is shown as HTML, so markup in notice texts renders rather than appearing
        // as tags.
        views.setTextViewText(R.id.notif_text, !TextUtils.isEmpty(singleLine) ? Html.fromHtml(singleLine) : body);
        views.setImageViewResource(R.id.notif_icon, android.R.drawable.stat_notify_voicemail);
        views.setTextViewText(R.id.notif_time, DateTime.formatTime(System.currentTimeMillis(), instance.timeFormat, true));
        return views;
    }

    /**
     * Creates the cache for a valid index on first use and keeps it. An index outside 0 to 6 is
     * logged and returns null.
     */
    public static VnoteCache getVnoteCache(int index) {
        VnoteCache cache;
        if (index >= 0 && index < 7) {
            if (vnoteCaches[index] == null) {
                vnoteCaches[index] = new VnoteCache(index);
            }
            cache = vnoteCaches[index];
        } else {
            DebugLog.error(6, "getVnoteCache invalid index " + index, new Object[0]);
            cache = null;
        }
        return cache;
    }

    /**
     * Created on first call and kept for the process. Many static SubscriptionManager reads in
     * this class call this first so the object exists before they run.
     */
    public static SubscriptionManager getCachedVttSubscription() {
        if (vttSubscription == null) {
            vttSubscription = new SubscriptionManager();
            DebugLog.info(6, "CachedVttSubscription created");
        }
        return vttSubscription;
    }

    /**
     * Copies a plan into the ServiceOption that is kept in the product list; planType becomes
     * status and planCode becomes id. A null plan gives null.
     */
    private static ServiceOption toPlanInfo(VttPlan entry) {
        ServiceOption plan = null;
        if (entry != null) {
            plan = new ServiceOption();
            plan.description = entry.description;
            plan.id = entry.planCode;
            plan.price = entry.price;
            plan.period = entry.duration;
            plan.status = entry.planType;
            plan.name = entry.planName;
        }
        return plan;
    }

    /**
     * Error type 1 means account, 2 means payment and anything else is generic. A non-empty code
     * selects the variant whose text includes it.
     */
    public static String getVttErrorMessage(int errorType, String errorCode) {
        boolean hasCode;
        if (!TextUtils.isEmpty(errorCode)) {
            hasCode = true;
        } else {
            hasCode = false;
        }
        String message;
        switch (errorType) {
            case 1:
                message = hasCode
                        ? String.format(application.getString(R.string.dialog_message_vtt_error_account_type_errorcode), errorCode)
                        : String.format(application.getString(R.string.dialog_message_vtt_error_account_type));
                break;
            case 2:
                message = hasCode
                        ? String.format(application.getString(R.string.dialog_message_vtt_error_payment_type_errorcode), errorCode)
                        : String.format(application.getString(R.string.dialog_message_vtt_error_payment_type));
                break;
            default:
                message = hasCode
                        ? String.format(application.getString(R.string.dialog_message_vtt_error_generic_type_errorcode), errorCode)
                        : String.format(application.getString(R.string.dialog_message_vtt_error_generic_type));
                break;
        }
        return message;
    }

    /**
     * Quantity 0 gives "" instead of the plural's zero form, so formatQuantityString and
     * formatQuantityCount also return "" for 0.
     */
    public static String getQuantityString(Context context, int resId, int quantity) {
        return quantity != 0 ? context.getResources().getQuantityText(resId, quantity).toString() : "";
    }

    public static String formatQuantityString(Context context, int resId, int quantity, int first, int second) {
        return String.format(getQuantityString(context, resId, quantity), Integer.valueOf(first), Integer.valueOf(second));
    }

    /**
     * Drops characters from the end until the measured width is below maxWidth. For example,
     * "abcdefgh" with a limit that fits five characters becomes "abcde". notifyNewVnotes then
     * appends "...".
     */
    private static String truncateToWidth(String text, int maxWidth, float density) {
        int length = text.length();
        String truncated = text;
        for (; measureText(truncated, density) >= maxWidth && length >= 0; length--, truncated = text.substring(0, length)) {}
        return truncated;
    }

    /**
     * Comma-joins the entries with no trailing comma. Returns null for a null or empty vector, and
     * saveLineAddresses then stores nothing.
     */
    private String joinLineAddresses(Vector vector) {
        String joined;
        if (vector != null) {
            joined = null;
            for (int i = 0; i < vector.size(); i++) {
                joined = i == 0 ? ((VnoteInfo) lineEntries.get(i)).name
                        : joined.concat("," + ((VnoteInfo) lineEntries.get(i)).name);
            }
        } else {
            joined = null;
        }
        return joined;
    }

    /**
     * Loads the header and every part of one note, one row a part. Directory 5 is read from the
     * saved notes joined with their parts and every other directory from the main ones.
     */
    public static void loadVnote(int dir, int vnoteId, FileBatch header, Vector parts, IntRef error) {
        ContentResolver contentResolver = application.getContentResolver();
        Uri uri;
        // Rows for directory 5 are read through the external join URI; every other directory uses
        // the main join URI.
        if (dir == 5) {
            uri = ProviderUris.VNOTES_MIME_JOIN_EXTERNAL_URI;
        } else {
            uri = ProviderUris.VNOTES_MIME_JOIN_URI;
        }
        Cursor cursor;
        // Directory 6 keeps rows whose is_deleted is anything but 2; the other directories keep
        // only rows with is_deleted 0.
        if (dir == 6) {
            cursor = contentResolver.query(uri, VnoteUtils.inboxColumns,
                    "dir_id=" + dir + " AND _id=" + vnoteId + " AND _id=record_id AND is_deleted!=2", null,
                    "out_timestamp DESC,_id DESC");
        } else {
            cursor = contentResolver.query(uri, VnoteUtils.inboxColumns,
                    "dir_id=" + dir + " AND _id=" + vnoteId + " AND _id=record_id AND is_deleted=0", null,
                    "out_timestamp DESC,_id DESC");
        }
        // The join returns one row per part, with the header columns repeated on each. The header
        // is read from the first row only, and every row, the first included, becomes a part.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                boolean headerRead = false;
                do {
                    if (!headerRead) {
                        headerRead = true;
                        VnoteUtils.readVnoteRow(cursor, header);
                    }
                    VnoteRecord part = new VnoteRecord();
                    VnoteUtils.readMimeRow(cursor, part);
                    parts.add(part);
                } while (cursor.moveToNext());
                if (dir == 3) {
                    VnoteUtils.refreshInboxEntry(contentResolver, 0);
                }
            } else {
                // Code 4 means the note has no rows or the query returned no cursor; the caller's
                // header and parts are left untouched.
                error.value = 4;
            }
            cursor.close();
        } else {
            error.value = 4;
        }
    }

    /**
     * Stores a note in a saved directory. The header row comes first; then each part file is
     * copied to the external note folder under a new name, and a part row pointing at it is
     * inserted. Error 11 means no room or a failed header insert, and 12 means a failed part.
     * error is not touched on success.
     */
    public static void insertSavedVnote(int dir, FileBatch header, Vector parts, IntRef error) {
        if (dir == 5 && !VnoteUtils.hasSubscriptionSpace()) {
            error.value = 11;
        } else {
            ContentResolver contentResolver = application.getContentResolver();
            header.dirId = dir;
            // Clears bit 0x8000 of the status before the header is stored; the OR with 0 leaves
            // the value as it is.
            header.status |= 0;
            header.status &= ~0x8000;
            ContentValues values = VnoteUtils.getVnoteValues(header);
            Uri uri = contentResolver.insert(SAVED_HEADER_URI, values);
            // The provider answers a failed insert with SAVED_FAILED_URI. Otherwise, path segment
            // 1 of the returned Uri is the new row id.
            if (uri.compareTo(CM_VnotesContentProvider.SAVED_FAILED_URI) != 0) {
                int savedId = Integer.parseInt((String) uri.getPathSegments().get(1));
                int size = parts.size();
                int i = 0;
                int partIndex = 0;
                String savedName = null;
                boolean failed;
                while (true) {
                    if (i >= size) {
                        failed = false;
                        break;
                    }
                    VnoteRecord part = (VnoteRecord) parts.elementAt(i);
                    // Saved names are "SD-", the row id in upper-case hex, one letter per part
                    // starting at A, and the source file's extension. For example, row 26 gives
                    // "SD-1AA.amr" and then "SD-1AB.amr".
                    savedName = "SD-" + Integer.toHexString(savedId).toUpperCase() + (char) (partIndex + 65)
                            + getFileExtension(part.path);
                    copyToSdcard(part.path, savedName);
                    if (copyToSdcard(part.path, savedName) == null) {
                        failed = true;
                        break;
                    }
                    part.path = savedName;
                    partIndex++;
                    ContentValues partValues = VnoteUtils.getMimeValues(part, savedId);
                    if (contentResolver.insert(SAVED_PART_URI, partValues).compareTo(CM_VnotesContentProvider.SAVED_FAILED_URI) == 0) {
                        failed = true;
                        break;
                    }
                    i++;
                }
                // On failure, the last copied file and the new saved row are removed before error
                // 12 is reported.
                if (failed) {
                    if (savedName != null) {
                        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
                        new File(path + "/" + savedName).delete();
                    }
                    if (savedId != 0) {
                        VnoteUtils.deleteVnoteWithId(application, savedId, dir, true);
                    }
                    DebugLog.error(6, "VNOTES PROVIDER - Insert Vnote Failed! ", new Object[0]);
                    error.value = 12;
                    return;
                }
                if (dir == 3 && savedId != -1) {
                    VnoteUtils.refreshInboxEntry(contentResolver, savedId);
                }
                return;
            }
            DebugLog.error(6, "VNOTES PROVIDER - Insert Inbox Vnote Failed! ", new Object[0]);
            error.value = 11;
        }
    }

    /**
     * Adds a received note to a directory. The header row gets status bits 0x200000 and 0x100000,
     * which notifyVnote later reads as an update and notifies in mode 1. Each part is copied from
     * the external folder into the files directory and gets its own part row. fileIds holds one id
     * per part, in the same order. A null fileIds gives error 11.
     */
    public static void insertInboxVnote(int dir, FileBatch header, Vector parts, Vector fileIds, IntRef error) {
        // Only the inbox checks trial space; error 11 is set when there is none.
        if (dir == 3 && !VnoteUtils.hasTrialSpace()) {
            error.value = 11;
        } else {
            ContentResolver contentResolver = application.getContentResolver();
            header.dirId = dir;
            header.status |= 0x300000;
            ContentValues values = VnoteUtils.getVnoteValues(header);
            Uri uri = contentResolver.insert(HEADER_URI, values);
            if (uri.compareTo(CM_VnotesContentProvider.FAILED_URI) != 0 && fileIds != null) {
                int vnoteId = Integer.parseInt((String) uri.getPathSegments().get(1));
                int size = parts.size();
                for (int i = 0; i < size; i++) {
                    VnoteRecord part = (VnoteRecord) parts.elementAt(i);
                    long fileType = part.type;
                    int fileId = (Integer) fileIds.elementAt(i);
                    // File names are "VN-" plus the file id as at least four upper-case hex
                    // digits, followed by an extension chosen by part type. For example, id 300 of
                    // type 18 gives "VN-012C.AMR". Types not listed get no extension.
                    StringBuffer buffer = new StringBuffer(String.format("VN-%04X", Integer.valueOf(fileId)));
                    switch ((int) fileType) {
                        case 1:
                        case 2:
                            {
                                buffer.append(".TXT");
                                break;
                            }
                        case 11:
                            {
                                buffer.append(".EVF");
                                break;
                            }
                        case 12:
                            {
                                buffer.append(".EVH");
                                break;
                            }
                        case 18:
                            {
                                buffer.append(".AMR");
                                break;
                            }
                        case 19:
                            {
                                buffer.append(".AWB");
                                break;
                            }
                        case 20:
                            {
                                buffer.append(".MP3");
                                break;
                            }
                        case 21:
                        case 22:
                            {
                                buffer.append(".QCP");
                                break;
                            }
                        default:
                            break;
                    }
                    DebugLog.info(28, "GenerateVnoteFilename With " + buffer);
                    String fileName = buffer.toString();
                    if (!TextUtils.isEmpty(fileName)) {
                        // A failed copy removes the whole note and stops with error 11. A failed
                        // part insert also deletes the file that was just copied.
                        if (copyFromSdcard(part.path, fileName) == null) {
                            VnoteUtils.deleteVnoteWithId(application, vnoteId, dir, true);
                            DebugLog.error(6, "VNOTES PROVIDER - Insert Vnote Failed! ", new Object[0]);
                            error.value = 11;
                            return;
                        }
                        part.path = fileName;
                        ContentValues partValues = VnoteUtils.getMimeValues(part, vnoteId);
                        if (contentResolver.insert(PART_URI, partValues).compareTo(CM_VnotesContentProvider.FAILED_URI) == 0) {
                            String path = application.getFilesDir().getPath();
                            new File(path + "/" + fileName).delete();
                            VnoteUtils.deleteVnoteWithId(application, vnoteId, dir, true);
                            DebugLog.error(6, "VNOTES PROVIDER - Insert Vnote Failed! ", new Object[0]);
                            error.value = 11;
                            return;
                        }
                    } else {
                        DebugLog.error(6, "VNOTES PROVIDER - Insert Vnote Failed! FileName is empty", new Object[0]);
                        error.value = 11;
                    }
                }
                if (dir == 3 && vnoteId != -1) {
                    VnoteUtils.refreshInboxEntry(contentResolver, vnoteId);
                }
            } else {
                DebugLog.error(6, "VNOTES PROVIDER - Insert Inbox Vnote Failed! ", new Object[0]);
                error.value = 11;
            }
        }
    }

    /**
     * Moves one inbox note into the saved directory. It checks room (error 11) and free storage
     * (error 12), then copies the header and parts as insertSavedVnote does. On success it deletes
     * the inbox note and reloads the saved cache. Success is judged by error.value being 0 at the
     * end, so the caller must pass it in as 0.
     */
    public static void copyInboxToSaved(int vnoteId, IntRef error) {
        if (!VnoteUtils.hasSubscriptionSpace()) {
            error.value = 11;
        } else if (!VnoteUtils.hasFreeStorage()) {
            error.value = 12;
        } else {
            ContentResolver contentResolver = application.getContentResolver();
            Vector savedNames = new Vector<>();
            Cursor cursor = contentResolver.query(ProviderUris.VNOTES_MIME_JOIN_URI, VnoteUtils.inboxColumns,
                    "dir_id=3 AND _id=" + vnoteId + " AND _id=record_id AND is_deleted=0", null,
                    "out_timestamp DESC,_id DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int partIndex = 0;
                    String savedName = null;
                    boolean headerCopied = false;
                    int savedId = 0;
                    boolean failed;
                    while (true) {
                        if (!headerCopied) {
                            FileBatch header = new FileBatch();
                            VnoteUtils.readVnoteRow(cursor, header);
                            // A note with the same guid already in the saved directory stops the
                            // copy with error 1 and leaves the inbox note in place.
                            int duplicateId = VnoteUtils.findVnoteIdByGuid(application, header, 5);
                            if (duplicateId != 0) {
                                DebugLog.error(6, "VNOTES PROVIDER - Duplicated Vnote! " + duplicateId, new Object[0]);
                                error.value = 1;
                                failed = false;
                                break;
                            }
                            VnotesServiceManager.getInstance();
                            // applySendState is called for the note with state 3 before the saved
                            // header exists. An error there stops the copy before any saved row is
                            // written.
                            VnotesServiceManager.applySendState(header.id, 3, error);
                            if (error.value != 0) {
                                DebugLog.error(6,
                                        "CopyInboxToSavedMailbox VnoteSetSafe(" + header.id + ") failed with error:" + error.value,
                                        new Object[0]);
                                failed = false;
                                break;
                            }
                            header.dirId = 5;
                            header.status &= ~0x8000;
                            ContentValues values = VnoteUtils.getVnoteValues(header);
                            Uri uri = contentResolver.insert(SAVED_HEADER_URI, values);
                            if (uri.compareTo(CM_VnotesContentProvider.SAVED_FAILED_URI) == 0) {
                                DebugLog.error(6, "VNOTES PROVIDER - Insert Saved Vnotes Failed! ", new Object[0]);
                                error.value = 18;
                                failed = false;
                                break;
                            }
                            savedId = Integer.parseInt((String) uri.getPathSegments().get(1));
                            headerCopied = true;
                        }
                        VnoteRecord part = new VnoteRecord();
                        VnoteUtils.readMimeRow(cursor, part);
                        savedName = "SD-" + Integer.toHexString(savedId).toUpperCase() + (char) (partIndex + 65)
                                + getFileExtension(part.path);
                        if (copyToSdcard(part.path, savedName) == null) {
                            failed = true;
                            break;
                        }
                        part.path = savedName;
                        savedNames.addElement(savedName);
                        partIndex++;
                        ContentValues values = VnoteUtils.getMimeValues(part, savedId);
                        if (contentResolver.insert(SAVED_PART_URI, values).compareTo(CM_VnotesContentProvider.SAVED_FAILED_URI) == 0) {
                            failed = true;
                            break;
                        }
                        // The loop ends normally when the cursor has no more rows. Every earlier
                        // exit either sets failed or an error code.
                        if (!cursor.moveToNext()) {
                            failed = false;
                            break;
                        }
                    }
                    if (failed) {
                        if (savedName != null) {
                            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
                            new File(path + "/" + savedName).delete();
                        }
                        if (savedId != 0) {
                            VnoteUtils.deleteVnoteWithId(application, savedId, 5, true);
                        }
                        DebugLog.error(6, "VNOTES PROVIDER - Insert Saved Vnotes Failed! ", new Object[0]);
                        error.value = 18;
                    }
                    // applySendState is called again with id 0 after the loop, whether or not the
                    // copy worked.
                    VnotesServiceManager.getInstance();
                    VnotesServiceManager.applySendState(0, 3, new ErrorCode((byte) 0));
                } else {
                    error.value = 4;
                }
                cursor.close();
            } else {
                error.value = 4;
            }
        }
        // Only a full success deletes the original inbox note and makes the saved cache (index 5)
        // reload its ids.
        if (error.value == 0) {
            VnoteUtils.deleteVnoteWithId(application, vnoteId, 3, true);
            getVnoteCache(5).loadIds(null);
        }
    }

    /**
     * Posts the notification of one type. type doubles as the NotificationManager id, so a new
     * notification of the same type replaces the old one, and cancelNotification(type) removes it.
     * From ICS on, a Notification.Builder builds it; below ICS, a Notification is built with a
     * custom RemoteViews or with setLatestEventInfo.
     */
    private static void showNotification(int type, CharSequence ticker, CharSequence title, CharSequence text, long vnoteId,
            long vnoteType, boolean vibrate, boolean sound, boolean lights, Bitmap bitmap) {
        NotificationManager notificationManager = (NotificationManager) application.getSystemService("notification");
        PendingIntent contentIntent = null;
        boolean customView = false;
        Spanned htmlTicker = null;
        boolean useBuilder = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            useBuilder = true;
        }
        // Only the upgrade notice (type 3) has its ticker parsed as HTML.
        if (ticker != null && ticker != "" && type == 3) {
            htmlTicker = Html.fromHtml(ticker.toString());
        }
        Notification notification;
        Notification.Builder builder;
        if (useBuilder) {
            builder = new Notification.Builder(application);
            builder.setSmallIcon(android.R.drawable.stat_notify_voicemail);
            builder.setAutoCancel(false);
            builder.setContentText(text);
            builder.setContentTitle(title);
            builder.setWhen(System.currentTimeMillis());
            notification = null;
        } else {
            notification = new Notification(android.R.drawable.stat_notify_voicemail,
                    htmlTicker != null ? htmlTicker : ticker, System.currentTimeMillis());
            builder = null;
        }
        Spanned htmlText;
        switch (type) {
            case 1:
                // With notification mode 0, type 1 returns without posting anything.
                if (PreferenceManager.getDefaultSharedPreferences(application).getInt("preference_vtt_notification_mode", 2) != 0) {
                    // A single unread note with a known id opens playback directly. Several notes,
                    // or an id of 0, open the inbox.
                    if (unreadMessages.size() <= 1 && vnoteId != 0L) {
                        // Only audio and text notes get a playback intent. For any other file
                        // type, contentIntent stays null and the check below posts nothing.
                        if (VnoteUtils.isAudioType(vnoteType) || VnoteUtils.isTextFileType(vnoteType)) {
                            if (!useBuilder) {
                                if (BuildConfig.vttEnabled) {
                                    RemoteViews views = buildNotificationView(type, title, text, vnoteId);
                                    customView = true;
                                    notification.contentView = views;
                                } else if (VnoteManager.sharedLinesEnabled) {
                                    RemoteViews views = new RemoteViews(application.getPackageName(),
                                            R.layout.vnotes_multi_line_notification);
                                    int lineIndex = VnoteUtils.getLineIndexForAddress(
                                            VnoteUtils.getInboxVnote(application, (int) vnoteId).getRecipientMdns());
                                    String lineLabel = VnoteUtils.getLineNameAt(lineIndex);
                                    int lineIcon = VnoteUtils.getLineTypeIcon(lineIndex);
                                    views.setTextViewText(R.id.title, title);
                                    views.setTextViewText(R.id.text, text);
                                    views.setImageViewResource(R.id.icon, android.R.drawable.stat_notify_voicemail);
                                    views.setImageViewResource(R.id.titleIcon, lineIcon);
                                    views.setTextViewText(R.id.titleClosingBrace, lineLabel + ")");
                                    views.setTextViewText(R.id.time,
                                            DateTime.formatTime(System.currentTimeMillis(), instance.timeFormat, true));
                                    customView = true;
                                    notification.contentView = views;
                                } else {
                                    customView = false;
                                }
                            } else {
                                customView = false;
                            }
                            Intent playIntent = new Intent(application, CM_VnotePlaybackForm.class);
                            // FLAG_CANCEL_CURRENT drops an existing pending intent, so these extras
                            // are the ones delivered.
                            playIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            playIntent.putExtra("autoplay", VnoteUtils.shouldAutoplay(application.getApplicationContext(), (int) vnoteId, 3));
                            playIntent.putExtra("vnoteid", (int) vnoteId);
                            playIntent.putExtra("vnotedir", 3);
                            playIntent.putExtra("use_filter", false);
                            contentIntent = PendingIntent.getActivity(application, 0, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        }
                    } else {
                        if (!useBuilder && BuildConfig.vttEnabled) {
                            RemoteViews views = buildNotificationView(type, title, text, vnoteId);
                            customView = true;
                            notification.contentView = views;
                        }
                        Intent inboxIntent = new Intent(application, CM_VnoteInbox.class);
                        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from outside
                        // one.
                        inboxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        contentIntent = PendingIntent.getActivity(application, 0, inboxIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    // On ICS and later, the count badge is set only for two or more notes, and a
                    // contact bitmap is scaled to the platform's large-icon size.
                    if (useBuilder) {
                        if (unreadMessages.size() > 1) {
                            builder.setNumber(unreadMessages.size());
                        }
                        if (bitmap != null) {
                            Resources resources = application.getResources();
                            builder.setLargeIcon(Bitmap.createScaledBitmap(bitmap,
                                    resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                                    resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_height),
                                    false));
                        }
                        notification = builder.getNotification();
                    }
                    // "Clear all" does not remove it.
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    notification.number = unreadMessages.size();
                    htmlText = null;
                    break;
                }
                return;
            case 2:
                {
                    // Calls the default address when it is a global phone number, otherwise the
                    // voicemail: scheme.
                    String phoneNumber = VnoteUtils.getDefaultAddress();
                    Intent callIntent = phoneNumber != null && PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)
                            ? new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumber))
                            : new Intent("android.intent.action.CALL", Uri.parse("voicemail:"));
                    contentIntent = PendingIntent.getActivity(application, 0, callIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (useBuilder) {
                        notification = builder.getNotification();
                    } else {
                        RemoteViews views = buildStockNotificationView(title, text);
                        customView = true;
                        notification.contentView = views;
                    }
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    htmlText = null;
                    break;
                }
            case 3:
                {
                    if (text != null && text != "") {
                        htmlText = Html.fromHtml(text.toString());
                    } else {
                        htmlText = null;
                    }
                    Intent upgradeIntent = new Intent(application, CM_VnoteInbox.class);
                    upgradeIntent.setAction("com.sprint.action.UPGRADE_CHECK");
                    // showUpgradeNotification passes vnoteId 0 for a mandated upgrade. The updater
                    // then gets EXTRA_NO_PROMPT and the notice cannot be cleared. Optional
                    // upgrades pass 1 and can be cleared.
                    upgradeIntent.putExtra("com.sprint.ce.updater.EXTRA_NO_PROMPT", vnoteId == 0L);
                    upgradeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    contentIntent = PendingIntent.getActivity(application, 0, upgradeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (useBuilder) {
                        notification = builder.getNotification();
                    } else {
                        RemoteViews views = buildStockNotificationView(title, text);
                        customView = true;
                        notification.contentView = views;
                    }
                    if (vnoteId == 0L) {
                        notification.flags |= Notification.FLAG_NO_CLEAR;
                    }
                    break;
                }
            case 4:
            case 8:
                {
                    Intent inboxIntent = new Intent(application, CM_VnoteInbox.class);
                    inboxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    contentIntent = PendingIntent.getActivity(application, 0, inboxIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (useBuilder) {
                        notification = builder.getNotification();
                    } else {
                        RemoteViews views = buildStockNotificationView(title, text);
                        customView = true;
                        notification.contentView = views;
                    }
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    htmlText = null;
                    break;
                }
            case 5:
                {
                    Intent inboxIntent = new Intent(application, CM_VnoteInbox.class);
                    inboxIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    contentIntent = PendingIntent.getActivity(application, 0, inboxIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (useBuilder) {
                        notification = builder.getNotification();
                    } else {
                        RemoteViews views = buildStockNotificationView(title, text);
                        customView = true;
                        notification.contentView = views;
                    }
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                    htmlText = null;
                    break;
                }
            case 6:
                {
                    Intent playIntent = new Intent(application, CM_VnotePlaybackForm.class);
                    playIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    playIntent.putExtra("autoplay", false);
                    playIntent.putExtra("vnoteid", (int) vnoteId);
                    playIntent.putExtra("vnotedir", 3);
                    contentIntent = PendingIntent.getActivity(application, 0, playIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (useBuilder) {
                        notification = builder.getNotification();
                    } else {
                        RemoteViews views = buildNotificationView(type, title, text, vnoteId);
                        customView = true;
                        notification.contentView = views;
                    }
                    // Tapping dismisses it.
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    htmlText = null;
                    break;
                }
            default:
                // Unknown types get no intent, so nothing is posted.
                htmlText = null;
                contentIntent = null;
                break;
        }
        // Without an intent nothing is posted; the warning is the only trace.
        if (contentIntent == null) {
            DebugLog.warn(6, "content Intent is null ");
        } else {
            if (useBuilder) {
                notification.contentIntent = contentIntent;
            } else if (customView) {
                notification.contentIntent = contentIntent;
            } else {
                notification.setLatestEventInfo(application, title, htmlText != null ? htmlText : text, contentIntent);
            }
            if (vibrate) {
                // Vibration pattern: wait 100 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
                notification.vibrate = new long[]{100L, 250L, 100L, 500L};
            }
            if (lights) {
                notification.defaults |= Notification.DEFAULT_LIGHTS;
                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            }
            if (sound) {
                String ringtone = PreferenceManager.getDefaultSharedPreferences(application).getString("pref_key_ringtone", null);
                // Without a chosen ringtone the default sound is used.
                if (TextUtils.isEmpty(ringtone)) {
                    notification.defaults |= Notification.DEFAULT_SOUND;
                } else {
                    notification.sound = Uri.parse(ringtone);
                }
            }
            notification.defaults |= 0x20;
            notificationManager.notify(type, notification);
        }
    }

    /**
     * Replaces any armed batch alarm with one at time, in epoch ms. Type 0 is
     * AlarmManager.RTC_WAKEUP, so the alarm uses wall-clock time and wakes the device.
     */
    private static void scheduleBatchAlarm(long time) {
        synchronized (alarmLock) {
            DebugLog.info(6, "Alarm time is set to = " + DateTime.formatTime(time, instance.timeFormat, true));
            alarmManager.cancel(batchDeleteIntent);
            alarmManager.set(0, time, batchDeleteIntent);
            alarmSet = true;
        }
    }

    /**
     * Values as notifyVnote and notifyNewVnotes read them: 0 turns new-note notifications off, 1
     * notifies at once, and 2 (the default) holds audio notes back until the transcription
     * arrives.
     */
    public static void setNotificationMode(Context context, int mode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("preference_vtt_notification_mode", mode);
        editor.commit();
    }

    /**
     * With dontShowAgain, the current version text from ConfigHost key 1285 is stored. onResult
     * later shows an optional upgrade only when it is newer than that version.
     */
    public static void setUpgradePreferences(Context context, boolean showOptional, boolean dontShowAgain) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("preference_show_optional_upgrade", showOptional);
        editor.putBoolean("preference_dontshow_upgrade_selection", dontShowAgain);
        editor.commit();
        if (dontShowAgain) {
            String version = ConfigHost.getInstance().readValue(1285, 0, "");
            SharedPreferences.Editor versionEditor = PreferenceManager.getDefaultSharedPreferences(application).edit();
            versionEditor.putString("preference_dontshow_upgrade_version", version);
            versionEditor.commit();
        }
    }

    public static void saveFacebookAuth(com.a.a.e session) {
        saveFacebookAuthWithIds(session, "", "");
    }

    /**
     * Stores the session's token, expiry and app id together with the given uid and name in one
     * commit. saveFacebookAuth passes empty ids.
     */
    public static void saveFacebookAuthWithIds(com.a.a.e session, String uid, String name) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putString("preference_facebook_token", session.getAccessToken());
        editor.putLong("preference_facebook_expires_in", session.getAccessExpires());
        editor.putString("preference_facebook_uid", uid);
        editor.putString("preference_facebook_name", name);
        editor.putString("preference_facebook_app_id", session.getAppId());
        editor.commit();
    }

    /**
     * Off the main thread, the state is re-posted to listenerHandler in arg1. On the main thread,
     * or while mainThreadId is still 0, each non-null listener gets onIndexSelected(state)
     * directly.
     */
    static void handleCallState(VnoteManager manager, int state) {
        if (CM_App.mainThreadId != 0L && Thread.currentThread().getId() != CM_App.mainThreadId) {
            Message message = manager.listenerHandler.obtainMessage();
            message.arg1 = state;
            manager.listenerHandler.sendMessage(message);
        } else {
            int size = manager.phoneStateListeners.size();
            for (int i = 0; i < size; i++) {
                if (manager.phoneStateListeners.get(i) != null) {
                    ((OnIndexSelectedListener) manager.phoneStateListeners.get(i)).onIndexSelected(state);
                }
            }
        }
    }

    /**
     * Keeps the inbox cache (index 3) in step with engine events. Events 100 and 111 rebuild the
     * entry from the snapshot and add it under the record id. Event 120 only replaces the
     * transcript of an entry that is already cached. Other events change nothing.
     */
    static void refreshVnoteCache(VnoteSnapshot snapshot, int event) {
        VnoteCache cache = getVnoteCache(3);
        if (event != 100 && event != 111) {
            if (event == 120 && getVnoteCache(3).peekVnote(snapshot.getRecordId()) != null) {
                getVnoteCache(3).peekVnote(snapshot.getRecordId()).setTranscript(snapshot.getTxtSummary());
            }
        } else {
            PlaybackRequest entry = new PlaybackRequest();
            VnoteCache.fillVnoteInfo(application, snapshot, entry);
            if (VnoteUtils.getVnoteCount(application, 3, false) >= 0) {
                cache.addVnote(snapshot.getRecordId(), entry);
            } else {
                cache.addVnote(snapshot.getRecordId(), entry);
            }
        }
    }

    /**
     * Sets bit 0x40000 in the note's stored status so that isAlreadyPending reports it as
     * notified. Only the provider row changes; the snapshot's own flags stay as they were.
     */
    private static void setNotificationFlag(VnoteSnapshot snapshot, Context context) {
        if (snapshot != null) {
            int vnoteId = snapshot.getRecordId();
            long status = snapshot.getFlags();
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            values.put("status", Long.valueOf(status | 0x40000L));
            DebugLog.debug(6, "setNotification user update is started");
            contentResolver.update(Uri.withAppendedPath(HEADER_URI, String.valueOf(vnoteId)), values, null, null);
            DebugLog.debug(6, "setNotification user update is ended");
        }
    }

    /**
     * Null is ignored, and an object that is already registered (same reference) is not added
     * twice.
     */
    public static void addListener(MessageFilter listener) {
        if (listener != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                if (listeners.get(i) == listener) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    /**
     * Sends the new name together with the current archive email and mode unchanged. Subscription
     * info must exist when VTT is on.
     */
    public static void setSubscriberName(String name) {
        if (BuildConfig.vttEnabled) {
            SubscriptionInfo subscription = SubscriptionManager.getSubscriptionInfo();
            saveAutoForwardPreferences(subscription.productCode, subscription.flags, name);
        }
    }

    /**
     * The greeting and type are kept in ConfigHost under keys 14082 and 13904 before the same
     * values go to the service in a bundle.
     */
    public static void sendPostGreetRequest(String greeting, int type) {
        ConfigHost config = ConfigHost.getInstance();
        config.store(14082, 0, greeting);
        config.storeInt(13904, type);
        Bundle bundle = new Bundle();
        bundle.putLong("com.lanrerex.app.vnotes.LONG", type);
        bundle.putString("com.lanrerex.app.vnotes.STRING", greeting);
        VnotesServiceManager.getInstance();
        VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.VTTPOSTGREET", bundle);
    }

    /** The language code of the device locale, the transcription language until one is chosen. */
    public static String getDefaultMainLocale() {
        // Any device language other than Spanish gives "en".
        return isSpanish() ? application.getString(R.string.id_encoded_spanish) : "en";
    }

    /**
     * Keeps the chosen transcription language and hands it to the VTT service, which stores it as
     * the lang of its requests and asks for the subscription status again.
     */
    public final void saveLanguage(String language) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putString("preference_transcription_language", language).commit();
        Bundle bundle = new Bundle();
        bundle.putString("com.lanrerex.app.vnotes.STRING", language);
        VnotesServiceManager.getInstance();
        VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.GETSUBSCRIPTIONSTATUS", bundle);
    }

    /** The stored transcription language code, the device's until one is chosen. */
    public final String getTranscriptionLanguage() {
        return PreferenceManager.getDefaultSharedPreferences(application)
                .getString("preference_transcription_language", getDefaultMainLocale());
    }

    /**
     * The language picked in dialog 156 (an entry of the language list, or a code): it is saved and
     * sent as above, and the settings screen, when open, shows its name.
     */
    public final void setMainLocale(String language) {
        // A code or a list entry is first reduced to the code the service expects.
        String code = getEncodedLanguage(language);
        saveLanguage(code);
        if (settingsListener != null) {
            settingsListener.onResult(getLanguageDisplayName(code));
        }
    }

    public final void setSettingsListener(OnStringResultListener listener) {
        settingsListener = listener;
    }

    /** The code the REST client sends: id_encoded_spanish for it or the list's Spanish entry (item 1), else "en". */
    public static String getEncodedLanguage(String language) {
        String spanish = application.getString(R.string.id_encoded_spanish);
        // Item 1 of the list is the Spanish entry. The comparison with the code ignores case; the
        // comparison with the entry does not.
        String[] entries = application.getResources().getStringArray(R.array.preference_transcription_language_option_entries);
        return spanish.equalsIgnoreCase(language) || entries[1].equals(language) ? spanish : "en";
    }

    public static String getLanguageDisplayName(String language) {
        String[] entries = application.getResources().getStringArray(R.array.preference_transcription_language_option_entries);
        // Uses index 1 for Spanish and 0 for anything else.
        return entries[getEncodedLanguage(language).equals(application.getString(R.string.id_encoded_spanish)) ? 1 : 0];
    }

    /**
     * Asks the VTT server for the privacy/ad opt-in page of this event; its answer comes back as
     * event 146 and the page returns to returnUri.
     */
    public static void sendPrivacyOptIn(String event, String returnUri) {
        Bundle bundle = new Bundle();
        bundle.putString("com.lanrerex.app.vnotes.STRING", event);
        bundle.putString("com.lanrerex.app.vnotes.STRING2", returnUri);
        VnotesServiceManager.getInstance();
        VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.VTTPRIVACYOPTINSTATUS", bundle);
    }

    /** The display-ads setting (preference_display_ads, off until the user turns it on). */
    public static boolean isDisplayAdsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_display_ads", false);
    }

    public static void setDisplayAds(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preference_display_ads", enabled).commit();
    }

    /** 1 while ads are shown (the top ad space), 0 when display ads are off. */
    public static int getAdShowState() {
        return isDisplayAdsEnabled(application) ? 1 : 0;
    }

    /** The HTML description of the plan of this type, in Spanish when the device is; "" when no plan has the type. */
    public static String getPlanNameForType(int planType) {
        // Plans are searched in list order, and the first one whose type matches wins.
        Vector plans = SubscriptionManager.getPlans();
        for (int i = 0; i < plans.size(); i++) {
            VttPlan plan = (VttPlan) plans.get(i);
            if (plan.planType == planType) {
                return isSpanish() ? plan.descriptionEs : plan.description;
            }
        }
        return "";
    }

    /** The card-payment page the server offered with the last subscription info (event 128); blank when none. */
    public final String getVttAltBillingUrl() {
        return vttAltBillingUrl;
    }

    /** The activation-check timer fired: the inbox then shows the account-reset instructions (dialog 50). */
    static void handleActivationCheckTimer() {
        setPreferenceBoolean("preference_easybutton_enabled", true);
    }

    /** A push registration error: 1 account missing, 2 authentication failed. */
    public static void showC2dmErrorNotification(int error) {
        String text = application.getString(error == 1 ? R.string.notification_message_c2dm_account_missing
                : R.string.notification_message_c2dm_authentication_failed);
        // Posted as type 4 with no note id, so tapping it opens the inbox and the notice cannot be
        // cleared.
        showNotification(4, text, application.getString(R.string.notification_title_c2dm_error), text, 0L);
    }

    /**
     * Runs the inbox's read/unread request (message 13, arg1 1 read or 2 unread) off the UI thread.
     * The mark state is that action until the task has run, then arg2 (3, none running).
     */
    public final void processMarkRequest(final Message message) {
        markState = message.arg1;
        new InboxActionTask(CM_VnoteInbox.getInstance()).execute(message);
        // Where execute runs tasks on SERIAL_EXECUTOR, this runnable queues behind the task's
        // background step, so markState changes only after that step finishes.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            public void run() {
                markState = message.arg2;
            }
        });
    }

    public final int getMarkState() {
        return markState;
    }

    /** The checkbox of the update-installed and rating dialogs. */
    public final void setDontAskAgain(boolean dontAsk) {
        PreferenceManager.getDefaultSharedPreferences(application).edit()
                .putBoolean("preference_dont_ask_again", dontAsk).commit();
    }

    /** The name of the one plan offered for subscription, or null when none is offered. */
    public static String getSubscriberDisplayName() {
        Vector products = SubscriptionManager.getActiveProducts();
        // Takes the name from the first active product.
        return products.size() > 0 ? ((ServiceOption) products.get(0)).name : null;
    }

    /**
     * The action is tested against each known action with endsWith, and the first match wins.
     * Subscribe and unsubscribe send value as an int extra. The preference, consent and
     * force-never actions forward the bundle. VTTPOSTGREET sends nothing here, because
     * sendPostGreetRequest sends it itself.
     */
    public static void dispatchSubscriptionRequest(String action, int value, Bundle bundle) {
        if ("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST".endsWith(action)) {
            VnotesServiceManager.getInstance();
            VnotesServiceManager.sendIntentWithInts("com.lanrerex.app.vnotes.VTTSUBSCRIBEREQUEST", value, 0);
        } else if ("com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUES".endsWith(action)) {
            VnotesServiceManager.getInstance();
            VnotesServiceManager.sendIntentWithInts("com.lanrerex.app.vnotes.VTTUNSUBSCRIBEREQUES", value, 0);
        } else if (!"com.lanrerex.app.vnotes.VTTPOSTGREET".endsWith(action)) {
            if ("com.lanrerex.app.vnotes.SETSUBSCRIBERPREFERENCE".endsWith(action)) {
                VnotesServiceManager.getInstance();
                VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.SETSUBSCRIBERPREFERENCE", bundle);
            } else if ("com.lanrerex.app.vnotes.SENDDATACONSENT".endsWith(action)) {
                VnotesServiceManager.getInstance();
                VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.SENDDATACONSENT", bundle);
            } else if ("com.lanrerex.app.vnotes.VTTFORCENEVERVTTSTATUS".endsWith(action)) {
                VnotesServiceManager.getInstance();
                VnotesServiceManager.sendIntentWithBundle("com.lanrerex.app.vnotes.VTTFORCENEVERVTTSTATUS", bundle);
            }
        }
    }

    /**
     * Updates the cached subscription fields first, keeping each field whose argument is null, or
     * -1 for mode. It then sends all three arguments to the service as given. Does nothing in
     * builds without VTT.
     */
    public static void saveAutoForwardPreferences(String email, int mode, String userName) {
        if (BuildConfig.vttEnabled) {
            SubscriptionInfo subscription = SubscriptionManager.getSubscriptionInfo();
            if (subscription != null) {
                if (email != null) {
                    subscription.productCode = email;
                }
                if (mode != -1) {
                    subscription.flags = mode;
                }
                if (userName != null) {
                    subscription.productName = userName;
                }
            }
            DebugLog.debug(6, "Saving autoforward preferences");
            DebugLog.debug(6, "autoforward email = " + email);
            DebugLog.debug(6, "archive mode = " + mode);
            DebugLog.debug(6, "userName = " + userName);
            Bundle bundle = new Bundle();
            bundle.putString("com.lanrerex.app.vnotes.STRING", email);
            bundle.putLong("com.lanrerex.app.vnotes.LONG", mode);
            bundle.putString("com.lanrerex.app.vnotes.STRING2", userName);
            dispatchSubscriptionRequest("com.lanrerex.app.vnotes.SETSUBSCRIBERPREFERENCE", 0, bundle);
        }
    }

    public static void saveTwitterAuth(String token, String tokenSecret, String screenName) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putString("preference_twitter_auth_access_token", token);
        editor.putString("preference_twitter_auth_token_secret", tokenSecret);
        editor.putString("preference_twitter_user_screen_name", screenName);
        editor.commit();
    }

    /**
     * commit is synchronous, so the value is written when this returns.
     */
    public static void setPreferenceBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * A null context does nothing. Otherwise the choice is kept on the manager and stored, and
     * with VTT it is also sent to the service.
     */
    public static void setDataConsent(boolean consent, Context context) {
        if (context != null) {
            instance.consentGiven = consent;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("com.lanrerex.app.vnotes.BOOLEAN", consent);
            editor.commit();
            if (BuildConfig.vttEnabled) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("com.lanrerex.app.vnotes.BOOLEAN", consent);
                dispatchSubscriptionRequest("com.lanrerex.app.vnotes.SENDDATACONSENT", 0, bundle);
            }
        }
    }

    /**
     * Rebuilds the new-note notification from unreadMessages. With update false, the old
     * notification is cancelled first so ticker, sound and lights play again. With update true it
     * is refreshed silently in place. Mode 0 does nothing, not even the count broadcast.
     * multipleTicker chooses a count ticker over the latest sender's name.
     */
    public static void notifyNewVnotes(boolean vibrate, boolean update, boolean multipleTicker) {
        if (PreferenceManager.getDefaultSharedPreferences(application).getInt("preference_vtt_notification_mode", 2) != 0) {
            Bitmap bitmap = null;
            String ticker = null;
            int size = unreadMessages.size();
            int titleRes;
            int multipleMessageRes;
            int multipleTitleRes;
            if (BuildConfig.vttEnabled) {
                titleRes = R.string.notification_title_new_vnote_vtt;
                multipleMessageRes = R.string.notification_message_multiple_new_vnote_vtt;
                multipleTitleRes = R.string.notification_title_new_vnote_vtt;
            } else {
                titleRes = R.string.notification_title_new_vnote;
                multipleMessageRes = R.string.notification_message_multiple_new_vnote;
                multipleTitleRes = R.string.notification_title_multiple_new_vnote;
            }
            if (!update) {
                cancelNotification(1);
            }
            if (size > 0) {
                // The newest unread entry, the last in the vector, supplies the sender and the
                // summary.
                int vnoteId = ((VnoteSnapshot) unreadMessages.lastElement()).getRecordId();
                VnoteSnapshot snapshot = VnoteUtils.getInboxVnote(application, vnoteId);
                String address = VnoteUtils.getPrimaryAddress(snapshot);
                String name = VnoteUtils.getContactName(VnoteUtils.lookupContact(address, new int[1]));
                if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {
                    address = VnoteUtils.formatPhoneNumber(address);
                }
                // Addresses with the unknown-sender prefix show the unknown-sender text and no
                // address. Without a contact name, the note's sender name is used with its first
                // letter upper-cased. Failing that, the address is used, then the unknown-sender
                // text.
                if (address != null && address.startsWith("unknown@")) {
                    name = application.getString(R.string.unknown_sender);
                    address = "";
                } else if (name == null) {
                    name = VnoteUtils.getSenderName(snapshot);
                    if (name != null) {
                        if (name.length() > 1) {
                            name = new String(name.substring(0, 1).toUpperCase() + name.substring(1));
                        } else if (name.length() == 1) {
                            name = new String(name.substring(0, 1).toUpperCase());
                        }
                    } else {
                        name = address != null ? address : application.getString(R.string.unknown_sender);
                    }
                }
                String title;
                String message;
                if (size == 1) {
                    if (!update) {
                        ticker = String.format(application.getString(R.string.notification_ticker_new_vnote), name);
                    }
                    title = String.format(application.getString(titleRes));
                    new String();
                    String sender;
                    // When name and address match ignoring case, only the bracketed address is
                    // shown. Otherwise the name is cut to 40% of the display width, for example
                    // 192 px on a 480 px display, and followed by the bracketed address.
                    if (name.compareToIgnoreCase(address) == 0) {
                        sender = "(" + address + ")";
                    } else {
                        Display defaultDisplay = ((WindowManager) application.getSystemService("window")).getDefaultDisplay();
                        int maxWidth = defaultDisplay.getWidth() / 10 * 4;
                        DisplayMetrics metrics = new DisplayMetrics();
                        defaultDisplay.getMetrics(metrics);
                        float density = metrics.density;
                        if (measureText(name, density) > maxWidth) {
                            name = truncateToWidth(name, maxWidth, density).concat("...");
                        }
                        if (!TextUtils.isEmpty(address)) {
                            address = "(" + address + ")";
                        } else {
                            address = "";
                        }
                        sender = name + " " + address;
                    }
                    message = String.format(application.getString(R.string.notification_message_new_vnote), sender);
                } else {
                    if (!update) {
                        ticker = multipleTicker
                                ? String.format(application.getString(R.string.notification_ticker_multiple_new_vnote),
                                Integer.valueOf(size))
                                : String.format(application.getString(R.string.notification_ticker_new_vnote), name);
                    }
                    title = application.getString(multipleTitleRes);
                    message = String.format(application.getString(multipleMessageRes), Integer.valueOf(unreadMessages.size()));
                }
                // From ICS on, the text becomes the transcript summary and the title becomes the
                // sender name, with the contact picture as the large icon.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    message = snapshot.getTxtSummary();
                    ContactInfo contact = VnoteUtils.lookupContact(address, new int[]{0});
                    bitmap = VnoteUtils.getContactAvatar(application, contact, false, R.drawable.picture_unknown,
                            VoicemailMessageType.REGULARVOICEMAIL_MESSAGE_TYPE.code);
                    title = name;
                }
                // Sound and lights play only for a fresh notification, never for an update.
                showNotification(1, ticker, title, message, snapshot.getRecordId(), snapshot.getFileType(), vibrate, !update, !update, bitmap);
            } else {
                cancelNotification(1);
            }
            sendUnreadCountBroadcast();
        }
    }

    /**
     * Posts the what-1 message with the ids, which preferenceHandler handles on its thread.
     */
    public static void postUpdateMessage(int[] ids) {
        Message message = CM_App.mainHandler.obtainMessage();
        message.what = 1;
        message.arg1 = 0;
        message.arg2 = 0;
        message.obj = ids;
        preferenceHandler.sendMessage(message);
    }

    /**
     * Defaults to true when the preference was never written.
     */
    public static boolean shouldShowContactPictures(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("preference_show_contact_pictures", true);
    }

    /**
     * Returns null unless exactly one product is active, and "" when that product entry is null.
     */
    public static String getSingleActivePlanName() {
        getCachedVttSubscription();
        String name;
        if (SubscriptionManager.getActiveProducts().size() != 1) {
            name = null;
        } else {
            getCachedVttSubscription();
            ServiceOption plan = (ServiceOption) SubscriptionManager.getActiveProducts().get(0);
            if (plan != null) {
                name = plan.name;
            } else {
                name = "";
            }
            if (!TextUtils.isEmpty(name)) {
                char first = name.charAt(0);
                name = name.replace(first, Character.toLowerCase(first));
            }
        }
        return name;
    }

    /**
     * True whenever an active network exists, whether or not it is connected yet.
     */
    public static boolean isNetworkConnected() {
        return ((ConnectivityManager) CM_App.getInstance().getApplicationContext().getSystemService("connectivity"))
                .getActiveNetworkInfo() != null;
    }

    /**
     * Product types 2, 4 and 5 get the carrier help pages, chosen by production versus test build
     * and by ICS versus older releases. Every other product type gets the vendor site.
     */
    public static String getHelpUrl() {
        return BuildConfig.productType != 2 && BuildConfig.productType != 4 && BuildConfig.productType != 5
                ? "http://www.vendor.example"
                : BuildConfig.production
                ? Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? "http://upgradeserver.vendor.example/prod/carrier/webhelp/Advanced/Default.htm"
                : "http://upgradeserver.vendor.example/prod/carrier/webhelp/2.3/Advanced/Default.htm"
                : Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                ? "http://upgradeserver-test.vendor.example/eng/carrier/webhelp/Advanced/Default.htm"
                : "http://upgradeserver-test.vendor.example/eng/carrier/webhelp/2.3/Advanced/Default.htm";
    }

    /**
     * Reads the flag while holding alarmLock, so it matches the last schedule or run.
     */
    public static boolean isBatchTimerRunning() {
        boolean set;
        synchronized (alarmLock) {
            set = VnoteManager.alarmSet;
        }
        return set;
    }

    /** The one DeviceCapabilities the settings screens read, made on first use. */
    public static DeviceCapabilities getCapabilities() {
        if (capabilities == null) {
            capabilities = getCachedVttSubscription();
        }
        return capabilities;
    }

    /** The shared bottom toast the list and compose screens show their notices in. */
    public static BluetoothPopup getVttSettings() {
        if (vttSettingsPopup == null) {
            vttSettingsPopup = new BluetoothPopup(application);
        }
        return vttSettingsPopup;
    }

    /**
     * Created on first use with the application context.
     */
    public static ToastHelper getPreferenceHelper() {
        if (preferenceHelper == null) {
            preferenceHelper = new ToastHelper(application);
        }
        return preferenceHelper;
    }

    /**
     * Recounts unread notes per line, then sets up the name for every line index.
     */
    void reloadSharedLines() {
        if (sharedLinesEnabled) {
            reloadUnreadCounts();
            int size = lineEntries.size();
            for (int i = 0; i < size; i++) {
                VnoteUtils.initLineName(i);
            }
        }
    }

    private void resetLineUnreadCounts() {
        if (sharedLinesEnabled && lineEntries != null) {
            int size = lineEntries.size();
            for (int i = 0; i < size; i++) {
                ((VnoteInfo) lineEntries.get(i)).count = 0;
            }
        }
    }

    /**
     * Counts unread inbox notes per line. It selects rows of directory 3 that are not summaries
     * (file type 2), not deleted, and have status bit 2 clear. Column 0 of each row goes to
     * incrementLineUnread.
     */
    private void reloadUnreadCounts() {
        if (sharedLinesEnabled) {
            resetLineUnreadCounts();
            Cursor cursor = application.getContentResolver()
                    .query(VNOTES_MIME_JOIN_URI, CM_VnoteInbox.VNOTE_PROJECTION,
                    "dir_id=3 AND _id=record_id AND file_type!=2 AND is_deleted=0 AND (status & 2 == 0 )", null,
                    "out_timestamp DESC,_id DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        incrementLineUnread(cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
    }

    /**
     * Saves the joined line fields; each save is skipped when its joined text is empty.
     */
    private void saveLinePreferences() {
        String addresses = joinLineAddresses(lineEntries);
        String names = joinLineNames(lineEntries);
        saveLineAddresses(addresses);
        saveLineNames(names);
    }

    /**
     * Under VTT, held-back notes count too: 2 unread plus 1 pending sends 3.
     */
    private static void sendUnreadCountBroadcast() {
        int unreadCount;
        if (BuildConfig.vttEnabled) {
            unreadCount = unreadMessages.size() + pendingNotifications.size();
        } else {
            unreadCount = unreadMessages.size();
        }
        DebugLog.debug(6, "Sending Notification Broadcast Intent: unreadCount = " + unreadCount);
        Intent intent = new Intent("com.lanrerex.app.vnotes.intent.action.MESSAGE_COUNT_CHANGED");
        intent.putExtra("unread_msg_cnt", unreadCount);
        application.sendBroadcast(intent);
    }

    /**
     * Runs only in debug mode and posts a type-5 notification with the status, trial flags and
     * plan count.
     */
    private void logSubscriptionInfo() {
        if (debugMode) {
            int planCount = SubscriptionManager.getProducts() != null ? SubscriptionManager.getProducts().size() : 0;
            int status = this.subscriptionStatus;
            getCachedVttSubscription();
            String statusText = "status=" + status + " hasTrial=" + SubscriptionManager.hasFreeProduct();
            String title = new String(statusText);
            getCachedVttSubscription();
            String details = " inTrial=" + SubscriptionManager.isFreeTrial() + " numPlans=" + planCount;
            showNotification(5, "DEBUG: Subscription info updated.", title, new String(details), 0L, 0L, false, false, false, null);
        }
    }

    /**
     * The reverse of copyFromSdcard: copies from the files directory to the external note folder.
     * Returns null for an empty src or when any step throws.
     */
    private static Uri copyToSdcard(String src, String dst) {
        Uri uri = null;
        if (!TextUtils.isEmpty(src)) {
            try {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + VnoteUtils.getVnoteFolderName();
                File srcFile = new File(application.getFilesDir().getPath() + "/" + src);
                File dstFile = new File(path + "/" + dst);
                RandomAccessFile srcStream = new RandomAccessFile(srcFile, "r");
                byte[] contents = new byte[(int) srcFile.length()];
                RandomAccessFile dstStream = new RandomAccessFile(dstFile, "rws");
                srcStream.read(contents);
                dstStream.write(contents);
                dstStream.close();
                srcStream.close();
                uri = Uri.fromFile(dstFile);
            } catch (Exception e) {
                DebugLog.error(6, "copyToSdcard " + src + " to " + dst + " failed with exception: " + e, new Object[0]);
            }
        }
        return uri;
    }

    public static String formatQuantityCount(Context context, int resId, int quantity) {
        return String.format(getQuantityString(context, resId, quantity), Integer.valueOf(quantity));
    }

    /**
     * Comma-joins the line names, so names Home and Work give "Home,Work". Returns null for a null
     * or empty vector.
     */
    private String joinLineNames(Vector vector) {
        String joined;
        if (vector != null) {
            joined = null;
            for (int i = 0; i < vector.size(); i++) {
                joined = i == 0 ? ((VnoteInfo) lineEntries.get(i)).name
                        : joined.concat("," + ((VnoteInfo) lineEntries.get(i)).name);
            }
        } else {
            joined = null;
        }
        return joined;
    }

    /**
     * Clears alarmSet, works out the age limit and asks the service to delete in a batch. It then
     * clears the saved time and, unless the mode is 2, re-arms from the oldest forwarded note. The
     * whole body runs while holding alarmLock.
     */
    static void runBatchDelete(VnoteManager manager) {
        long age = 0L;
        boolean delete = true;
        synchronized (alarmLock) {
            alarmSet = false;
            // With no configured delay, the age comes from deleteMessageMode: mode 2 passes age 0,
            // and unknown modes delete nothing. A configured delay of "3600" seconds gives 3600000
            // ms.
            if ("".equals(manager.batchDelay)) {
                if (manager.deleteMessageMode == 0) {
                    age = 2592000000L;
                } else if (manager.deleteMessageMode == 1) {
                    age = 864000000L;
                } else if (manager.deleteMessageMode != 2) {
                    delete = false;
                }
            } else {
                age = Integer.parseInt(manager.batchDelay) * 1000L;
            }
            if (delete) {
                VnotesService.getInstance().batchDelete(age);
            }
            // The saved time is cleared before re-arming; startBatchTimer writes a new one when it
            // arms.
            settingsStore.store(14343, 0, "");
            if (manager.deleteMessageMode != 2) {
                String nextTime = VnotesService.getInstance().getOldestFwdTimestamp();
                if (nextTime != null) {
                    manager.startBatchTimer(nextTime, true);
                }
            }
        }
    }

    /**
     * Notes flagged 0x1000 are ignored. An unread non-summary note joins the unread list, and the
     * notification is refreshed as an update either way.
     */
    public static void handleMovedToInbox(VnoteSnapshot snapshot) {
        if (snapshot == null) {
            DebugLog.info(6, "VnoteMovedToInboxFromDeletedFolder info is empty");
        }
        if (snapshot != null) {
            long status = snapshot.getFlags();
            if ((0x1000L & status) <= 0L) {
                if ((snapshot.getFileType() == 2L ? 120 : 100) != 120 && !VnoteUtils.isRead(status)) {
                    unreadMessages.add(snapshot);
                }
                notifyNewVnotes(false, true, true);
            }
        }
    }

    /**
     * Removes the first entry with the same reference; null or an unknown object changes nothing.
     */
    public static void removeListener(MessageFilter listener) {
        if (listener != null) {
            int size = listeners.size();
            for (int i = 0; i < size; i++) {
                if (listeners.get(i) == listener) {
                    listeners.remove(i);
                    return;
                }
            }
        }
    }

    public static void setArchiveEmail(String email) {
        if (BuildConfig.vttEnabled) {
            SubscriptionInfo subscription = SubscriptionManager.getSubscriptionInfo();
            saveAutoForwardPreferences(email, subscription.flags, subscription.productName);
        }
    }

    /**
     * Rebuilds unread notifications once per process from provider rows of unread inbox notes,
     * then starts an update check. Both steps are skipped after disableNotifications. The batch
     * alarm is re-armed from the saved time in every case.
     */
    public static void handleRestoreNotifications(boolean restart) {
        if (!notificationsDisabled) {
            if (!notificationsRestored) {
                notificationsRestored = true;
                ContentResolver contentResolver = application.getContentResolver();
                DebugLog.debug(6, "handleRestoreNotifications query executed");
                Cursor cursor = contentResolver.query(ProviderUris.VNOTES_MIME_JOIN_URI, CM_VnoteInbox.VNOTE_PROJECTION,
                        "(status & 2 == 0 ) AND is_deleted=0 AND dir_id=3 AND _id=record_id AND file_type!=2", null,
                        "out_timestamp DESC,_id DESC");
                DebugLog.debug(6, "handleRestoreNotifications query finished");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            do {
                                VnoteSnapshot snapshot = VnoteUtils.readInboxRow(cursor);
                                // Rows without a first timestamp are left out of the unread list.
                                long time = snapshot != null ? snapshot.getTimestamps()[0] : 0L;
                                if (snapshot != null && time != 0L) {
                                    unreadMessages.add(snapshot);
                                }
                            } while (cursor.moveToNext());
                            notifyNewVnotes(false, true, true);
                        }
                    } else {
                        sendUnreadCountBroadcast();
                    }
                    cursor.close();
                } else {
                    sendUnreadCountBroadcast();
                }
            }
            UpgradeManager.getInstance().checkForUpdate(instance, true, restart);
        }
        DebugLog.debug(6, "handleBatchDeleteOnPowerUp");
        String savedTimer = settingsStore.queryString(14343);
        // A saved time that has already passed arms the alarm for now, so the overdue delete runs
        // right away. A future saved time is kept as is.
        if (!TextUtils.isEmpty(savedTimer)) {
            long currentTimeMillis = System.currentTimeMillis();
            DebugLog.info(6, "Read saved batch timer val at power up = " + savedTimer);
            batchTimerValue = Long.parseLong(savedTimer) - currentTimeMillis + currentTimeMillis;
            DebugLog.info(6, "newTimer = " + batchTimerValue);
            if (batchTimerValue <= System.currentTimeMillis()) {
                scheduleBatchAlarm(currentTimeMillis);
            } else {
                scheduleBatchAlarm(batchTimerValue);
            }
        }
    }

    /**
     * Optional upgrades show the download URL text and mandated ones show the update version,
     * falling back to fixed strings when these are null. vnoteId 1 or 0 then tells
     * showNotification which kind it is.
     */
    private static void showUpgradeNotification(boolean optional, Context context) {
        cancelNotification(3);
        String title = context.getString(R.string.notification_title_upgrade);
        String message;
        String ticker;
        if (optional) {
            message = UpgradeManager.getDownloadUrl();
            if (message == null) {
                message = context.getString(R.string.notification_message_optional_upgrade);
                ticker = context.getString(R.string.notification_ticker_optional_upgrade);
            } else {
                ticker = message;
            }
        } else {
            message = UpgradeManager.getUpdateVersion();
            if (message == null) {
                message = context.getString(R.string.notification_message_mandated_upgrade);
                ticker = context.getString(R.string.notification_ticker_mandated_upgrade);
            } else {
                ticker = message;
            }
        }
        showNotification(3, ticker, title, message, optional ? 1L : 0L, 0L, false, false, false, null);
    }

    static void processListUpdate(int[] ids) {
        VnoteUtils.refreshVnoteCounts(ids);
    }

    /**
     * Defaults to true when the preference was never written.
     */
    public static boolean shouldShowTranscriptions(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_show_transcriptions", true);
    }

    public static String getFromName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("preference_from_name", null);
    }

    /**
     * Watches the whole contacts tree, descendants included, while the observer exists.
     */
    static void registerContactObserver(VnoteManager manager) {
        ContentResolver contentResolver = application.getContentResolver();
        if (manager.contactObserver != null) {
            contentResolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, manager.contactObserver);
        }
    }

    public static void setApplicationVersion(String version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putString("preference_application_version", version);
        editor.commit();
    }

    /**
     * Writes the system setting "notificationSound". Writing system settings can throw without the
     * required permission; any exception is only logged.
     */
    public static void setHeadsetNotificationSound(boolean enable) {
        DebugLog.info(6, "enableHeadsetNotificationSound = " + enable);
        try {
            Settings.System.putInt(application.getContentResolver(), "notificationSound", enable ? 1 : 0);
            DebugLog.info(6,
                    "enableHeadsetNotificationSound = "
                    + Settings.System.getInt(application.getContentResolver(), "notificationSound"));
        } catch (Exception e) {
            DebugLog.error(6, "exception thrown: " + e, new Object[0]);
        }
    }

    /**
     * A note counts as already notified when its status has bit 0x40000, which setNotificationFlag
     * sets, or when the same snapshot object is in the pending list. The list check compares
     * references, not record ids.
     */
    private static boolean isAlreadyPending(VnoteSnapshot snapshot) {
        boolean pending = false;
        if ((snapshot.getFlags() & 0x40000L) > 0L) {
            pending = true;
        } else {
            int size = pendingNotifications.size();
            for (int i = 0; i < size; i++) {
                if (snapshot == pendingNotifications.get(i)) {
                    pending = true;
                    break;
                }
            }
        }
        return pending;
    }

    /**
     * Defaults to 2 (hold audio for transcription) when never set.
     */
    public static int getNotificationMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("preference_vtt_notification_mode", 2);
    }

    /**
     * Each of these shared caches is made on its first call and then lives for the process.
     */
    public static HashMap getContactCache() {
        if (contactCache == null) {
            contactCache = new HashMap<>();
            DebugLog.info(6, "Contact cache created");
        }
        return contactCache;
    }

    /**
     * The ids here are the showNotification types.
     */
    public static void cancelNotification(int id) {
        ((NotificationManager) application.getSystemService("notification")).cancel(id);
    }

    public static boolean isVttExpiryNotice(String address) {
        return !TextUtils.isEmpty(address) && address.startsWith("vtt_expiry_notice@");
    }

    public static HashMap getContactVnoteMap() {
        if (contactVnoteMap == null) {
            contactVnoteMap = new HashMap<>();
            DebugLog.info(6, "Contact to vnote ID map created");
        }
        return contactVnoteMap;
    }

    public static void setArchiveMode(int mode) {
        if (BuildConfig.vttEnabled) {
            SubscriptionInfo subscription = SubscriptionManager.getSubscriptionInfo();
            saveAutoForwardPreferences(subscription.productCode, mode, subscription.productName);
        }
    }

    /**
     * Defaults to false until onResult or setUpgradePreferences writes it.
     */
    public static boolean shouldShowOptionalUpgrade(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("preference_show_optional_upgrade", false);
    }

    public static HashMap getContactPhotoCache() {
        if (contactPhotoCache == null) {
            contactPhotoCache = new HashMap<>();
            DebugLog.info(6, "Contact photo cache created");
        }
        return contactPhotoCache;
    }

    /**
     * 0 resets the prompt; event 128 writes 1 to 4.
     */
    public static void setVttConfirmUnsub(int mode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putInt("preference_show_vtt_confirm_unsub", mode);
        editor.commit();
    }

    /**
     * Shows the activation toast, only when a subscription exists and updateVttLifecycle has set
     * preference_show_vtt_prov_alert. In state 6 with an archive mode above 0, it shows the trial
     * or subscription toast and clears the alert; in state 6 without an archive mode, the alert
     * stays set. State 9 shows the trial-ends toast and clears the alert. Both states reset the
     * unsubscribe confirm mode to 0.
     */
    public static void showActivationToast(Context context) {
        if (SubscriptionManager.getSubscription() != null) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
            if (defaultSharedPreferences.getBoolean("preference_show_vtt_prov_alert", false)) {
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                switch (getCachedVttSubscription().getState()) {
                    case 6:
                        {
                            getCachedVttSubscription();
                            boolean inTrial = SubscriptionManager.isFreeTrial();
                            if (getArchiveMode() > 0) {
                                VnoteUtils.showTitledToast(application, inTrial
                                        ? context.getString(R.string.toast_title_activated_freetrial)
                                        : application.getString(R.string.toast_title_activated_subscription),
                                        inTrial
                                        ? context.getString(R.string.toast_message_activated_freetrial)
                                        : context.getString(R.string.toast_message_activated_subscription));
                                editor.putBoolean("preference_show_vtt_prov_alert", false);
                                editor.commit();
                            } else if (inTrial
                                    && defaultSharedPreferences.getBoolean("preference_show_auto_forward_dialog", true)) {
                                editor.putBoolean("preference_show_auto_forward_dialog", true);
                                editor.commit();
                            }
                            setVttConfirmUnsub(0);
                            break;
                        }
                    case 9:
                        {
                            VnoteUtils.showTitledToast(application, application.getString(R.string.toast_title_activated_subscription),
                                    context.getString(R.string.toast_message_activated_subscription_trial_ends));
                            editor.putBoolean("preference_show_vtt_prov_alert", false);
                            editor.commit();
                            setVttConfirmUnsub(0);
                            break;
                        }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Every line whose name occurs inside the address loses one unread, so a single address can
     * match several lines.
     */
    private void decrementLineUnread(String lineAddress) {
        if (sharedLinesEnabled) {
            DebugLog.debug(6, "decrementUnreadCountForLine " + lineAddress);
            if (lineEntries != null && lineAddress != null) {
                int size = lineEntries.size();
                for (int i = 0; i < size; i++) {
                    VnoteInfo line = (VnoteInfo) lineEntries.get(i);
                    if (lineAddress.contains(line.name)) {
                        DebugLog.debug(6, "decrement unread count for line index " + i);
                        line.count--;
                    }
                }
            }
        }
    }

    /**
     * With 10 digits, the first three are used ("5551234567" gives "555"). With 11 digits, the
     * leading digit is skipped ("15551234567" gives "555"). Any other length leaves areaCode null,
     * so later calls try again.
     */
    public static String getAreaCode() {
        if (areaCode == null) {
            String phoneNumber = VnoteUtils.getDefaultAddress();
            if (phoneNumber != null) {
                if (phoneNumber.length() == 10) {
                    areaCode = VnoteUtils.getDefaultAddress().substring(0, 3);
                } else if (phoneNumber.length() == 11) {
                    areaCode = VnoteUtils.getDefaultAddress().substring(1, 4);
                }
                DebugLog.info(6, "Area code created");
            }
        }
        return areaCode;
    }

    /**
     * Records which activation or deactivation is awaited. updateVttLifecycle compares it with the
     * new state and resets it to 1 once they match.
     */
    public static void setVttProvisionPending(int state) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
        editor.putInt("preference_vtt_prov_pending_mode", state);
        editor.commit();
        DebugLog.info(6, "setVttProvisionPendingToPreference: state :" + state);
    }

    /**
     * Also stores the current number of lines. Empty text, or a build without shared lines, stores
     * nothing.
     */
    private void saveLineAddresses(String addresses) {
        if (sharedLinesEnabled && !TextUtils.isEmpty(addresses)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
            editor.putString("preference_inbox_filter_line_addr", addresses);
            editor.putInt("preference_num_shared_lines", lineEntries.size());
            editor.commit();
        }
    }

    public static ToastView getCustomUi() {
        if (customUi == null) {
            customUi = new ToastView(application);
        }
        return customUi;
    }

    private static void saveLineNames(String names) {
        if (sharedLinesEnabled && !TextUtils.isEmpty(names)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
            editor.putString("preference_inbox_filter_line_name", names);
            editor.commit();
        }
    }

    /**
     * Returns the extension from the last dot, dot included: "a.b.amr" gives ".amr". No dot, or
     * null, gives "".
     */
    private static String getFileExtension(String fileName) {
        String extension;
        if (fileName == null) {
            extension = "";
        } else {
            int lastIndexOf = fileName.lastIndexOf(".");
            extension = lastIndexOf == -1 ? "" : fileName.substring(lastIndexOf);
        }
        return extension;
    }

    /**
     * Returns the live vector, not a copy, so changes made by callers affect the notification.
     */
    public static Vector getUnreadVnotes() {
        return unreadMessages;
    }

    public static Vector getPendingVnotes() {
        return pendingNotifications;
    }

    /**
     * 100 means the message went to Facebook and 101 to Twitter; any other target shows nothing.
     */
    public static void showMessageSentToast(int target) {
        if (target == 100) {
            VnoteUtils.showTitledToast(application, application.getString(R.string.toast_title_message_sent),
                    application.getString(R.string.toast_message_message_sent_facebook));
        } else if (target == 101) {
            VnoteUtils.showTitledToast(application, application.getString(R.string.toast_title_message_sent),
                    application.getString(R.string.toast_message_message_sent_twitter));
        }
    }

    /**
     * Drops every pending entry for the note and cancels its timer task if one is scheduled.
     */
    private void cancelNotificationTimer(int vnoteId) {
        DebugLog.debug(6, "canceling Notification timer for vnote ID %d", vnoteId);
        Integer key = new Integer(vnoteId);
        NotificationTimerTask timerTask = (NotificationTimerTask) notificationTimers.get(key);
        for (int i = pendingNotifications.size() - 1; i >= 0; i--) {
            if (vnoteId == ((VnoteSnapshot) pendingNotifications.get(i)).getRecordId()) {
                pendingNotifications.remove(i);
            }
        }
        if (timerTask != null) {
            timerTask.cancel();
            notificationTimers.remove(key);
            DebugLog.debug(6, "timer removed!");
        }
    }

    public static VnoteManager getInstance() {
        return instance;
    }

    /**
     * Looks the note up, then adds one to every line whose name occurs in its recipient address.
     * Ids of 0 or below are ignored.
     */
    private void incrementLineUnread(int vnoteId) {
        if (sharedLinesEnabled && lineEntries != null && vnoteId > 0) {
            VnoteSnapshot snapshot = VnoteUtils.getInboxVnote(application, vnoteId);
            if (snapshot != null) {
                String lineAddress = snapshot.getRecipientMdns();
                if (sharedLinesEnabled) {
                    DebugLog.debug(6, "incrementUnreadCountForLine " + lineAddress);
                    if (lineEntries != null && lineAddress != null) {
                        int size = lineEntries.size();
                        for (int i = 0; i < size; i++) {
                            VnoteInfo line = (VnoteInfo) lineEntries.get(i);
                            if (lineAddress.contains(line.name)) {
                                DebugLog.debug(6, "increment unread count for line index " + i);
                                line.count++;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the index-th comma-separated name, so "Home,Work" gives "Work" for index 1.
     * StringTokenizer skips empty pieces. An index past the end throws inside the try, and null is
     * returned.
     */
    private static String getLineName(int index) {
        String lineName = null;
        String names = PreferenceManager.getDefaultSharedPreferences(application)
                .getString("preference_inbox_filter_line_name", null);
        if (names != null) {
            StringTokenizer tokenizer = new StringTokenizer(names, ",");
            int i = 0;
            try {
                for (; i < index; i++) {
                    tokenizer.nextToken();
                }
                lineName = tokenizer.nextToken();
            } catch (Exception e) {}
        }
        return lineName;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Turns a state change into a one-time prompt when it matches the change awaited in
     * preference_vtt_prov_pending_mode. The activation alert is raised for state 2 or 7 with a
     * plan of type 0 or 1 and pending mode 5 or 14, for state 6 with pending mode 3 or 4, and for
     * state 9 with pending mode 4. State 10 with pending mode 5 raises the end-of-month notice.
     * Each match resets the pending mode to 1.
     */
    private void updateVttLifecycle(int state) {
        SubscriptionState subscription = SubscriptionManager.getSubscription();
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
        switch (state) {
            case 2:
            case 7:
                if (SubscriptionManager.getProducts().size() != 0) {
                    boolean hasPlan = subscription.currentPlan != null
                            && (subscription.currentPlan.planType == 1 || subscription.currentPlan.planType == 0);
                    int pendingMode = defaultSharedPreferences.getInt("preference_vtt_prov_pending_mode", 1);
                    if (hasPlan && (pendingMode == 5 || pendingMode == 14)) {
                        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                        editor.putBoolean("preference_show_vtt_prov_alert", true);
                        editor.putInt("preference_vtt_prov_pending_mode", 1);
                        editor.commit();
                        DebugLog.info(6, "deactivated subscription Toast enabled: UI state :" + state);
                    }
                }
                break;
            case 6:
                {
                    VttPlan plan = subscription.currentPlan;
                    int pendingMode = defaultSharedPreferences.getInt("preference_vtt_prov_pending_mode", 1);
                    if (plan != null && (pendingMode == 4 || pendingMode == 3)) {
                        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                        editor.putBoolean("preference_show_vtt_prov_alert", true);
                        editor.putInt("preference_vtt_prov_pending_mode", 1);
                        editor.commit();
                        DebugLog.info(6, "Activated Trial/subscription Toast enabled: UI state :" + state);
                    }
                    break;
                }
            case 9:
                {
                    VttPlan plan = subscription.currentPlan;
                    boolean pending = defaultSharedPreferences.getInt("preference_vtt_prov_pending_mode", 1) == 4;
                    if (plan != null && pending) {
                        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                        editor.putBoolean("preference_show_vtt_prov_alert", true);
                        editor.putInt("preference_vtt_prov_pending_mode", 1);
                        editor.commit();
                        DebugLog.info(6, "Activated Trial/subscription Toast enabled: UI state :" + state);
                    }
                    break;
                }
            case 10:
                {
                    VttPlan plan = subscription.currentPlan;
                    boolean pending = defaultSharedPreferences.getInt("preference_vtt_prov_pending_mode", 1) == 5;
                    if (plan != null && pending) {
                        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                        editor.putBoolean("preference_show_unsub_end_of_month", true);
                        editor.putInt("preference_vtt_prov_pending_mode", 1);
                        editor.commit();
                        DebugLog.info(6, "Delayed Unsubscribed dialog is enabled: ");
                    }
                    break;
                }
            default:
                break;
        }
        // The what-is-voicemail flag is written as true again while it is still true and
        // vttSupported is false.
        if (PreferenceManager.getDefaultSharedPreferences(application).getBoolean("preference_show_what_is_voicemail", true)
                && !vttSupported) {
            setPreferenceBoolean("preference_show_what_is_voicemail", true);
            DebugLog.info(6, "What is Voicemail dialog enabled: ");
        }
    }

    /**
     * Maps send and network error codes to messages that include the code; code 5 also names the
     * carrier. Unknown codes give null, so callers can fall back to a generic text.
     */
    private static String getVttErrorString(int errorCode) {
        String message;
        switch (errorCode) {
            case 2:
            case 3:
            case 4:
            case 8:
            case 30:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_mip_outage),
                        Integer.valueOf(errorCode));
                break;
            case 5:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_data_roam),
                        Integer.valueOf(errorCode), getCarrierName());
                break;
            case 6:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_mip_not_provisioned),
                        Integer.valueOf(errorCode));
                break;
            case 7:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_vision_locked),
                        Integer.valueOf(errorCode));
                break;
            case 42:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_connect_timeout),
                        Integer.valueOf(errorCode));
                break;
            case 136:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_unsupported_message),
                        Integer.valueOf(errorCode));
                break;
            case 224:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_fatal_server_error),
                        Integer.valueOf(errorCode));
                break;
            case 225:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_service_denied),
                        Integer.valueOf(errorCode));
                break;
            case 226:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_msg_corrupt),
                        Integer.valueOf(errorCode));
                break;
            case 227:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_invalid_recipient),
                        Integer.valueOf(errorCode));
                break;
            case 229:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_msg_not_accepted),
                        Integer.valueOf(errorCode));
                break;
            case 401:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_auth_failed),
                        Integer.valueOf(errorCode));
                break;
            case 503:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_service_unavailable),
                        Integer.valueOf(errorCode));
                break;
            case 1000:
            case 1001:
            case 1002:
            case 1003:
                message = String.format(application.getString(R.string.dialog_message_vnote_error_may_not_be_delivered),
                        Integer.valueOf(errorCode));
                break;
            default:
                message = null;
                break;
        }
        return message;
    }

    public static void clearUpgradeNotification() {
        cancelNotification(3);
    }

    public static void disableNotifications() {
        notificationsDisabled = true;
    }

    /**
     * Upper-cases the first letter of the carrier name, so "abc" gives "Abc". Null or a single
     * character is returned as read.
     */
    public static String getCarrierName() {
        String carrier = ConfigHost.getInstance().readValue(17, 0, null);
        return carrier != null && carrier.length() > 1 ? carrier.substring(0, 1).toUpperCase() + carrier.substring(1) : carrier;
    }

    /**
     * Stores the theme picked on the theme screen (0 light, 1 dark) under "preference_theme",
     * which the screens read when they start.
     */
    public final void setTheme(int theme) {
        PreferenceManager.getDefaultSharedPreferences(application).edit().putInt("preference_theme", theme).commit();
    }

    /**
     * The resource that the current theme gives for slot attr (light and dark themes, preference
     * "preference_theme"). The app ships one set of resources for both themes, so every slot
     * resolves to the given default.
     */
    public static int getResourceIdAttr(Context context, int attr, int defaultResId) {
        return defaultResId;
    }

    /**
     * Delegates to getResourceIdAttr, which returns the default.
     */
    public static int getThemedResource(Context context, int attr, int defaultResId) {
        return getResourceIdAttr(context, attr, defaultResId);
    }

    /** The plural for count, with count put in its %d. */
    public static String formatQuantityWithCount(Context context, int pluralsId, int count) {
        return context.getResources().getQuantityString(pluralsId, count, Integer.valueOf(count));
    }

    /** The "Speakerphone" setting (preference_speakerphone), which the player's earpiece toggle follows. */
    public static boolean isSpeakerphoneOn() {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean("preference_speakerphone", false);
    }

    /** Plan names and summaries are shown in Spanish when the device language is Spanish. */
    public static boolean isSpanish() {
        return "es".equals(java.util.Locale.getDefault().getLanguage());
    }

    /**
     * True only when ConfigHost key 1028 reads 1.
     */
    public static boolean isFeatureEnabled() {
        return ConfigHost.getInstance().readInt(1028, 0, 0) == 1;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void saveCurrentLineNames() {
        saveLineNames(joinLineNames(lineEntries));
    }

    public final String getSendFailAddr() {
        return sendFailAddress;
    }

    public final int checkUpgradeStatus() {
        return UpgradeManager.getInstance().finishUpgrade(this);
    }

    public final boolean isAutoUpdateAllowed() {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean("preference_allow_auto_update", true);
    }

    /** The box the update dialogs' accept listeners read back (R.id.checkbox), set to the stored choice. */
    public static void addAutoUpdateCheckbox(Activity activity, android.app.AlertDialog.Builder builder) {
        android.view.View view = android.view.View.inflate(activity, R.layout.custom_checkbox_dialog, null);
        android.widget.CheckBox checkBox = (android.widget.CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setText(R.string.preference_title_allow_auto_update);
        checkBox.setChecked(instance.isAutoUpdateAllowed());
        builder.setView(view);
    }

    /** True while one of the app's screens is in front (set by setActivity). */
    public static boolean isVoicemailInForeground() {
        return currentActivity != null;
    }

    public final void markClientUpgraded() {
        setPreferenceBoolean("preference_client_upgraded_automatic", true);
    }

    public final boolean isClientUpgradedAutomatic() {
        return PreferenceManager.getDefaultSharedPreferences(application).getBoolean("preference_client_upgraded_automatic", false);
    }

    /**
     * Public form that posts without vibration, sound, lights or a picture.
     */
    public static void showNotification(int type, String ticker, String title, String text, long vnoteId) {
        showNotification(type, ticker, title, text, vnoteId, 0L, false, false, false, null);
    }

    public final boolean isWhatsNewAvailable() {
        return vttSupported;
    }

    public final void clearVttSupported() {
        vttSupported = false;
    }

    public final int getTimeFormat() {
        return timeFormat;
    }

    /**
     * The upgrade entry points below all delegate here, with this manager as the callback.
     */
    public final int startUpgrade(Activity activity) {
        return UpgradeManager.getInstance().startUpdate(this, activity);
    }

    public final int checkUpgradeStatus(Activity activity) {
        return startUpgrade(activity);
    }

    public final int checkForUpgrade(Activity activity) {
        return startUpgrade(activity);
    }

    public final int checkForUpgradeWithOption(Activity activity, boolean start) {
        return startUpgrade(activity);
    }

    /**
     * startMove takes the source directory first, then the id, then the target directory.
     */
    public final void moveVnote(int vnoteId, int fromDir, int toDir) {
        this.eventDispatcher.startMove(fromDir, vnoteId, toDir);
    }

    /**
     * Drops every unread entry with this id (the startup restore may have added a note the engine
     * had added already) and cancels any held-back timer. It re-notifies only when something was
     * removed.
     */
    public final void removeUnreadVnote(int vnoteId, boolean renotify) {
        cancelNotificationTimer(vnoteId);
        boolean removed = false;
        for (int i = unreadMessages.size() - 1; i >= 0; i--) {
            VnoteSnapshot snapshot = (VnoteSnapshot) unreadMessages.get(i);
            if (snapshot != null && vnoteId == snapshot.getRecordId()) {
                unreadMessages.remove(i);
                removed = true;
            }
        }
        if (renotify && removed) {
            notifyNewVnotes(false, true, true);
        }
    }

    /**
     * A null activity makes isVoicemailInForeground return false.
     */
    public final void setActivity(Activity activity, int code) {
        VnoteManager.currentActivity = activity;
        activityCode = code;
    }

    /**
     * Loads the unread state from the inbox list cursor, once per manager. An unread row, meaning
     * status bit 2 clear and a non-zero first timestamp, counts for its line and joins
     * unreadMessages unless the restore already added it. Afterwards it re-notifies as an update,
     * or only broadcasts the count when nothing is unread. The first call marks loading done even
     * when the cursor has no _id column.
     */
    public final void loadUnreadFromCursor(Cursor cursor) {
        if (cursor != null) {
            int count = cursor.getCount();
            if (!cursorLoaded) {
                cursorLoaded = true;
                if (count > 0) {
                    if (cursor.moveToFirst() && cursor.getColumnIndex("_id") != -1) {
                        resetLineUnreadCounts();
                        int unread = 0;
                        do {
                            VnoteSnapshot snapshot = VnoteUtils.readInboxRow(cursor);
                            if (snapshot != null) {
                                long time = snapshot.getTimestamps()[0];
                                if (((int) snapshot.getFlags() & 2L) == 0L && time != 0L) {
                                    unread++;
                                    if (!notificationsRestored) {
                                        unreadMessages.add(snapshot);
                                    }
                                    incrementLineUnread(snapshot.getRecordId());
                                }
                            }
                        } while (cursor.moveToNext());
                        if (unread > 0) {
                            notifyNewVnotes(false, true, true);
                        } else {
                            sendUnreadCountBroadcast();
                        }
                    }
                } else {
                    sendUnreadCountBroadcast();
                }
            }
        }
    }

    /**
     * Null or repeated listeners are ignored, and nothing is added while the vector is null.
     */
    public final void addPhoneListener(OnIndexSelectedListener listener) {
        if (listener != null && phoneStateListeners != null) {
            int size = phoneStateListeners.size();
            for (int i = 0; i < size; i++) {
                if (phoneStateListeners.get(i) == listener) {
                    return;
                }
            }
            phoneStateListeners.add(listener);
            if (!phoneListening) {
                if (telephonyManager == null) {
                    telephonyManager = (TelephonyManager) application.getSystemService("phone");
                }
                if (telephonyManager != null) {
                    // Listening starts with the first listener and stops in removePhoneListener
                    // when the last one leaves.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    phoneListening = true;
                }
            }
        }
    }

    /**
     * Null and repeated listeners are ignored. onResult(UpgradeInfo, int) passes each result to
     * these.
     */
    public final void addUpgradeListener(ResultListener listener) {
        if (listener != null && statusListeners != null) {
            int size = statusListeners.size();
            for (int i = 0; i < size; i++) {
                if (statusListeners.get(i) == listener) {
                    return;
                }
            }
            statusListeners.add(listener);
        }
    }

    /**
     * Null and repeated callbacks are ignored. onActivityResult2 passes each state to these.
     */
    public final void addUpgradeStateListener(ActivityResultHandler callback) {
        if (callback != null && stateListeners != null) {
            int size = stateListeners.size();
            for (int i = 0; i < size; i++) {
                if (stateListeners.get(i) == callback) {
                    return;
                }
            }
            stateListeners.add(callback);
        }
    }

    /**
     * Null and repeated listeners are ignored. Only a new listener receives the held-back success.
     */
    public final void addUpgradeProgressListener(UpgradeResultListener listener) {
        if (listener != null && subscriptionListeners != null) {
            int size = subscriptionListeners.size();
            for (int i = 0; i < size; i++) {
                if (subscriptionListeners.get(i) == listener) {
                    return;
                }
            }
            subscriptionListeners.add(listener);
            // Deliver a success result that arrived while no listener was registered.
            if (pendingStatus) {
                pendingStatus = false;
                listener.onResult(0);
            }
        }
    }

    /**
     * Handles an upgrade-check result. A queued message 0 is dropped first, so only the newest
     * result is handled. Calls made off the main thread are re-posted to eventHandler with the
     * result in arg1.
     */
    @Override
    public final void onResult(UpgradeInfo info, int result) {
        if (eventHandler != null) {
            if (eventHandler.hasMessages(0)) {
                eventHandler.removeMessages(0);
            }
            if (CM_App.mainThreadId != 0L && Thread.currentThread().getId() != CM_App.mainThreadId) {
                Message message = eventHandler.obtainMessage();
                message.what = 0;
                message.obj = info;
                message.arg1 = result;
                eventHandler.sendMessage(message);
            } else {
                // An optional upgrade (mandated 0) is shown unless the user chose not to be asked
                // again. In that case only a version newer than the one stored by
                // setUpgradePreferences is shown, and the choice is lifted. Mandated upgrades are
                // always shown.
                if (result == 0 && info.upgradeAvailable) {
                    if (info.mandated == 0) {
                        int[] version = info.versionNumbers;
                        boolean dontShow = PreferenceManager.getDefaultSharedPreferences(application)
                                .getBoolean("preference_dontshow_upgrade_selection", false);
                        String skippedVersion = PreferenceManager.getDefaultSharedPreferences(application)
                                .getString("preference_dontshow_upgrade_version", "");
                        if (dontShow) {
                            UpgradeManager.getInstance();
                            boolean newer = UpgradeManager.isNewerVersion(version,
                                    UpgradeManager.parseVersion(skippedVersion));
                            if (newer) {
                                setUpgradePreferences(application, newer, false);
                                showUpgradeNotification(true, application);
                            }
                        } else {
                            setUpgradePreferences(application, true, false);
                            showUpgradeNotification(true, application);
                        }
                    } else {
                        showUpgradeNotification(false, application);
                    }
                }
                // The next check is scheduled and the listeners get the result whether or not an
                // upgrade was offered.
                UpgradeManager.getInstance();
                UpgradeManager.scheduleNextCheck();
                if (statusListeners != null) {
                    int size = statusListeners.size();
                    for (int i = 0; i < size; i++) {
                        if (statusListeners.get(i) != null) {
                            ((ResultListener) statusListeners.get(i)).onResult(info, result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the cached transcript text first. Notes flagged 0x1000 are ignored; unread ones are
     * notified without vibration, and the count is broadcast.
     */
    public final void handleVnoteUpdated(VnoteSnapshot snapshot) {
        snapshot.setTxtSummary((String) null);
        if ((snapshot.getFlags() & 0x1000L) <= 0L) {
            if ((snapshot.getFlags() & 2L) == 0L) {
                notifyVnote(snapshot, false);
            }
            sendUnreadCountBroadcast();
        }
    }

    /**
     * Decides how to notify a new unread note based on the notification mode. Status bits 0x200000
     * or 0x100000, which insertInboxVnote sets, force mode 1 and an in-place update. Modes 0 and 1
     * flag the note and add it to the unread list at once; notifyNewVnotes then posts only if the
     * stored mode is not 0.
     */
    public final void notifyVnote(VnoteSnapshot snapshot, boolean vibrate) {
        int mode = PreferenceManager.getDefaultSharedPreferences(application).getInt("preference_vtt_notification_mode", 2);
        boolean update = false;
        long status = snapshot.getFlags();
        if ((0x200000L & status) == 2097152L || (status & 0x100000L) == 1048576L) {
            update = true;
            mode = 1;
        }
        switch (mode) {
            case 0:
            case 1:
                {
                    setNotificationFlag(snapshot, application);
                    unreadMessages.add(snapshot);
                    notifyNewVnotes(vibrate, update, false);
                    break;
                }
            case 2:
                {
                    // In mode 2, notes that were already notified get nothing. A flagged (0x200)
                    // summary cancels any timer and is notified now. A flagged audio note whose
                    // cached or stored entry still has bits 0x200 and 0x8000 set is held back for
                    // notificationDelayMs. Everything else is notified now.
                    boolean flagged = (snapshot.getFlags() & 0x200L) > 0L;
                    boolean pending = isAlreadyPending(snapshot);
                    int vnoteId = snapshot.getRecordId();
                    boolean awaitingText = false;
                    PlaybackRequest entry = getVnoteCache(3).peekVnote(vnoteId);
                    if (entry != null) {
                        if ((entry.getFlags() & 0x200L) > 0L && (0x8000L & entry.getFlags()) > 0L) {
                            awaitingText = true;
                        }
                    } else {
                        VnoteSnapshot stored = VnoteUtils.getInboxVnote(application, vnoteId);
                        if (stored != null && (stored.getFlags() & 0x200L) > 0L && (0x8000L & stored.getFlags()) > 0L) {
                            awaitingText = true;
                        }
                    }
                    boolean isSummary = snapshot.getFileType() == 2L;
                    if (!pending) {
                        if (flagged) {
                            if (isSummary) {
                                cancelNotificationTimer(snapshot.getRecordId());
                                unreadMessages.add(snapshot);
                                setNotificationFlag(snapshot, application);
                                notifyNewVnotes(vibrate, false, false);
                                break;
                            }
                            // Hold the notification back for a while to give the transcription time to arrive.
                            if (VnoteUtils.isAudioType(snapshot.getFileType()) && awaitingText) {
                                if (notificationTimer != null) {
                                    int timerVnoteId = snapshot.getRecordId();
                                    DebugLog.debug(6, "starting %dms Notification timer for vnote ID %d",
                                            notificationDelayMs, timerVnoteId);
                                    NotificationTimerTask timerTask = new NotificationTimerTask(this, timerVnoteId);
                                    // The task is kept by id so cancelNotificationTimer can stop
                                    // it. The snapshot goes into the pending list, which
                                    // isAlreadyPending and the unread count read.
                                    notificationTimers.put(new Integer(timerVnoteId), timerTask);
                                    notificationTimer.schedule(timerTask, notificationDelayMs);
                                    pendingNotifications.add(snapshot);
                                }
                                break;
                            }
                        }
                        unreadMessages.add(snapshot);
                        setNotificationFlag(snapshot, application);
                        notifyNewVnotes(vibrate, false, false);
                    }
                    break;
                }
            default:
                break;
        }
    }

    public final void setConsentGiven(boolean consentGiven) {
        this.consentGiven = consentGiven;
    }

    /**
     * Entry point for engine events. Event 116, and events 124 and 125 in builds without shared
     * lines, are consumed here and reported as handled. Every other event is handled below and
     * then offered to the registered filters. The return value says whether one of those filters
     * took it.
     */
    @Override
    public final boolean accept(int what, long arg1, long arg2, Object obj) {
        boolean handled;
        // Events from other threads are re-posted to the main thread.
        if (CM_App.mainThreadId != 0L && Thread.currentThread().getId() != CM_App.mainThreadId) {
            // arg1 and arg2 are cast to int for the message. The return value says whether the
            // message was queued.
            Message message = CM_App.mainHandler.obtainMessage();
            message.what = what;
            message.arg1 = (int) arg1;
            message.arg2 = (int) arg2;
            message.obj = obj;
            handled = CM_App.mainHandler.sendMessage(message);
        } else if (what == 116) {
            pendingInfo.defaultLimit = (int) arg1;
            pendingInfo.smallLimit = (int) arg2;
            pendingInfo.text = (String) obj;
            handled = true;
        } else {
            // Without shared lines, events 124 and 125 are skipped and reported as handled.
            if (sharedLinesEnabled || what != 124 && what != 125) {
                switch (what) {
                    case 100:
                        // arg1 is the directory: 3 means a new inbox note, and 1 (the outbox) is
                        // only logged.
                        if (arg1 == 3L && obj != null) {
                            DebugLog.info(6, "NEW VNOTE: " + arg2);
                            VnoteSnapshot snapshot = (VnoteSnapshot) obj;
                            refreshVnoteCache(snapshot, 100);
                            if ((snapshot.getFlags() & 0x1000L) <= 0L) {
                                if ((snapshot.getFlags() & 0x200L) > 0L) {
                                    provisionFailureType = 3;
                                }
                                if ((snapshot.getFlags() & 2L) == 0L) {
                                    vibrate = PreferenceManager.getDefaultSharedPreferences(application)
                                            .getBoolean("preference_vibration", false);
                                    notifyVnote(snapshot, vibrate);
                                }
                                sendUnreadCountBroadcast();
                            }
                            break;
                        }
                        if (arg1 == 1L && obj != null) {
                            DebugLog.info(6, "Outbox VNOTE: " + arg2);
                        }
                        break;
                    case 101:
                        DebugLog.info(6, "VNOTEREMOVED : Param1 = " + arg1 + " Param2 = " + arg2);
                        // arg1 is the directory and arg2 the note id. For the inbox, the line
                        // counts drop when the note was unread.
                        getVnoteCache((int) arg1).removeVnote((int) arg2);
                        if (arg1 == 3L) {
                            decrementUnreadForVnote((int) arg2, true);
                            sendUnreadCountBroadcast();
                        }
                        break;
                    case 104:
                        {
                            DebugLog.info(6, "SHORTSENDDELAY " + arg1);
                            String errorMessage = getVttErrorString((int) arg1);
                            // When the code has no mapped message, the toast warns about notes
                            // still waiting in the outbox (directory 1), worded as "1 message" or,
                            // for example, "3 messages".
                            if (TextUtils.isEmpty(errorMessage)) {
                                new String();
                                int outboxCount = VnoteUtils.getVnoteCount(application, 1, false);
                                if (outboxCount > 0) {
                                    String countText = outboxCount == 1 ? String.format("%d message", Integer.valueOf(outboxCount))
                                            : String.format("%d messages", Integer.valueOf(outboxCount));
                                    String warning = String.format(application.getString(R.string.dialog_message_vnote_error_pending_warning),
                                            countText);
                                    VnoteUtils.showToast(application, warning);
                                }
                                break;
                            }
                            VnoteUtils.showToast(application, errorMessage);
                            break;
                        }
                    case 105:
                        DebugLog.info(6, "LONGSENDDELAY " + arg1 + " " + arg2);
                        VnoteUtils.showMessageDialog(String.format(application.getString(R.string.dialog_message_vnote_error_pending_24_warning),
                                Long.valueOf(arg1)), application);
                        break;
                    case 106:
                        // arg1 11 is logged as L, anything else as S.
                        DebugLog.info(6, "INBOXFULL %s %d", arg1 == 11L ? "L" : "S", arg2);
                        inboxFull = true;
                        break;
                    case 107:
                        {
                            DebugLog.info(6, "FATALSENDERR " + arg1 + " " + arg2);
                            String errorMessage = getVttErrorString((int) arg1);
                            // Codes without a mapped message show the unrecognized-error text with
                            // the code.
                            String shown = errorMessage == null
                                    ? String.format(application.getString(R.string.dialog_message_vnote_error_unrecognized_error),
                                    Long.valueOf(arg1)) : errorMessage;
                            VnoteUtils.showToast(application, shown);
                            break;
                        }
                    case 108:
                        DebugLog.info(6, "FATALRECVERR " + arg1 + " " + arg2);
                        break;
                    case 109:
                        DebugLog.info(6, "FATALACKERR " + arg1 + " " + arg2);
                        break;
                    case 111:
                        if (arg1 == 3L) {
                            DebugLog.info(6, "CHANGED VNOTE: Param2 = " + arg2);
                            int vnoteId = (int) arg2;
                            VnoteSnapshot snapshot = (VnoteSnapshot) obj;
                            // A missing snapshot is re-read from the provider before the cache is
                            // updated. The note then leaves the unread list, and the notification
                            // is refreshed.
                            refreshVnoteCache(snapshot == null ? VnoteUtils.getInboxVnote(application, vnoteId) : snapshot, 111);
                            removeUnreadVnote(vnoteId, true);
                            sendUnreadCountBroadcast();
                        }
                        break;
                    case 112:
                        {
                            DebugLog.info(6, "MWI: " + arg1);
                            // arg1 0 clears the message-waiting notice and its preference. Any
                            // other value shows the notice, with arg1 as its id field.
                            if (arg1 == 0L) {
                                cancelNotification(2);
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application)
                                        .edit();
                                editor.putBoolean("preference_vnotes_mwi", false);
                                editor.commit();
                                break;
                            }
                            showNotification(2, application.getString(R.string.notification_ticker_mwi),
                                    application.getString(R.string.notification_title_mwi),
                                    application.getString(R.string.notification_message_mwi), arg1, 0L,
                                    false, false, false, null);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
                            editor.putBoolean("preference_vnotes_mwi", true);
                            editor.commit();
                            break;
                        }
                    case 113:
                        {
                            DebugLog.info(6, "VVMPROVFAIL " + arg1);
                            // arg1 0 gives failure type 1 and anything else type 2. The alert
                            // preference is raised in both cases.
                            if (arg1 == 0L) {
                                provisionFailureType = 1;
                            } else {
                                provisionFailureType = 2;
                            }
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
                            editor.putBoolean("preference_vnotes_show_prov_alert", true);
                            editor.commit();
                            break;
                        }
                    case 115:
                        DebugLog.info(6, "AUTODELETED num: " + arg1 + " err: " + arg2);
                        inboxFull = false;
                        break;
                    case 118:
                        DebugLog.info(6, "VN_EVENT_TIME_CHANGED");
                        try {
                            // A missing setting throws and the old format is kept. The
                            // notification is then rebuilt as an update so its time text follows
                            // the new format.
                            timeFormat = Settings.System.getInt(application.getContentResolver(), "time_12_24") == 12 ? 0 : 1;
                        } catch (Exception e) {}
                        notifyNewVnotes(false, true, false);
                        break;
                    case 119:
                        {
                            DebugLog.info(6, "VN_EVENT_VVMSENDFAILUREADDRCHANGED");
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
                            // The new address comes from ConfigHost key 20736 and is also stored
                            // in preferences.
                            sendFailAddress = ConfigHost.getInstance().queryString(20736);
                            editor.putString("preference_send_fail_addr", sendFailAddress);
                            editor.commit();
                            break;
                        }
                    case 120:
                        if (arg1 == 3L && obj != null) {
                            DebugLog.info(6, "SUMMARYUPDATED: " + arg2);
                            VnoteSnapshot snapshot = (VnoteSnapshot) obj;
                            refreshVnoteCache(snapshot, 120);
                            if ((snapshot.getFlags() & 0x1000L) <= 0L) {
                                if ((snapshot.getFlags() & 0x200L) > 0L) {
                                    provisionFailureType = 3;
                                }
                                vibrate = PreferenceManager.getDefaultSharedPreferences(application)
                                        .getBoolean("preference_vibration", false);
                                // In mode 2, an unread note that has not yet been notified now has
                                // its transcript, so any timer is stopped and the note is
                                // notified. A note already notified only has its notification
                                // refreshed.
                                if (PreferenceManager.getDefaultSharedPreferences(application)
                                        .getInt("preference_vtt_notification_mode", 2) == 2 && (snapshot.getFlags() & 2L) == 0L
                                        && !isAlreadyPending(snapshot)) {
                                    cancelNotificationTimer((int) arg2);
                                    setNotificationFlag(snapshot, application);
                                    notifyVnote(snapshot, vibrate);
                                    break;
                                }
                                if (isAlreadyPending(snapshot)) {
                                    notifyNewVnotes(false, true, false);
                                }
                            }
                        }
                        break;
                    case 124:
                        {
                            DebugLog.info(6, "VN_EVENT_SHARED_LINE_ADDED " + arg1 + " " + obj);
                            String line = (String) obj;
                            // For an added line, the addresses are saved, the new index is named
                            // and the unread counts are rebuilt.
                            saveLineAddresses(joinLineAddresses(lineEntries));
                            VnoteUtils.initLineName((int) arg1);
                            reloadUnreadCounts();
                            VnoteUtils.showToast(application, "Line added: " + line);
                            break;
                        }
                    case 125:
                        {
                            DebugLog.info(6, "VN_EVENT_SHARED_LINE_REMOVED " + arg1 + " " + obj);
                            String line = (String) obj;
                            saveLinePreferences();
                            VnoteUtils.showToast(application, "Line removed: " + line);
                            break;
                        }
                    case 126:
                        DebugLog.info(6, "VN_EVENT_VNOTE_SERVICE_INITIALIZED");
                        serviceReady = true;
                        // From this point on, lines come from the service; they are recounted,
                        // named and saved to preferences.
                        if (sharedLinesEnabled) {
                            lineEntries = VnotesService.getInstance().getLines();
                            reloadSharedLines();
                            saveLinePreferences();
                        }
                        break;
                    case 127:
                        DebugLog.info(6, "VN_EVENT_VTT_AVAILABLEPLANS: " + arg2);
                        if (obj != null) {
                            getCachedVttSubscription();
                            // The plan list is rebuilt from the event, and every plan is mirrored
                            // as a ServiceOption product, so both lists keep the same order.
                            SubscriptionManager.clearProducts();
                            SubscriptionManager.clearPlans();
                            for (VttPlan entry : (Vector<VttPlan>) obj) {
                                SubscriptionManager.getPlans().add(entry);
                                SubscriptionManager.getProducts().add(toPlanInfo(entry));
                            }
                            SubscriptionState subscription = SubscriptionManager.getSubscription();
                            if (SubscriptionManager.getProducts().size() != 0) {
                                // With status 3, 6 or 7, the lifecycle state becomes 2 when a free
                                // product is offered and 7 otherwise.
                                switch (subscription.statusCode) {
                                    case 3:
                                    case 6:
                                    case 7:
                                        {
                                            getCachedVttSubscription();
                                            int state;
                                            if (SubscriptionManager.hasFreeProduct()) {
                                                state = 2;
                                            } else {
                                                state = 7;
                                            }
                                            DebugLog.info(6, "updateVttLifeCycleState " + state);
                                            getCachedVttSubscription().setState(state);
                                            updateVttLifecycle(state);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                            }
                            logSubscriptionInfo();
                        }
                        break;
                    case 128:
                        DebugLog.info(6, "VN_EVENT_VTT_SUBSCRIPTIONINFO" + arg2);
                        if (obj != null) {
                            AltPaymentFlow info = (AltPaymentFlow) obj;
                            SubscriptionState subscription = SubscriptionManager.getSubscription();
                            // The plan types are read from the plan stored before this event.
                            boolean planTypeOne = subscription.currentPlan != null && subscription.currentPlan.planType == 1;
                            boolean planTypeZero = subscription.currentPlan != null && subscription.currentPlan.planType == 0;
                            int newStatus = info.statusCode;
                            int oldState = subscription.statusCode;
                            // Unsubscribe-confirm modes: status 1 after status 8 gives 4. Entering
                            // status 3, 6 or 7 from any status other than -1, 3, 6 or 7 gives 3
                            // for a type-1 plan. For a type-0 plan it gives 2 when the new status
                            // is 6 and 1 otherwise.
                            if (newStatus == 1 && oldState == 8) {
                                setVttConfirmUnsub(4);
                            } else if ((newStatus == 7 || newStatus == 3 || newStatus == 6) && oldState != -1 && oldState != 7
                                    && oldState != 3 && oldState != 6) {
                                if (planTypeOne) {
                                    setVttConfirmUnsub(3);
                                } else if (planTypeZero) {
                                    if (newStatus == 6) {
                                        setVttConfirmUnsub(2);
                                    } else {
                                        setVttConfirmUnsub(1);
                                    }
                                }
                            }
                            int serverStatus = info.statusCode;
                            int lifecycleState = 1;
                            SubscriptionState current = SubscriptionManager.getSubscription();
                            current.statusCode = serverStatus;
                            current.activePlan = info.newPlan;
                            vttAltBillingUrl = info.vttAltOpenUrl;
                            DebugLog.debug(6, "currentTime = " + Clock.currentSeconds() * 1000L);
                            DebugLog.debug(6, "subscriberInfo.Expiration = " + info.timestamp);
                            // Maps server status to lifecycle state. -3 gives 5. -2 gives 3 when
                            // the plan's product status is 0, else 4. -1, 4 and 5 give 1. 0 gives
                            // 11 for product status 1, else 13. 1 gives 6 and 2 gives 12. 3, 6 and
                            // 7 give 2 with a free product, else 7. 8 gives 9 for product status
                            // 1, else 8. 9 gives 10. Other statuses, and branches that need a plan
                            // but get none, keep 1.
                            switch (serverStatus) {
                                case -3:
                                    lifecycleState = 5;
                                    break;
                                case -2:
                                    if (info.currentPlan != null) {
                                        int planId = info.currentPlan.planCode;
                                        getCachedVttSubscription();
                                        lifecycleState = SubscriptionManager.getStatusById(planId) == 0 ? 3 : 4;
                                    }
                                    break;
                                case -1:
                                case 4:
                                case 5:
                                    lifecycleState = 1;
                                    break;
                                case 0:
                                    if (info.currentPlan != null) {
                                        current.expiryTime = info.timestamp;
                                        current.currentPlan = info.currentPlan;
                                        int planId = info.currentPlan.planCode;
                                        getCachedVttSubscription();
                                        lifecycleState = SubscriptionManager.getStatusById(planId) == 1 ? 11 : 13;
                                    }
                                    break;
                                case 1:
                                    if (info.currentPlan != null) {
                                        current.expiryTime = info.timestamp;
                                        current.currentPlan = info.currentPlan;
                                    }
                                    lifecycleState = 6;
                                    break;
                                case 2:
                                    if (info.currentPlan != null) {
                                        current.expiryTime = info.timestamp;
                                        current.currentPlan = info.currentPlan;
                                        lifecycleState = 12;
                                    }
                                    break;
                                case 3:
                                case 6:
                                case 7:
                                    {
                                        boolean hasTrial;
                                        if (SubscriptionManager.getProducts().size() != 0) {
                                            getCachedVttSubscription();
                                            hasTrial = SubscriptionManager.hasFreeProduct();
                                        } else {
                                            hasTrial = false;
                                        }
                                        if (info.currentPlan != null) {
                                            current.expiryTime = info.timestamp;
                                            current.currentPlan = info.currentPlan;
                                        }
                                        lifecycleState = hasTrial ? 2 : 7;
                                        break;
                                    }
                                case 8:
                                    if (info.currentPlan != null) {
                                        current.expiryTime = info.timestamp;
                                        current.currentPlan = info.currentPlan;
                                        int planId = info.currentPlan.planCode;
                                        getCachedVttSubscription();
                                        lifecycleState = SubscriptionManager.getStatusById(planId) == 1 ? 9 : 8;
                                    }
                                    break;
                                case 9:
                                    if (info.currentPlan != null) {
                                        current.expiryTime = info.timestamp;
                                        current.currentPlan = info.currentPlan;
                                        lifecycleState = 10;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            getCachedVttSubscription().setState(lifecycleState);
                            int uiState = getCachedVttSubscription().getState();
                            DebugLog.debug(6, "Current UI VTT LifecycleState " + uiState);
                            updateVttLifecycle(uiState);
                            // A response code marks the error for the next shouldShowVttSubError
                            // check.
                            if (info != null && !TextUtils.isEmpty(info.responseCode)) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application)
                                        .edit();
                                editor.putBoolean("preference_show_vtt_sub_error", true);
                                editor.putString("preference_vtt_sub_response_code", info.responseCode);
                                editor.putString("preference_vtt_sub_psi_error_code", info.errorCode);
                                editor.commit();
                                DebugLog.info(6,
                                        "handleVTTSubscriptionError  response code: " + info.responseCode + "Error code :" + info.errorCode);
                            }
                            subscriptionStatus = info.statusCode;
                            logSubscriptionInfo();
                        }
                        break;
                    case 129:
                        DebugLog.info(6, "VN_EVENT_VTT_SUBSCRIBERPREFERENCE: " + arg2);
                        if (obj != null) {
                            VttMailbox preference = (VttMailbox) obj;
                            SubscriptionInfo subscription = SubscriptionManager.getSubscriptionInfo();
                            // The archive email and mode replace the cached ones, and a non-empty
                            // name also becomes the from-name preference.
                            subscription.productCode = preference.label;
                            subscription.flags = preference.typeCode;
                            if (!TextUtils.isEmpty(preference.value)) {
                                subscription.productName = preference.value;
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application)
                                        .edit();
                                editor.putString("preference_from_name", preference.value);
                                editor.commit();
                            }
                            DebugLog.info(6, "archive email: " + subscription.productCode);
                            DebugLog.info(6, "archive mode: " + subscription.flags);
                            DebugLog.info(6, "subscriber name: " + subscription.productName);
                        }
                        break;
                    case 130:
                        DebugLog.info(6, "EnableVMS: " + arg2);
                        break;
                    case 133:
                        DebugLog.info(6, "VN_EVENT_VTT_DEBUG: ");
                        // Each event 133 flips debug mode; turning it off removes the debug
                        // notification.
                        instance.debugMode = !instance.debugMode;
                        if (instance.debugMode) {
                            instance.logSubscriptionInfo();
                            break;
                        }
                        cancelNotification(5);
                        break;
                    case 134:
                        DebugLog.info(6, "VN_EVENT_VTT_GET_SUBSCRIPTION_ERROR: " + arg1);
                        break;
                    case 135:
                        {
                            // arg1 is the id of a held-back note. If that note is still pending,
                            // unread and not yet flagged, it is notified now. Its timer and
                            // pending entry are cleared either way.
                            int vnoteId = (int) arg1;
                            int size = pendingNotifications.size();
                            for (int i = 0; i < size; i++) {
                                if (vnoteId == ((VnoteSnapshot) pendingNotifications.get(i)).getRecordId()) {
                                    VnoteSnapshot snapshot = VnoteUtils.getInboxVnote(application, vnoteId);
                                    if (snapshot != null && !VnoteUtils.isRead(snapshot.getFlags()) && !isAlreadyPending(snapshot)) {
                                        unreadMessages.add(snapshot);
                                        setNotificationFlag(snapshot, application);
                                        notifyNewVnotes(PreferenceManager.getDefaultSharedPreferences(application)
                                                .getBoolean("preference_vibration", false), false, false);
                                    }
                                    cancelNotificationTimer(vnoteId);
                                    break;
                                }
                            }
                            break;
                        }
                    case 136:
                        notifyNewVnotes(PreferenceManager.getDefaultSharedPreferences(application).getBoolean("preference_vibration", false),
                                false, true);
                        break;
                    case 138:
                        // The saved-directory notice (dialog 125) goes to the first open saved
                        // screen, in this order: playback of a saved note (which also stops
                        // playing), then the move screen, the delete screen, the saved list and
                        // the inbox move screen. The saved cache then reloads.
                        if (CM_VnotePlaybackForm.getInstance() != null && CM_VnotePlaybackForm.getInstance().getDirId() == 5) {
                            CM_VnotePlaybackForm.getInstance().stopIfSaved();
                            CM_VnotePlaybackForm.getInstance().showDialog(125);
                        } else if (CM_VnoteSavedMoveForm.onAdLoaded() != null) {
                            CM_VnoteSavedMoveForm.onAdLoaded().showDialog(125);
                        } else if (CM_VnoteSavedDeleteForm.getInstance() != null) {
                            CM_VnoteSavedDeleteForm.getInstance().showDialog(125);
                        } else if (CM_VnoteSaved.getInstance() != null) {
                            CM_VnoteSaved.getInstance().getListView().clearChoices();
                            CM_VnoteSaved.getInstance().showDialog(125);
                        } else if (CM_VnoteInboxMoveForm.onAdLoaded() != null) {
                            CM_VnoteInboxMoveForm.onAdLoaded().showDialog(125);
                        }
                        getVnoteCache(5).loadIds(null);
                        break;
                    case 146:
                        SubscriptionManager.setCurrentAccount((VttStatusResponse) obj);
                        break;
                    case 140:
                        {
                            this.eventDispatcher.handleResult(what, obj);
                            break;
                        }
                    default:
                        break;
                }
                // Every event handled above is still offered to the registered filters. The first
                // filter that accepts it ends the loop, and the call returns true.
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    if (listeners.get(i) != null && ((MessageFilter) listeners.get(i)).accept(what, arg1, arg2, obj)) {
                        return true;
                    }
                }
                return false;
            }
            handled = true;
        }
        return handled;
    }

    public final Vector getLines() {
        return lineEntries;
    }

    /**
     * Unknown mailbox types keep the previous filter. Directory 6 lists every row not marked
     * is_deleted 2; the other directories list only undeleted rows. Summaries are excluded
     * everywhere.
     */
    public final void setMailbox(int mailbox) {
        mailboxType = mailbox;
        switch (mailboxType) {
            case 1:
                mailboxFilter = "dir_id=1 AND _id=record_id AND file_type!=2 AND is_deleted=0";
                break;
            case 3:
                mailboxFilter = "dir_id=3 AND _id=record_id AND file_type!=2 AND is_deleted=0";
                break;
            case 5:
                mailboxFilter = "dir_id=5 AND _id=record_id AND file_type!=2 AND is_deleted=0";
                break;
            case 6:
                mailboxFilter = "dir_id=6 AND _id=record_id AND file_type!=2 AND is_deleted!=2";
                break;
            default:
                break;
        }
    }

    /**
     * checkRead true limits the decrement to unread notes. The cached inbox entry is used in
     * preference to a provider read.
     */
    public final void decrementUnreadForVnote(int vnoteId, boolean checkRead) {
        if (sharedLinesEnabled) {
            PlaybackRequest entry = getVnoteCache(3).peekVnote(vnoteId);
            if (entry != null) {
                if (!checkRead || checkRead && !VnoteUtils.isRead(entry.getFlags())) {
                    decrementLineUnread(entry.getRecipientNumber());
                }
            } else {
                VnoteSnapshot snapshot = VnoteUtils.getInboxVnote(application, vnoteId);
                if (snapshot != null && (!checkRead || checkRead && !VnoteUtils.isRead(snapshot.getFlags()))) {
                    decrementLineUnread(snapshot.getRecipientMdns());
                }
            }
        }
    }

    /**
     * size is taken before the removal, so removing the only listener also stops call-state
     * listening.
     */
    public final void removePhoneListener(OnIndexSelectedListener listener) {
        if (listener != null && phoneStateListeners != null) {
            int size = phoneStateListeners.size();
            for (int i = 0; i < size; i++) {
                if (phoneStateListeners.get(i) == listener) {
                    phoneStateListeners.remove(i);
                    if (size == 1 && phoneListening) {
                        if (telephonyManager == null) {
                            telephonyManager = (TelephonyManager) application.getSystemService("phone");
                        }
                        if (telephonyManager != null) {
                            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                            phoneListening = false;
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    public final void removeUpgradeListener(ResultListener listener) {
        if (listener != null && statusListeners != null) {
            int size = statusListeners.size();
            for (int i = 0; i < size; i++) {
                if (statusListeners.get(i) == listener) {
                    statusListeners.remove(i);
                    return;
                }
            }
        }
    }

    public final void removeUpgradeStateListener(ActivityResultHandler callback) {
        if (callback != null && stateListeners != null) {
            int size = stateListeners.size();
            for (int i = 0; i < size; i++) {
                if (stateListeners.get(i) == callback) {
                    stateListeners.remove(i);
                    return;
                }
            }
        }
    }

    public final void removeUpgradeProgressListener(UpgradeResultListener listener) {
        if (listener != null && subscriptionListeners != null) {
            int size = subscriptionListeners.size();
            for (int i = 0; i < size; i++) {
                if (subscriptionListeners.get(i) == listener) {
                    subscriptionListeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Arms the batch-delete alarm. With an empty baseTime, the alarm is set to now plus 30 days
     * (mode 0), now plus 10 days (mode 1) or now (mode 2). With fromBaseTime and no configured
     * delay, it is set to baseTime plus 30 or 10 days, and mode 2 arms nothing. With a configured
     * delay in seconds, the delay is added to baseTime or to now; for example, "600" from now
     * gives now + 600000 ms. The time is saved as text under settings key 14343 before arming.
     */
    public final void startBatchTimer(String baseTime, boolean fromBaseTime) {
        boolean start = true;
        long time = 0L;
        if ("".equals(baseTime)) {
            if (deleteMessageMode == 0) {
                time = System.currentTimeMillis() + 2592000000L;
            } else if (deleteMessageMode == 1) {
                time = System.currentTimeMillis() + 864000000L;
            } else if (deleteMessageMode == 2) {
                time = System.currentTimeMillis();
            } else {
                DebugLog.info(6, " Do not Start Batch timer");
                start = false;
            }
        } else if (fromBaseTime && "".equals(batchDelay)) {
            if (deleteMessageMode == 0) {
                time = Long.parseLong(baseTime) + 2592000000L;
            } else if (deleteMessageMode == 1) {
                time = Long.parseLong(baseTime) + 864000000L;
            } else {
                DebugLog.info(6, " Do not Start Batch timer");
                start = false;
            }
        } else if (fromBaseTime) {
            time = Integer.parseInt(batchDelay) * 1000L + Long.parseLong(baseTime);
        } else {
            time = Integer.parseInt(batchDelay) * 1000L + System.currentTimeMillis();
        }
        if (start) {
            String timeText = Long.toString(time);
            settingsStore.store(14343, 0, timeText);
            DebugLog.info(6, "Save Batch timer val = " + time + "==>" + timeText);
            scheduleBatchAlarm(time);
        }
    }

    public final RecentRecipients getRecentList() {
        if (recentList == null) {
            recentList = new RecentRecipients(application);
            DebugLog.info(6, "Recent list created");
        }
        return recentList;
    }

    /**
     * Writes only when the mode changes, and stores it as a string, the form the constructor
     * reads.
     */
    public final void setDeleteMessageMode(int deleteMessageMode) {
        if (this.deleteMessageMode != deleteMessageMode) {
            this.deleteMessageMode = deleteMessageMode;
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(application).edit();
            editor.putString("preference_inbox_delete_message", Integer.toString(this.deleteMessageMode));
            editor.commit();
        }
    }

    /**
     * Off the main thread, the result is re-posted to lineStatusHandler. With no listeners
     * registered, a success is kept for the next addUpgradeProgressListener; any other result
     * clears it.
     */
    @Override
    public final void onResult(int result) {
        if (lineStatusHandler != null) {
            if (CM_App.mainThreadId != 0L && Thread.currentThread().getId() != CM_App.mainThreadId) {
                Message message = lineStatusHandler.obtainMessage();
                message.arg1 = result;
                lineStatusHandler.sendMessage(message);
            } else if (subscriptionListeners != null) {
                int size = subscriptionListeners.size();
                if (size == 0 && result == 0) {
                    pendingStatus = true;
                } else {
                    pendingStatus = false;
                    for (int i = 0; i < size; i++) {
                        if (subscriptionListeners.get(i) != null) {
                            ((UpgradeResultListener) subscriptionListeners.get(i)).onResult(result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same re-post pattern as onResult(int); the state is passed to every non-null listener.
     */
    @Override
    public final void onActivityResult2(int state) {
        if (gatewayStatusHandler != null) {
            if (CM_App.mainThreadId != 0L && Thread.currentThread().getId() != CM_App.mainThreadId) {
                Message message = gatewayStatusHandler.obtainMessage();
                message.arg1 = state;
                gatewayStatusHandler.sendMessage(message);
            } else if (stateListeners != null) {
                int size = stateListeners.size();
                for (int i = 0; i < size; i++) {
                    if (stateListeners.get(i) != null) {
                        ((ActivityResultHandler) stateListeners.get(i)).onActivityResult2(state);
                    }
                }
            }
        }
    }

    /**
     * Clears the static caches and drops the dialog manager. It stops the notification timer, so
     * held-back notes are never notified, and stops call-state listening. It then releases audio
     * routing and clears the social share manager.
     */
    public final void shutdown() {
        DebugLog.info(6, "VnoteApp destroyed");
        VnoteUtils.clearCaches();
        if (VnoteDialogManager.instance != null) {
            VnoteDialogManager.instance = null;
            removeListener((MessageFilter) null);
        }
        if (notificationTimer != null) {
            notificationTimer.cancel();
            notificationTimer = null;
        }
        if (telephonyManager != null && phoneListening) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneListening = false;
        }
        AudioRouter.getInstance().release();
        SocialShareManager.getInstance2().clear();
    }

    /**
     * Returns the same object that event 116 fills, not a copy.
     */
    public final ThrottleSettings getPlanInfo() {
        return pendingInfo;
    }

    public final int getMailboxType() {
        return mailboxType;
    }

    public final String getMailboxFilter() {
        return mailboxFilter;
    }

    /**
     * 3 means no failure; event 113 sets 1 or 2.
     */
    public final int getProvisionFailureType() {
        return provisionFailureType;
    }

    public final boolean isInboxFull() {
        return inboxFull;
    }

    public final void clearInboxFull() {
        inboxFull = false;
    }

    public final int getSortOrder() {
        return inboxSortOrder;
    }

    public final int getDeleteMode() {
        return deleteMessageMode;
    }

    public final boolean isDataConsentGiven() {
        return consentGiven;
    }
}
