/*
 * Keeps a service subscription in step across a remote server, persistent storage and an attached
 * UI callback. processEvent is a numeric state machine whose state is saved by setState. Its
 * inputs come from the public user-facing methods, from bus events routed through handleEvent, and
 * from parseResponse. parseResponse reads an XML reply file, stores plans, list entries,
 * subscription, privacy and connection data in ConfigStore and RecordStore, and then turns the
 * subscription status into an input. UI updates pass through dispatchUiEvent, which delivers them
 * at once or queues them on the bus for handleEvent to replay. initialize must run before start,
 * stop, handleEvent or parseResponse, because it sets the store, bus and client fields that those
 * methods use.
 */
package com.lanrerex.vtt;

import com.lanrerex.build.Config;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.core.StartupManager;
import com.lanrerex.core.StartupService;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.events.EventRecord;
import com.lanrerex.integration.IntRef;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.data.ActivityStateListener;
import com.lanrerex.integration.data.RecordStore;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.vnotes.Slot;
import com.lanrerex.vnotes.VnotesDbUtils;
import com.lanrerex.integration.database.Database;
import com.lanrerex.response.UiCallbackCommand;
import com.lanrerex.util.InputValidator;
import com.lanrerex.util.StringIntPair;
import com.lanrerex.util.StringUtil;
import com.dallenia.analytics.AnalyticsManager;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Singleton service. It receives bus events through handleEvent, is started and stopped by
 * StartupManager, and holds all of its working data in the mutable fields below, which the private
 * load and save methods mirror to and from ConfigStore keys and RecordStore tables.
 */
public final class VttService implements EventHandler, StartupService, ActivityStateListener {
    /**
     * Created lazily by getInstance and dropped by clearInstance; holds a bare instance until
     * initialize has been called on it.
     */
    protected static VttService instance = null;
    protected ConfigStore store;
    protected FileOps fileStore;
    /**
     * Set in initialize; start and stop each call advance on it once before returning.
     */
    StartupManager dispatcher;
    VttService selfRef;
    /**
     * Used only while uiAttached is true; attachUi sets both fields together and detachUi clears
     * both together, so dispatchUiEvent checks both before calling accept.
     */
    protected MessageFilter uiCallback;
    protected boolean uiAttached;
    protected EventManager eventBus;
    /**
     * Restored from store key 13825 in initialize.
     */
    int sessionCounter = 0;
    String lastPrompt = "";
    String lastNotice = "";
    protected Vector pendingEvents = null;
    protected Vector pendingCallbacks = null;
    /**
     * Created in initialize; every server request made by the state machine, the timer machine and
     * the public setters goes through this client.
     */
    protected VttRestClient serverClient = null;
    /**
     * Built with this service and attached to it at the end of initialize.
     */
    protected VttMdnFilter connector = null;
    /**
     * Set by start when state is 0, a UI is attached and a non-blank MDN is stored;
     * retryIfMdnPending then feeds input 1 to processEvent.
     */
    protected boolean needsMdnInput = false;
    /**
     * Persisted under key 13856 by setAdoptInEnabled and read back in initialize. When it is true,
     * the 3735560 event copies the stored connection info into pendingRequest so that the timer
     * machine uploads it.
     */
    protected boolean adoptInEnabled = false;
    protected String primaryUrl = null;
    protected String secondaryUrl = null;
    /**
     * Plan id in effect at the last sendPrivacyStatus run that got past its two gates. It starts
     * at -1, so the first run sends unless currentPlanId is also -1.
     */
    protected int lastPrivacyState = -1;
    protected int pollCount = 0;
    protected final int weekSeconds = 604800;
    /**
     * Gives access to the two record tables, 25088 for plans and 25089 for list entries, which the
     * load and save methods rebuild in full.
     */
    protected RecordStore recordStore = null;
    /**
     * Current plan list, loaded from table 25088 or replaced by a parsed response, and sent to the
     * UI as event 127.
     */
    protected Vector planList = null;
    /**
     * Current list entries from table 25089 or from a parsed response, sent to the UI as event
     * 142.
     */
    protected Vector vmsEntries = null;
    /**
     * Plan code last loaded by loadCurrentPlan, set by setCurrentPlanId, or set from a parsed
     * plan. sendPrivacyStatus compares it with lastPrivacyState and notifyPrivacyUpdate sends it.
     */
    protected int currentPlanId = 0;
    /**
     * Last known trailing MDN. The 3735562 event compares it with the stored MDN to detect a
     * change.
     */
    protected String targetMdn = null;
    /**
     * Name set by setGreetingFile and later removed by deleteGreetingFile.
     */
    protected String greetingFile = null;
    /**
     * True while the retry timer 3735566, armed after a response code of "99", is pending. While
     * it is set, parseResponse drops any parsed subscription and the 3735561 event posts nothing
     * to the UI.
     */
    protected boolean retryPending = false;
    /**
     * Toggled by handleCommand with '8' and read through isDebugEnabled.
     */
    protected boolean debugEnabled = false;
    public Database dbHandle = null;
    long creationTime = 0;
    /**
     * True while the timer 3735568, armed after a privacy response code of "97", is pending;
     * cleared when that timer fires.
     */
    protected boolean pendingOptOut = false;
    /**
     * State of onTimerEvent. 0 lets a pending preference upload go out at once. 1 means an upload
     * was just sent and timer 3735565 is running, so new requests wait for that timer to expire.
     */
    protected int timerState = 0;
    /**
     * Connection info waiting to be uploaded by onTimerEvent; reset to null right after
     * requestSetPreferences. While it is non-null, parseResponse keeps the stored connection
     * values instead of the server's.
     */
    protected VttMailbox pendingRequest = null;
    /**
     * This field and those through privacyResponse are cleared at the start of parseResponse and
     * read after the XML handler has run, so values from an earlier response are not acted on
     * again.
     */
    protected Vector incomingPlans = null;
    protected VttPlan activePlan = null;
    protected Vector incomingVms = null;
    protected Vector pendingList = null;
    protected int nextIndex = 0;
    protected AltPaymentFlow subscription = null;
    protected VttMailbox connectionInfo = null;
    protected VttPlan selectedPlan = null;
    protected VttStatusResponse privacyResponse = null;
    /**
     * Built from tagTable by the constructor, mapping each tag name to its integer code.
     */
    protected Hashtable tagIndex = null;
    protected final int eventCodeMinus1 = -1;
    protected final int eventCode0 = 0;
    protected final int eventCode1 = 1;
    protected final int eventCode2 = 2;
    protected final int eventCode3 = 3;
    protected final int eventCode4 = 4;
    protected final int eventCode5 = 5;
    protected final int eventCode6 = 6;
    protected final int eventCode7 = 7;
    protected final int eventCode8 = 8;
    protected final int eventCode9 = 9;
    protected final int eventCode10 = 10;
    protected final int eventCode11 = 11;
    protected final int eventCode12 = 12;
    protected final int eventCode13 = 13;
    protected final int eventCode14 = 14;
    protected final int eventCode15 = 15;
    protected final int eventCode16 = 16;
    protected final int eventCode17 = 17;
    protected final int eventCode18 = 18;
    protected final int eventCode19 = 19;
    protected final int eventCode20 = 20;
    protected final int eventCode21 = 21;
    protected final int eventCode22 = 22;
    protected final int eventCode23 = 23;
    protected final int eventCode24 = 24;
    protected final int eventCode25 = 25;
    protected final int eventCode26 = 26;
    protected final int eventCode27 = 27;
    protected final int eventCode28 = 28;
    protected final int eventCode29 = 29;
    protected final int eventCode30 = 30;
    protected final int eventCode31 = 31;
    protected final int eventCode32 = 32;
    protected final int eventCode33 = 33;
    protected final int eventCode34 = 34;
    protected final int eventCode35 = 35;
    protected final int eventCode36 = 36;
    protected final int eventCode37 = 37;
    protected final int eventCode38 = 38;
    protected final int eventCode39 = 39;
    protected final int eventCode40 = 40;
    protected final int eventCode41 = 41;
    protected final int eventCode42 = 42;
    protected final int eventCode43 = 43;
    /**
     * Pairs of XML element name and code loaded into tagIndex. "PlanName" and "ErrorCode" appear
     * twice with the same code. "Code" appears with 24 and then with 34, and because buildTagTable
     * puts entries in array order, the later pair wins and "Code" maps to 34.
     */
    protected final StringIntPair[] tagTable = {new StringIntPair("Plans", 0), new StringIntPair("Plan", 1), new StringIntPair("PlanName", 2), new StringIntPair("PlanCode", 3), new StringIntPair("PlanName", 2), new StringIntPair("TranscriptionMode", 4), new StringIntPair("Duration", 5), new StringIntPair("Price", 6), new StringIntPair("PlanType", 7), new StringIntPair("Description", 8), new StringIntPair("SubscriptionDetails", 9), new StringIntPair("Subscription", 10), new StringIntPair("Expiration", 11), new StringIntPair("Status", 12), new StringIntPair("Preferences", 13), new StringIntPair("ArchiveMode", 14), new StringIntPair("ArchiveEmail", 15), new StringIntPair("FromName", 16), new StringIntPair("VmsList", 17), new StringIntPair("Vms", 18), new StringIntPair("Name", 19), new StringIntPair("Forward", 20), new StringIntPair("Reset", 21), new StringIntPair("Response", 22), new StringIntPair("Message", 23), new StringIntPair("Code", 24), new StringIntPair("ErrorCode", 27), new StringIntPair("Error", 25), new StringIntPair("ResponseCode", 26), new StringIntPair("ErrorCode", 27), new StringIntPair("RetryTime", 28), new StringIntPair("SupportedLanguages", 29), new StringIntPair("Language", 30), new StringIntPair("Lang", 31), new StringIntPair("Description-es", 32), new StringIntPair("PlanName-es", 33), new StringIntPair("Code", 34), new StringIntPair("Label", 35), new StringIntPair("Label-es", 36), new StringIntPair("CurrentPlan", 37), new StringIntPair("adoptin", 38), new StringIntPair("ad_user_permission", 39), new StringIntPair("open_url", 40), new StringIntPair("display_ad", 41), new StringIntPair("not_supported", 42), new StringIntPair("OpenUrl", 43)};
    /**
     * State of processEvent, saved by setState under key 13824 and restored in initialize. The log
     * labels name 0 NEVER, 1 PRE_ACTIVATION, 2 ACTIVATION, 3 ACTIVE, 5 DE_ACTIVATION, 7 INACTIVE,
     * 9 PENDING_ACTIVATE, 10 PENDING_DE_ACTIVATE, 11 to 13 the pre-activation fetch steps, 14
     * DELAYED_OPT_IN and 15 DELAYED_OPT_OUT.
     */
    int state = 0;

    /**
     * Builds only the tag index. The store, bus and client fields stay null until initialize runs.
     */
    public VttService() {
        buildTagTable();
    }

    /**
     * True for states 1, 11, 12 and 13. Those cases fall through into default, which returns the
     * flag, so state 12 gives true and state 3 gives false.
     */
    private boolean isPreActivation() {
        boolean bool = false;
        switch (this.state) {
            case 1:
            case 11:
            case 12:
            case 13:
                bool = true;
            default:
                return bool;
        }
    }

    /**
     * Saves state 0 and queues event 3735554 with first int argument 1. handleEvent passes that
     * argument to processEvent, so the machine goes from 0 to 1 and calls
     * requestSubscriptionStatus again, restarting the whole flow.
     */
    private void resetOnFailure() {
        setState(0);
        this.eventBus.queueEvent(3735554, null, 1, 0);
    }

    /**
     * These senders all deliver immediately through dispatchUiEvent with codes 129, 127, 142 and
     * 146, passing the current field as the payload. Nothing is delivered while no UI is attached.
     */
    private void sendConnectionInfo() {
        dispatchUiEvent(129, 0, 0, this.connectionInfo, true);
    }

    private void sendPlanList() {
        dispatchUiEvent(127, 0, 0, this.planList, true);
    }

    private void sendVmsList() {
        dispatchUiEvent(142, 0, 0, this.vmsEntries, true);
    }

    private void sendPrivacyOptIn() {
        Logger.logDebug(49, "send privacy opt in event to UI");
        dispatchUiEvent(146, 0, 0, this.privacyResponse, true);
    }

    /**
     * Does the same two steps as resetOnFailure; called by handleCommand with '0' and by reset.
     */
    private void resetState() {
        setState(0);
        this.eventBus.queueEvent(3735554, null, 1, 0);
    }

    /**
     * Builds a fresh Hashtable each time. Duplicate names overwrite earlier entries, so the last
     * pair in tagTable decides each code.
     */
    private void buildTagTable() {
        this.tagIndex = new Hashtable();
        for (int i = 0; i < this.tagTable.length; i++) {
            this.tagIndex.put(this.tagTable[i].text, new Integer(this.tagTable[i].count));
        }
    }

    /**
     * Creates the subscription and its two plan objects on first use, then always refreshes status
     * and expiry from the store, with -1 when a key is missing. It reuses existing objects, so
     * anyone holding this.subscription sees the new values. Through loadCurrentPlan it also resets
     * currentPlanId to the stored plan code.
     */
    private void loadSubscription() {
        if (this.subscription == null) {
            this.subscription = new AltPaymentFlow();
            this.subscription.currentPlan = null;
            this.subscription.newPlan = null;
        }
        this.subscription.statusCode = this.store.readInt(13921, 0, -1);
        this.subscription.timestamp = this.store.readInt(13922, 0, -1);
        if (this.subscription.currentPlan == null) {
            this.subscription.currentPlan = new VttPlan();
        }
        if (this.subscription.newPlan == null) {
            this.subscription.newPlan = new VttPlan();
        }
        loadCurrentPlan(this.subscription.currentPlan);
        loadActivePlan(this.subscription.newPlan);
    }

    /**
     * Rebuilds the connection info from the stored primary URL, secondary URL, type code (default
     * 0) and host, reusing the existing object when there is one.
     */
    private void loadConnectionInfo() {
        if (this.connectionInfo == null) {
            this.connectionInfo = new VttMailbox();
        }
        this.connectionInfo.value = getPrimaryUrl();
        this.connectionInfo.label = getSecondaryUrl();
        this.connectionInfo.typeCode = this.store.readInt(13888, 0, 0);
        this.connectionInfo.notes = getConnectionHost();
    }

    /**
     * active is changed only when the stored int is exactly 0 or 1. Any other value leaves the
     * previous flag, which is false on a freshly made object.
     */
    private void loadPrivacyResponse() {
        if (this.privacyResponse == null) {
            this.privacyResponse = new VttStatusResponse();
        }
        this.privacyResponse.message = this.store.readString(14355, 0, "");
        this.privacyResponse.url = this.store.readString(14356, 0, "");
        this.privacyResponse.note = this.store.readString(14357, 0, "");
        int privacyResponseActiveInfo = this.store.readInt(14338, 0, 0);
        if (privacyResponseActiveInfo == 1) {
            this.privacyResponse.active = true;
        } else if (privacyResponseActiveInfo == 0) {
            this.privacyResponse.active = false;
        }
    }

    /**
     * With an empty table the list becomes empty and the store is not touched. Otherwise one codec
     * per row is allocated, the array is passed to recordStore.write for table 25088 to be filled,
     * and each codec's details are copied into a new VttPlan in row order.
     */
    private void loadPlansFromDb() {
        int size = this.recordStore.count(25088);
        if (size == 0) {
            this.planList = new Vector();
            return;
        }
        VttDetailsCodec[] encoders = new VttDetailsCodec[size];
        for (int i = 0; i < size; i++) {
            encoders[i] = new VttDetailsCodec(this);
        }
        this.recordStore.write(25088, encoders);
        this.planList = new Vector();
        for (int i2 = 0; i2 < size; i2++) {
            VttPlan temp = new VttPlan();
            VttDetailsCodec e = encoders[i2];
            temp.planName = e.details.planName;
            temp.planCode = e.details.planCode;
            temp.planType = e.details.planType;
            temp.transcriptionMode = e.details.transcriptionMode;
            temp.duration = e.details.duration;
            temp.price = e.details.price;
            temp.description = e.details.description;
            temp.descriptionEs = e.details.descriptionEs;
            temp.planNameEs = e.details.planNameEs;
            this.planList.addElement(temp);
        }
    }

    /**
     * Clears table 25088 first, so an empty or null planList leaves the table empty. One shared
     * codec is refilled for each row and written at index i.
     */
    private void savePlansToDb() {
        this.recordStore.clear(25088);
        if (this.planList != null && this.planList.size() != 0) {
            int size = this.planList.size();
            VttDetailsCodec coder = new VttDetailsCodec(this);
            for (int i = 0; i < size; i++) {
                IntRef index = new IntRef(i);
                VttPlan element = (VttPlan) this.planList.elementAt(i);
                element.logPlan("write_plan_list_from_db::Eligible Plan (" + i + ")");
                coder.details.planName = element.planName;
                coder.details.planCode = element.planCode;
                coder.details.planType = element.planType;
                coder.details.transcriptionMode = element.transcriptionMode;
                coder.details.duration = element.duration;
                coder.details.price = element.price;
                coder.details.description = element.description;
                coder.details.descriptionEs = element.descriptionEs;
                coder.details.planNameEs = element.planNameEs;
                // On the first failed write, an assertion is raised and the method stops, so only
                // the rows before the failure stay in the table.
                if (!this.recordStore.writeAt(25088, index, coder)) {
                    Logger.assertTrue(false);
                    return;
                }
            }
        }
    }

    /**
     * Same pattern as loadPlansFromDb, applied to table 25089: each filled codec's label, value
     * and detail become one VttNotice in row order.
     */
    private void loadVmsFromDb() {
        int size = this.recordStore.count(25089);
        if (size == 0) {
            this.vmsEntries = new Vector();
            return;
        }
        VttInfoCodec[] encoders = new VttInfoCodec[size];
        for (int i = 0; i < size; i++) {
            encoders[i] = new VttInfoCodec(this);
        }
        this.recordStore.write(25089, encoders);
        this.vmsEntries = new Vector();
        for (int i2 = 0; i2 < size; i2++) {
            VttNotice temp = new VttNotice();
            VttInfoCodec e = encoders[i2];
            temp.label = e.info.label;
            temp.value = e.info.value;
            temp.detail = e.info.detail;
            this.vmsEntries.addElement(temp);
        }
    }

    /**
     * 2^32 - 1, the largest unsigned 32-bit value, held in a long because it does not fit in an
     * int.
     */
    public static long getMaxUint32() {
        return 4294967295L;
    }

    /**
     * Nothing happens when no UI is attached. With immediate set, a metric is submitted and accept
     * is called on the caller's thread. Otherwise the arguments are packed into a Slot and queued
     * as 3735564, and handleEvent later calls back here with immediate true, checking again
     * whether a UI is still attached.
     */
    private void dispatchUiEvent(int handle, long id, long status, Object data, boolean immediate) {
        if (this.uiCallback != null && this.uiAttached) {
            if (immediate) {
                MetricRecord.submit(new UiCallbackCommand(handle, id, status));
                Logger.logDebug(49, "CM+VTS ui cb!( " + handle + ", " + id + ", " + status + " )");
                this.uiCallback.accept(handle, id, status, data);
                return;
            }
            Slot bundle = new Slot();
            bundle.index = handle;
            bundle.start = id;
            bundle.end = status;
            bundle.payload = data;
            this.eventBus.queueEvent(3735564, bundle, 0, 0);
        }
    }

    /**
     * Fills the plan from the keys that parseResponse writes for the selected plan. Missing ints
     * become -1 and missing strings become "". currentPlanId follows the loaded code.
     */
    private void loadCurrentPlan(VttPlan currentPlan) {
        currentPlan.planCode = this.store.readInt(13936, 0, -1);
        currentPlan.planType = this.store.readInt(13937, 0, -1);
        currentPlan.duration = this.store.readString(14340, 0, "");
        currentPlan.planName = this.store.readString(14337, 0, "");
        currentPlan.price = this.store.readString(14338, 0, "");
        currentPlan.transcriptionMode = this.store.readString(14339, 0, "");
        currentPlan.description = this.store.readString(14341, 0, "");
        currentPlan.descriptionEs = this.store.readString(14346, 0, "");
        currentPlan.planNameEs = this.store.readString(14347, 0, "");
        this.currentPlanId = currentPlan.planCode;
    }

    /**
     * Decides from state and status code whether the UI gets the subscription. In state 0 it never
     * does. In states 1 and 11 to 13 it does unless the status is 0 or 2. In states 2, 3 and 9 it
     * does unless the status is 2. In states 5, 7 and 10 it does only for a nonzero status,
     * followed by sendPrivacyStatus(false). In every other state it always does. For example,
     * state 7 with status 6 posts and then checks privacy.
     */
    private void handleSubscriptionEvent(AltPaymentFlow status) {
        switch (this.state) {
            case 0:
                return;
            case 1:
            case 11:
            case 12:
            case 13:
                if (status.statusCode != 2) {
                    if (status.statusCode != 0) {
                        postSubscriptionEvent(status);
                        return;
                    }
                    return;
                }
                return;
            case 2:
            case 3:
            case 9:
                if (status.statusCode != 2) {
                    postSubscriptionEvent(status);
                    return;
                }
                return;
            case 4:
            case 6:
            case 8:
            default:
                postSubscriptionEvent(status);
                return;
            case 5:
            case 7:
            case 10:
                if (status.statusCode != 0) {
                    postSubscriptionEvent(status);
                    sendPrivacyStatus(false);
                    return;
                }
                return;
        }
    }

    /**
     * True only when the response exists and its responseCode equals "97" ignoring case.
     * parseResponse uses this to choose the privacy retry branch.
     */
    private static boolean isPrivacyAccepted(VttStatusResponse resp) {
        return (resp == null || resp.responseCode == null || resp.responseCode.compareToIgnoreCase("97") != 0) ? false : true;
    }

    /**
     * Input 0 or 3 means a request may be ready, and 1 means timer 3735565 expired. In state 0, a
     * pending request is sent at once if isSubscriptionActive, then the machine moves to 1 and
     * starts a 60-unit timer. In state 1, pokes are ignored. On expiry, a request that is still
     * pending and allowed is sent and the timer restarted; otherwise the machine returns to 0.
     */
    private void onTimerEvent(int input) {
        switch (this.timerState) {
            case 0:
                switch (input) {
                    case 0:
                    case 3:
                        if (this.pendingRequest != null && isSubscriptionActive()) {
                            this.serverClient.requestSetPreferences();
                            this.pendingRequest = null;
                            this.timerState = 1;
                            EventManager eventManager = this.eventBus;
                            // Removing earlier timers with this id before scheduling keeps a
                            // single 3735565 timer alive.
                            EventManager.removeTimers(3735565, this);
                            this.eventBus.scheduleTimer(3735565, 60, null);
                            return;
                        }
                        return;
                    case 1:
                        // An expiry in state 0 is not expected, because the timer is only started
                        // on the way into state 1, so it is flagged with a failed assertion.
                        Logger.assertTrue(false);
                        return;
                    case 2:
                    default:
                        Logger.logError(49, "input not processed in SEND_IMMEDIATE state " + input, new Object[0]);
                        return;
                }
            case 1:
                switch (input) {
                    case 0:
                    case 3:
                        return;
                    case 1:
                        if (this.pendingRequest != null) {
                            if (isSubscriptionActive()) {
                                this.serverClient.requestSetPreferences();
                                this.pendingRequest = null;
                                EventManager eventManager2 = this.eventBus;
                                EventManager.removeTimers(3735565, this);
                                this.eventBus.scheduleTimer(3735565, 60, null);
                                return;
                            }
                            // The request stays pending while the subscription is inactive; going
                            // back to 0 lets the next 0 or 3 input send it.
                            this.timerState = 0;
                            return;
                        }
                        this.timerState = 0;
                        return;
                    case 2:
                    default:
                        Logger.logError(49, "input not processed in WAIT_TIMER state " + input, new Object[0]);
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Reads only code, type, planName and planNameEs, from the keys that parseResponse writes for
     * status 8.
     */
    private void loadActivePlan(VttPlan newPlan) {
        newPlan.planCode = this.store.readInt(13938, 0, -1);
        newPlan.planType = this.store.readInt(13939, 0, -1);
        newPlan.planName = this.store.readString(14351, 0, "");
        newPlan.planNameEs = this.store.readString(14352, 0, "");
    }

    private void postSubscriptionEvent(AltPaymentFlow status) {
        dispatchUiEvent(128, 0, 0, status, true);
    }

    /**
     * Creates the singleton on first call. The returned object still needs initialize before
     * anything that uses the store, bus or client.
     */
    public static VttService getInstance() {
        if (instance == null) {
            Logger.logDebug(49, "Creating CM_VttService instance");
            instance = new VttService();
        }
        return instance;
    }

    /**
     * For each state, the listed inputs change state, saved through setState, and often trigger
     * one client request; any other input is logged and ignored. Input 1 generally repeats the
     * request that fits the current state. Input 25 resets through resetOnFailure in every state
     * except 0, where it starts the flow just as 1 does.
     */
    private void processEvent(int inputVal) {
        int curState = this.state;
        Logger.logDebug(49, "State: " + curState + " input: " + inputVal);
        switch (curState) {
            // Only input 1 or 25 leaves NEVER: state 1 is saved and a status request goes out.
            case 0:
                Logger.logDebug(49, "State: Never");
                switch (inputVal) {
                    case 1:
                    case 25:
                        setState(1);
                        this.serverClient.requestSubscriptionStatus();
                        break;
                    case 13:
                        Logger.logError(49, "error NEVER state " + inputVal, new Object[0]);
                        break;
                    default:
                        Logger.logError(49, "event not processed in NEVER state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Inputs 26 to 29 come from the end of parseResponse and say which data arrived. 26
            // means nothing arrived, so plans are fetched (state 11). 28 means only connection
            // info arrived, so plans are fetched (state 12). 27 means only plans arrived, so
            // preferences are fetched (state 13). 29 means both arrived, and applyServerUpdate
            // settles the final state.
            case 1:
                Logger.logDebug(49, "State: PRE_ACTIVATION");
                switch (inputVal) {
                    case 1:
                        this.serverClient.requestSubscriptionStatus();
                        break;
                    case 13:
                        Logger.logError(49, "error PRE_ACTIVATION state " + inputVal, new Object[0]);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 26:
                        setState(11);
                        this.serverClient.requestPlans();
                        break;
                    case 27:
                        setState(13);
                        this.serverClient.requestPreferences();
                        break;
                    case 28:
                        setState(12);
                        this.serverClient.requestPlans();
                        break;
                    case 29:
                        applyServerUpdate();
                        break;
                    default:
                        Logger.logError(49, "event not processed in PRE_ACTIVATION state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Inputs 1 and 30, the latter from the retry timer, resend the subscribe request.
            // Status-derived inputs 18, 19, 20, 22 and 23 move to 3, 7, 9, 14 and 15.
            case 2:
                Logger.logDebug(49, "State: ACTIVATION");
                switch (inputVal) {
                    case 1:
                        this.serverClient.requestSubscribe();
                        break;
                    case 18:
                        setState(3);
                        break;
                    case 19:
                        setState(7);
                        break;
                    case 20:
                        setState(9);
                        break;
                    case 22:
                        setState(14);
                        break;
                    case 23:
                        setState(15);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 30:
                        this.serverClient.requestSubscribe();
                        break;
                    default:
                        Logger.logError(49, "event not processed in ACTIVATION state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Input 4 starts an unsubscribe (state 5) and input 12 a subscribe (state 2). Inputs 1
            // and 18 are accepted without change.
            case 3:
                Logger.logDebug(49, "State: ACTIVE");
                switch (inputVal) {
                    case 1:
                    case 18:
                        break;
                    case 4:
                        setState(5);
                        this.serverClient.requestUnsubscribe();
                        break;
                    case 12:
                        setState(2);
                        this.serverClient.requestSubscribe();
                        break;
                    case 19:
                        setState(7);
                        break;
                    case 22:
                        setState(14);
                        break;
                    case 23:
                        setState(15);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    default:
                        Logger.logError(49, "event not processed in ACTIVE state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // States 4, 6 and 8 have no transitions, so every input there, and in any unknown
            // state, is only logged.
            case 4:
            case 6:
            case 8:
            default:
                Logger.logError(49, "incorrect event/state " + inputVal + "/" + this.state, new Object[0]);
                break;
            // Inputs 1 and 30 resend the unsubscribe request. Input 31, from the privacy retry
            // timer, forces sendPrivacyStatus even when the plan has not changed.
            case 5:
                Logger.logDebug(49, "State: DE_ACTIVATION");
                switch (inputVal) {
                    case 1:
                        this.serverClient.requestUnsubscribe();
                        break;
                    case 12:
                        setState(2);
                        this.serverClient.requestSubscribe();
                        break;
                    case 18:
                        setState(3);
                        break;
                    case 19:
                        setState(7);
                        break;
                    case 21:
                        setState(10);
                        break;
                    case 22:
                        setState(14);
                        break;
                    case 23:
                        setState(15);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 30:
                        this.serverClient.requestUnsubscribe();
                        break;
                    case 31:
                        sendPrivacyStatus(true);
                        break;
                    default:
                        Logger.logError(49, "event not processed in DE_ACTIVATION state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Input 12 starts a subscribe. Input 31 forces a privacy status send, and 1 and 19 are
            // accepted without change.
            case 7:
                Logger.logDebug(49, "State: INACTIVE");
                switch (inputVal) {
                    case 1:
                    case 19:
                        break;
                    case 12:
                        setState(2);
                        this.serverClient.requestSubscribe();
                        break;
                    case 18:
                        setState(3);
                        break;
                    case 22:
                        setState(14);
                        break;
                    case 23:
                        setState(15);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 31:
                        sendPrivacyStatus(true);
                        break;
                    default:
                        Logger.logError(49, "event not processed in INACTIVE state " + inputVal, new Object[0]);
                        break;
                }
                break;
            case 9:
                Logger.logDebug(49, "State: PENDING_ACTIVATE");
                switch (inputVal) {
                    case 1:
                        break;
                    case 18:
                        setState(3);
                        break;
                    case 19:
                        setState(7);
                        break;
                    case 22:
                        setState(14);
                        break;
                    case 23:
                        setState(15);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    default:
                        Logger.logError(49, "event not processed in PENDING_ACTIVATE state " + inputVal, new Object[0]);
                        break;
                }
                break;
            case 10:
                Logger.logDebug(49, "State: PENDING_DE_ACTIVATE");
                switch (inputVal) {
                    case 1:
                        break;
                    case 12:
                        setState(2);
                        this.serverClient.requestSubscribe();
                        break;
                    case 18:
                        setState(3);
                        break;
                    case 19:
                        setState(7);
                        break;
                    case 22:
                        setState(14);
                        break;
                    case 23:
                        setState(15);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 31:
                        sendPrivacyStatus(true);
                        break;
                    default:
                        Logger.logError(49, "event not processed in PENDING_DE_ACTIVATE state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Entered after plans were requested. A plans-only reply arrives as 27 and moves on to
            // fetch preferences (13). A reply with both parts arrives as 29 and finishes through
            // applyServerUpdate.
            case 11:
                Logger.logDebug(49, "State: PRE_ACTIVATION_GET_PLANS_AND_PREFS");
                switch (inputVal) {
                    case 1:
                        this.serverClient.requestPlans();
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 27:
                        setState(13);
                        this.serverClient.requestPreferences();
                        break;
                    case 29:
                        applyServerUpdate();
                        break;
                    default:
                        Logger.logError(49, "event not processed in PRE_ACTIVATION_GET_PLANS_AND_PREFS state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Entered with connection info already stored. The plans reply arrives as 27, or as 29
            // if it carries both parts, and either finishes through applyServerUpdate.
            case 12:
                Logger.logDebug(49, "State: PRE_ACTIVATION_GET_PLANS");
                switch (inputVal) {
                    case 1:
                        this.serverClient.requestPlans();
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 27:
                    case 29:
                        applyServerUpdate();
                        break;
                    default:
                        Logger.logError(49, "event not processed in PRE_ACTIVATION_GET_PLANS state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Entered with plans already stored. The preferences reply arrives as 28, or as 29,
            // and either finishes through applyServerUpdate.
            case 13:
                Logger.logDebug(49, "State: PRE_ACTIVATION_GET_PPREFS");
                switch (inputVal) {
                    case 1:
                        this.serverClient.requestPreferences();
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    case 28:
                    case 29:
                        applyServerUpdate();
                        break;
                    default:
                        Logger.logError(49, "event not processed in PRE_ACTIVATION_GET_PPREFS state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Input 4 starts an unsubscribe. Status inputs 18, 19 and 20 move to 3, 7 and 9.
            case 14:
                Logger.logDebug(49, "State: DELAYED_OPT_IN");
                switch (inputVal) {
                    case 1:
                        break;
                    case 4:
                        setState(5);
                        this.serverClient.requestUnsubscribe();
                        break;
                    case 18:
                        setState(3);
                        break;
                    case 19:
                        setState(7);
                        break;
                    case 20:
                        setState(9);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    default:
                        Logger.logError(49, "event not processed in DELAYED_OPT_IN state " + inputVal, new Object[0]);
                        break;
                }
                break;
            // Input 12 starts a subscribe. Status inputs 18, 19 and 21 move to 3, 7 and 10.
            case 15:
                Logger.logDebug(49, "State: DELAYED_OPT_OUT");
                switch (inputVal) {
                    case 1:
                        break;
                    case 12:
                        setState(2);
                        this.serverClient.requestSubscribe();
                        break;
                    case 18:
                        setState(3);
                        break;
                    case 19:
                        setState(7);
                        break;
                    case 21:
                        setState(10);
                        break;
                    case 25:
                        resetOnFailure();
                        break;
                    default:
                        Logger.logError(49, "event not processed in DELAYED_OPT_OUT state " + inputVal, new Object[0]);
                        break;
                }
                break;
        }
        Logger.logDebug(49, "New State: " + this.state);
    }

    /**
     * Only writes a debug log line.
     */
    public static void logPeriodicSurvey(String surveyKey) {
        Logger.logDebug(49, "periodic survey " + surveyKey);
    }

    /**
     * Does nothing when analytics reports ads disabled, or when store key 14338 is not 1 (missing
     * counts as 1). Otherwise it sends when forced or when currentPlanId differs from
     * lastPrivacyState. The option is "upgrade" only if flag 14340 is 1, and that flag is reset so
     * the upgrade goes out once. For example, with plan 5 and lastPrivacyState 5, an unforced call
     * sends nothing.
     */
    private void sendPrivacyStatus(boolean force) {
        if (!AnalyticsManager.isAdsDisabled()) {
            int adsEnabled = this.store.readInt(14338, 0, 1);
            if (adsEnabled != 1) {
                return;
            }
            if (force || this.lastPrivacyState != this.currentPlanId) {
                Logger.logDebug(49, "send privacy status " + this.currentPlanId);
                String state = "inactive";
                if (ConfigStore.getInstance().readInt(14340, 0, 0) == 1) {
                    ConfigStore.getInstance().writeInt(14340, 0);
                    state = "upgrade";
                    Logger.logInfo(49, "trigger adopt-in check with upgrade");
                }
                notifyPrivacyUpdate(state, "voicemail://inbox");
                ConfigStore.getInstance().writeInt(14339, 0);
            }
            // Recorded even when nothing was sent, so the next unforced call sends only after the
            // plan id changes.
            this.lastPrivacyState = this.currentPlanId;
        }
    }

    /**
     * True only when the subscription exists and its responseCode equals "99" ignoring case; this
     * selects the rate-limit retry branch of parseResponse.
     */
    private static boolean hasResponseCode99(AltPaymentFlow status) {
        return (status == null || status.responseCode == null || status.responseCode.compareToIgnoreCase("99") != 0) ? false : true;
    }

    /**
     * Every transition is persisted, so initialize resumes from the last saved state.
     */
    private void setState(int s) {
        this.state = s;
        this.store.writeInt(13824, this.state);
    }

    /**
     * The next getInstance builds a new object that needs initialize again.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * The primary URL, secondary URL and host setters use keys 14083, 14084 and 14345, the same
     * keys that getPrimaryUrl, getSecondaryUrl and getConnectionHost read.
     */
    private void savePrimaryUrl(String url) {
        this.store.storeString(14083, 0, url);
    }

    private void saveConnectionHost(String host) {
        this.store.storeString(14345, 0, host);
    }

    private void saveSecondaryUrl(String url) {
        this.store.storeString(14084, 0, url);
    }

    private String getConnectionHost() {
        return this.store.readString(14345, 0, "");
    }

    /**
     * Uses the MDN stored under key 0, as written by submitMdn, and keeps at most its last 10
     * characters. A 12-character value loses its first 2; shorter values and "" are returned
     * unchanged.
     */
    private String getTrailingMdn() {
        String str = this.store.readString(0, 0, "");
        if (str.length() > 10) {
            return str.substring(str.length() - 10);
        }
        return str;
    }

    /**
     * Loads the subscription from the store if parseResponse or another step left it null. Status
     * codes 0, 1, 8 and 9 count as active; all others, including -1 for missing, do not.
     */
    private boolean isSubscriptionActive() {
        boolean retCode = false;
        if (this.subscription == null) {
            loadSubscription();
        }
        if (this.subscription.statusCode == 1 || this.subscription.statusCode == 8 || this.subscription.statusCode == 9 || this.subscription.statusCode == 0) {
            retCode = true;
        }
        return retCode;
    }

    /**
     * Used when pre-activation ends. It reloads everything from the store, pushes plans and list
     * entries, and pokes the timer machine. It then sets the state directly from the stored
     * status: 0 to 9, 1 to 3, 2 to 10, 3/6/7 to 7, 8 to 14, 9 to 15, and 5 is passed on as input
     * 24. Finally it lets handleSubscriptionEvent decide whether the UI hears about it. For
     * example, status 1 yields ACTIVE and a post.
     */
    private void applyServerUpdate() {
        loadPlansFromDb();
        loadSubscription();
        loadVmsFromDb();
        loadConnectionInfo();
        loadPrivacyResponse();
        sendPlanList();
        sendVmsList();
        onTimerEvent(3);
        switch (this.subscription.statusCode) {
            case -1:
            case 4:
                break;
            case 0:
                setState(9);
                break;
            case 1:
                setState(3);
                break;
            case 2:
                setState(10);
                break;
            case 3:
            case 6:
            case 7:
                setState(7);
                sendPrivacyStatus(false);
                break;
            case 5:
                processEvent(24);
                break;
            case 8:
                setState(14);
                break;
            case 9:
                setState(15);
                break;
            default:
                Logger.logError(49, "Invalid subscription status %", new Object[]{Integer.valueOf(this.subscription.statusCode)});
                break;
        }
        handleSubscriptionEvent(this.subscription);
    }

    /**
     * Returns 26 when a callback is already attached, and keeps that callback. Returns 1 for null
     * and 0 on success.
     */
    public final int attachUi(MessageFilter cb) {
        if (this.uiAttached) {
            return 26;
        }
        if (cb == null) {
            return 1;
        }
        this.uiCallback = cb;
        this.uiAttached = true;
        return 0;
    }

    /**
     * Persists the plan code under key 13936, read by loadCurrentPlan, then sends input 12. In
     * states 3, 5, 7, 10 and 15 that moves to 2 and requests a subscribe.
     */
    public final void setCurrentPlanId(int planId) {
        this.currentPlanId = planId;
        this.store.writeInt(13936, this.currentPlanId);
        processEvent(12);
    }

    /**
     * Always queued rather than immediate, so the callback runs later from the bus. eStatus
     * travels as the id argument and the status argument is 0.
     */
    public final void postUiEvent(int eventId, long eStatus) {
        dispatchUiEvent(eventId, eStatus, 0, null, false);
    }

    /**
     * Entry point for bus events. Ids 3735554 to 3735568 are raised by this class through
     * queueEvent and scheduleTimer, and 60 comes from elsewhere. Each case finishes its own work
     * and returns; unknown ids are ignored.
     */
    @Override
    public final void handleEvent(int inputId, Object attachment, int arg1, int arg2) {
        boolean planRemoved = true;
        switch (inputId) {
            // Only arg1 2 matters: it schedules the MDN check 3735562 after 20 units.
            case 60:
                if (arg1 == 2) {
                    this.eventBus.scheduleTimer(3735562, 20, null);
                    return;
                }
                return;
            case 3735554:
                processEvent(arg1);
                return;
            // Queued by stop. It reloads all data from the store and, with adopt-in enabled,
            // stages the connection info as pendingRequest, with nulls turned into "", for the
            // timer machine. Outside NEVER and pre-activation it replays plans, entries and the
            // subscription with cleared codes to the UI. It adds status -2 while in state 2 or 9,
            // or -3 while in state 5 or 10, and then sends privacy and connection info.
            case 3735560:
                loadPlansFromDb();
                loadSubscription();
                loadVmsFromDb();
                loadConnectionInfo();
                loadPrivacyResponse();
                if (this.adoptInEnabled) {
                    this.pendingRequest = this.connectionInfo.copy();
                    if (this.pendingRequest.label == null) {
                        this.pendingRequest.label = "";
                    }
                    if (this.pendingRequest.value == null) {
                        this.pendingRequest.value = "";
                    }
                    if (this.pendingRequest.notes == null) {
                        this.pendingRequest.notes = "";
                    }
                    onTimerEvent(0);
                }
                if (this.state != 0 && !isPreActivation()) {
                    sendPlanList();
                    sendVmsList();
                    this.subscription.responseCode = "";
                    this.subscription.errorCode = "";
                    this.subscription.errorDescription = "";
                    postSubscriptionEvent(this.subscription);
                    if (this.state == 2 || this.state == 9) {
                        this.subscription.planCode = this.store.readInt(13936, 0, -1);
                        this.subscription.statusCode = -2;
                        postSubscriptionEvent(this.subscription);
                    } else if (this.state == 5 || this.state == 10) {
                        this.subscription.planCode = this.store.readInt(13936, 0, -1);
                        this.subscription.statusCode = -3;
                        postSubscriptionEvent(this.subscription);
                    }
                    sendPrivacyOptIn();
                    sendConnectionInfo();
                    AltPaymentFlow altPaymentFlow = this.subscription;
                    return;
                }
                return;
            // Rebuilds the subscription from the store and sets expiry to -1. loadSubscription
            // always fills currentPlan, so the plan search runs: the first plan with the current
            // code and planType 0 is removed and the table rewritten. planRemoved stays true only
            // when a match was found, and only then is the new list sent.
            case 3735561:
                int i = 0;
                this.subscription = null;
                loadSubscription();
                this.subscription.timestamp = -1L;
                if (this.subscription.currentPlan != null) {
                    int id = this.subscription.currentPlan.planCode;
                    while (true) {
                        if (i >= this.planList.size()) {
                            planRemoved = false;
                            break;
                        }
                        VttPlan plan = (VttPlan) this.planList.elementAt(i);
                        if (plan.planCode == id && plan.planType == 0) {
                            this.planList.remove(i);
                            savePlansToDb();
                            break;
                        }
                        i++;
                    }
                    if (planRemoved) {
                        sendPlanList();
                    }
                }
                // Unless the status is 8 or 9, input 19 moves the machine toward INACTIVE, the
                // status becomes 6 and is saved, and both plans are dropped.
                if (!(this.subscription.statusCode == 8 || this.subscription.statusCode == 9)) {
                    processEvent(19);
                    this.subscription.statusCode = 6;
                    this.subscription.currentPlan = null;
                    this.subscription.newPlan = null;
                    this.store.writeInt(13921, this.subscription.statusCode);
                }
                // The expiry of -1 is always saved. The UI hears about it only when no retry is
                // pending.
                this.store.writeInt(13922, (int) this.subscription.timestamp);
                if (!this.retryPending) {
                    postSubscriptionEvent(this.subscription);
                    return;
                }
                return;
            // The two checks need opposite targetMdn nullness, so at most one input 25 is sent:
            // either when the stored MDN differs from the known one, or when none is known yet. In
            // state 0 that starts the flow; elsewhere it resets. A non-blank stored MDN then
            // becomes the known one.
            case 3735562:
                String mdn = getTrailingMdn();
                if (!(this.targetMdn == null || mdn == null || this.targetMdn.compareToIgnoreCase(mdn) == 0)) {
                    processEvent(25);
                }
                if (this.targetMdn == null) {
                    processEvent(25);
                }
                if (!StringUtil.isBlank(mdn)) {
                    this.targetMdn = new String(mdn);
                    return;
                }
                return;
            // Replays a UI event that dispatchUiEvent queued, now delivered immediately.
            case 3735564:
                Slot bundle = (Slot) attachment;
                dispatchUiEvent(bundle.index, bundle.start, bundle.end, bundle.payload, true);
                return;
            // Expiry of the upload spacing timer started by onTimerEvent.
            case 3735565:
                onTimerEvent(1);
                return;
            // Retry timer armed after a "99" response. Input 30 resends subscribe in ACTIVATION
            // and unsubscribe in DE_ACTIVATION.
            case 3735566:
                this.retryPending = false;
                processEvent(30);
                return;
            // Privacy retry timer armed after a "97" response. Input 31 forces a privacy status
            // send in states 5, 7 and 10.
            case 3735568:
                this.pendingOptOut = false;
                processEvent(31);
                return;
            default:
                return;
        }
    }

    /**
     * Packs the arguments into an EventRecord and queues it as 3735563; handleEvent in this class
     * falls to its default case for that id.
     */
    public final void postEventRecord(long index, String context, int code, String stringArg, int count, int timestamp) {
        EventRecord eventData = new EventRecord();
        eventData.index = index;
        eventData.context = context;
        eventData.code = code;
        eventData.stringArg = stringArg;
        eventData.count = count;
        eventData.timestamp = timestamp;
        this.eventBus.queueEvent(3735563, eventData, 0, 0);
    }

    /**
     * Keeps response.copy() as the pending upload, saves each non-null URL and host field plus the
     * type code, and enables adopt-in. It then pokes the timer machine, so the upload goes now in
     * timer state 0 or after the running timer expires.
     */
    public final void applyConnectionInfo(VttMailbox response) {
        this.pendingRequest = response.copy();
        if (this.pendingRequest.label != null) {
            saveSecondaryUrl(this.pendingRequest.label);
        }
        if (this.pendingRequest.value != null) {
            savePrimaryUrl(this.pendingRequest.value);
        }
        if (this.pendingRequest.notes != null) {
            saveConnectionHost(this.pendingRequest.notes);
        }
        this.store.writeInt(13888, this.pendingRequest.typeCode);
        setAdoptInEnabled(true);
        onTimerEvent(0);
    }

    /**
     * Saves the MDN under key 0, which getTrailingMdn reads, then reruns start so a debug or test
     * build can begin the flow with it.
     */
    public final void submitMdn(String mdn) {
        Logger.logWarning(49, "user input mdn=" + mdn + "rerun Prepare");
        this.store.storeString(0, 0, mdn);
        start();
    }

    /**
     * State 0 starts the flow. State 2 saves both URLs and resends subscribe through input 1.
     * State 7 starts a subscribe through input 12. State 1 ignores the call, and every other state
     * logs it.
     */
    public final void onUserInput(String primary, String secondary) {
        Logger.assertTrue(true);
        switch (this.state) {
            case 0:
                processEvent(1);
                return;
            case 1:
                return;
            case 2:
                savePrimaryUrl(primary);
                saveSecondaryUrl(secondary);
                processEvent(1);
                return;
            case 7:
                processEvent(12);
                return;
            default:
                Logger.logError(49, "Error state: " + this.state, new Object[0]);
                return;
        }
    }

    /**
     * Two passes over the rows. The first counts cancelled rows, so nothing is deleted when there
     * are none. The second joins their timestamps with commas. For example, cancelled rows with
     * timestamps 10 and 12 delete from "changes" where "_id in (10,12)".
     */
    public final void notifyChangedRows(Vector changedRows) {
        int rowCount = changedRows.size();
        int filteredRowCount = 0;
        for (int i = 0; i < rowCount; i++) {
            filteredRowCount = ((PendingRating) changedRows.elementAt(i)).cancelled ? filteredRowCount + 1 : filteredRowCount;
        }
        if (filteredRowCount != 0) {
            String buffer = new String();
            int activeRowIndex = 0;
            for (int i2 = 0; i2 < rowCount; i2++) {
                PendingRating item = (PendingRating) changedRows.elementAt(i2);
                if (item.cancelled) {
                    buffer = new StringBuilder().append(buffer)
                            .append(activeRowIndex == 0 ? Long.toString(item.timestamp) : "," + Long.toString(item.timestamp)).toString();
                    activeRowIndex++;
                }
            }
            VnotesDbUtils.deleteRecord(this.dbHandle, false, "changes", 0, "_id in (" + buffer + ")");
        }
    }

    /**
     * Enabling always saves 1 under key 13856. Disabling while an upload is pending leaves the
     * flag unchanged and only pokes the timer machine. Disabling with nothing pending saves 0.
     */
    public final void setAdoptInEnabled(boolean enable) {
        int enabledFlag = 1;
        if (!enable) {
            if (this.pendingRequest == null) {
                this.adoptInEnabled = enable;
                this.store.writeInt(13856, !this.adoptInEnabled ? 0 : enabledFlag);
                return;
            }
            onTimerEvent(0);
            return;
        }
        this.adoptInEnabled = enable;
        this.store.writeInt(13856, !this.adoptInEnabled ? 0 : enabledFlag);
    }

    /**
     * Returns 0 whether or not a UI was attached; a missing UI is only logged.
     */
    public final int detachUi() {
        if (!this.uiAttached) {
            Logger.logError(49, "VTS vnote is not open", new Object[0]);
        } else {
            this.uiAttached = false;
            this.uiCallback = null;
        }
        return 0;
    }

    /**
     * Records the name that deleteGreetingFile removes later, then calls postGreeting.
     */
    public final void setGreetingFile(String greetingfilename) {
        this.greetingFile = greetingfilename;
        this.serverClient.postGreeting();
    }

    public final void notifyPrivacyUpdate(String selectedOption, String url) {
        if (StringUtil.isBlank(url)) {
            url = "voicemail://inbox";
        }
        this.store.storeString(14353, 0, selectedOption);
        this.serverClient.setAdoptinEvent(selectedOption, this.currentPlanId, url);
    }

    public final void setNetworkEnabled(boolean enable) {
        this.serverClient.setEulaAccepted(enable);
    }

    /**
     * The order matters. The database and the bus, store and file singletons are set before this
     * object registers as a handler and startup service. The saved state and counter are then
     * restored, with URLs read only from state 2 on. The client, adopt-in flag and MDN filter come
     * last.
     */
    public final void initialize() {
        boolean enabled = true;
        Logger.logInfo(28, "VttService Creation Time = " + this.creationTime);
        Database.initContext();
        if (this.dbHandle == null) {
            this.dbHandle = VnotesDbUtils.openDb(0);
        }
        this.eventBus = EventManager.getInstance();
        this.store = ConfigStore.getInstance();
        this.fileStore = FileOps.getInstance();
        this.uiAttached = false;
        this.eventBus.addHandler(3735552, this);
        this.dispatcher = StartupManager.getInstance();
        this.selfRef = this;
        this.dispatcher.setService(this, 8);
        this.state = this.store.readInt(13824, 0, 0);
        this.sessionCounter = this.store.readInt(13825, 0, 0);
        if (this.state >= 2) {
            this.primaryUrl = this.store.readString(14080, 0, "");
            this.secondaryUrl = this.store.readString(14081, 0, "");
        }
        this.recordStore = RecordStore.getInstance();
        this.pendingEvents = new Vector();
        this.serverClient = new VttRestClient();
        this.serverClient.refreshServices();
        this.pendingCallbacks = new Vector();
        // Only a stored value of exactly 1 enables adopt-in; a missing key gives 0, so it stays
        // off.
        this.adoptInEnabled = this.store.readInt(13856, 0, 0) != 1 ? false : enabled;
        this.adoptInEnabled = this.adoptInEnabled;
        this.connector = new VttMdnFilter(this);
        this.connector.attach(this);
    }

    public final void setTargetMdn(String mdn) {
        this.targetMdn = new String(mdn);
    }

    /**
     * Each step runs only if initialize set the matching field, so calling this before initialize
     * does nothing.
     */
    public final void shutdown() {
        if (this.dbHandle != null) {
            Database handle = this.dbHandle;
            VnotesDbUtils.closeDb(0);
        }
        if (this.serverClient != null) {
            this.serverClient.stop();
        }
        if (this.eventBus != null) {
            EventManager eventManager = this.eventBus;
            EventManager.removeTimers(3735552, this);
        }
    }

    /**
     * serverResponse is the name of an internal file. Its whole length is read into memory and
     * parsed with SAX through a handler built with this service. The result takes one of three
     * branches: a "99" subscription code arms a retry, a "97" privacy code arms a privacy retry,
     * and anything else applies the parsed data to the store, UI and state machines.
     */
    public final void parseResponse(String serverResponse) {
        this.incomingPlans = null;
        this.incomingVms = null;
        this.pendingList = null;
        this.nextIndex = 0;
        this.subscription = null;
        this.connectionInfo = null;
        this.selectedPlan = null;
        this.activePlan = null;
        this.privacyResponse = null;
        if (serverResponse != null) {
            byte[] bytes = null;
            try {
                byte[] bytes2 = new byte[((int) FileStreams.internalFileLength(serverResponse))];
                FileInputStream fis = FileStreams.openInternalInput(serverResponse);
                fis.read(bytes2);
                fis.close();
                bytes = bytes2;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            try {
                ServerXmlHandler handler = new ServerXmlHandler(this);
                int length = bytes.length;
                try {
                    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                    try {
                        // External entities are switched off, and namespaces on so that the
                        // handler gets local names. A parser that rejects these features is used
                        // as it is.
                        reader.setFeature("http://xml.org/sax/features/namespaces", true);
                        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (SAXException ignored) {
                        // not every parser supports these features
                    }
                    reader.setContentHandler(handler.contentHandler);
                    // An empty file is only logged, so all parse results stay null.
                    if (length == 0) {
                        Logger.logError(49, "Server xml length is 0", new Object[0]);
                    } else {
                        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                        reader.parse(new InputSource(is));
                    }
                } catch (Exception e) {
                    Logger.logWarning(49, "SAX parser exception");
                    Logger.logWarning(49, "expection message: %s", e.getMessage());
                }
            } catch (Exception e2) {
                Logger.logWarning(49, "XML parser exception");
                e2.printStackTrace();
            }
        }
        // Pre-activation is captured before any processEvent call below can change the state; the
        // connection info merge relies on this earlier value.
        boolean rateLimited = hasResponseCode99(this.subscription);
        boolean wasPreActivation = isPreActivation();
        if (rateLimited) {
            AltPaymentFlow s = this.subscription;
            // A retryActionTime of -1 means no retry. Earlier timers with this id are removed, so
            // only one retry is ever scheduled.
            if (!(!hasResponseCode99(s) || s == null || s.retryActionTime == -1)) {
                this.retryPending = true;
                EventManager eventManager = this.eventBus;
                EventManager.removeTimers(3735566, this);
                this.eventBus.scheduleTimer(3735566, s.retryActionTime, this);
            }
            // In this branch nothing parsed is saved or sent. The codes are blanked on the
            // subscription object, which stays in the field.
            this.subscription.responseCode = "";
            this.subscription.errorCode = "";
            this.subscription.errorDescription = "";
            this.subscription.retryActionTime = -1;
        } else if (isPrivacyAccepted(this.privacyResponse)) {
            VttStatusResponse resp = this.privacyResponse;
            // The privacy retry is armed only for a positive retryActionTime; this branch also
            // saves and sends nothing.
            if (!(!isPrivacyAccepted(resp) || resp == null || resp.retryActionTime <= 0)) {
                this.pendingOptOut = true;
                EventManager eventManager2 = this.eventBus;
                EventManager.removeTimers(3735568, this);
                this.eventBus.scheduleTimer(3735568, resp.retryActionTime, this);
            }
            this.privacyResponse.errorDescription = "";
            this.privacyResponse.errorCode = "";
            this.privacyResponse.responseCode = "";
            this.privacyResponse.retryActionTime = -1;
        } else {
            // New plans replace the list and table 25088. They go to the UI only outside
            // pre-activation, since applyServerUpdate sends them when pre-activation ends.
            if (this.incomingPlans != null) {
                if (this.incomingPlans != null) {
                    this.planList = this.incomingPlans;
                    savePlansToDb();
                }
                if (!isPreActivation()) {
                    sendPlanList();
                }
            }
            // New entries replace the list and table 25089, written through one shared codec at
            // indices 0 upward. A failed write asserts and stops, keeping the rows before it.
            if (this.incomingVms != null) {
                if (this.incomingVms != null) {
                    this.vmsEntries = this.incomingVms;
                    this.recordStore.clear(25089);
                    if (!(this.vmsEntries == null || this.vmsEntries.size() == 0)) {
                        int entryCount = this.vmsEntries.size();
                        VttInfoCodec coder = new VttInfoCodec(this);
                        for (int i = 0; i < entryCount; i++) {
                            IntRef index = new IntRef(i);
                            VttNotice entry = (VttNotice) this.vmsEntries.elementAt(i);
                            coder.info.label = entry.label;
                            coder.info.value = entry.value;
                            coder.info.detail = entry.detail;
                            if (!this.recordStore.writeAt(25089, index, coder)) {
                                Logger.assertTrue(false);
                                break;
                            }
                        }
                    }
                }
                sendVmsList();
            }
            Vector vector = this.pendingList;
            // While a retry is pending, a parsed subscription is dropped, so it neither changes
            // stored status nor moves the state machine.
            if (this.retryPending) {
                this.subscription = null;
            }
            if (this.subscription != null) {
                // The parsed plan's code is saved, and its empty fields are filled from the plan
                // with the same code in planList. For example, plan 7 arriving with an empty price
                // takes the stored plan 7 price. Non-empty fields are then saved under the keys
                // loadCurrentPlan reads.
                if (this.selectedPlan != null) {
                    VttPlan plan = this.selectedPlan;
                    if (plan.planCode != -1) {
                        int id = plan.planCode;
                        VttPlan storedPlan = null;
                        if (this.planList != null) {
                            int i2 = 0;
                            while (true) {
                                if (i2 >= this.planList.size()) {
                                    break;
                                }
                                VttPlan entry = (VttPlan) this.planList.elementAt(i2);
                                if (entry.planCode == id) {
                                    storedPlan = entry;
                                    break;
                                }
                                i2++;
                            }
                        }
                        this.store.writeInt(13936, plan.planCode);
                        if (storedPlan != null) {
                            if (plan.duration.length() == 0) {
                                plan.duration = storedPlan.duration;
                            }
                            if (plan.planName.length() == 0) {
                                plan.planName = storedPlan.planName;
                            }
                            if (plan.price.length() == 0) {
                                plan.price = storedPlan.price;
                            }
                            if (plan.planType == -1) {
                                plan.planType = storedPlan.planType;
                            }
                            if (plan.transcriptionMode.length() == 0) {
                                plan.transcriptionMode = storedPlan.transcriptionMode;
                            }
                            if (plan.description.length() == 0) {
                                plan.description = storedPlan.description;
                            }
                            if (plan.descriptionEs.length() == 0) {
                                plan.descriptionEs = storedPlan.descriptionEs;
                            }
                            if (plan.planNameEs.length() == 0) {
                                plan.planNameEs = storedPlan.planNameEs;
                            }
                        }
                        if (plan.duration.length() != 0) {
                            this.store.storeString(14340, 0, plan.duration);
                        }
                        if (plan.planName.length() != 0) {
                            this.store.storeString(14337, 0, plan.planName);
                        }
                        if (plan.price.length() != 0) {
                            this.store.storeString(14338, 0, plan.price);
                        }
                        if (plan.planType != -1) {
                            this.store.writeInt(13937, plan.planType);
                        }
                        if (plan.transcriptionMode.length() != 0) {
                            this.store.storeString(14339, 0, plan.transcriptionMode);
                        }
                        if (plan.description.length() != 0) {
                            this.store.storeString(14341, 0, plan.description);
                        }
                        if (plan.descriptionEs.length() != 0) {
                            this.store.storeString(14346, 0, plan.descriptionEs);
                        }
                        if (plan.planNameEs.length() != 0) {
                            this.store.storeString(14347, 0, plan.planNameEs);
                        }
                        plan.logPlan("save_current_plan");
                    }
                    this.subscription.currentPlan = this.selectedPlan;
                    this.currentPlanId = this.selectedPlan.planCode;
                } else if (this.subscription.statusCode == 0 || this.subscription.statusCode == 2) {
                    this.selectedPlan = new VttPlan();
                    loadCurrentPlan(this.selectedPlan);
                    this.subscription.currentPlan = this.selectedPlan;
                }
                // Only status 8 carries a new plan. A parsed plan's code, name, type and
                // planNameEs are saved under the keys loadActivePlan reads, and it becomes
                // currentPlanId; without one, the plan is rebuilt from the store.
                if (this.subscription.statusCode == 8) {
                    if (this.activePlan != null) {
                        VttPlan plan = this.activePlan;
                        if (!(plan == null || plan.planCode == -1)) {
                            this.store.writeInt(13938, plan.planCode);
                            if (plan != null) {
                                plan.planName.length();
                                int planType = plan.planType;
                                plan.planNameEs.length();
                            }
                            if (plan.planName.length() != 0) {
                                this.store.storeString(14351, 0, plan.planName);
                            }
                            if (plan.planType != -1) {
                                this.store.writeInt(13939, plan.planType);
                            }
                            if (plan.planNameEs.length() != 0) {
                                this.store.storeString(14352, 0, plan.planNameEs);
                            }
                            plan.logPlan("save_current_active_plan");
                        }
                        this.subscription.newPlan = this.activePlan;
                        this.currentPlanId = this.activePlan.planCode;
                    } else {
                        this.activePlan = new VttPlan();
                        loadActivePlan(this.activePlan);
                        this.subscription.newPlan = this.activePlan;
                    }
                }
                // Saved under the keys loadSubscription reads. The long expiry is narrowed to int
                // here.
                this.store.writeInt(13921, this.subscription.statusCode);
                this.store.writeInt(13922, (int) this.subscription.timestamp);
                AltPaymentFlow resolvedSub = this.subscription;
                // Outside pre-activation the status becomes an input: 0 to 20, 1 to 18, 2 to 21,
                // 3/6/7 to 19, 5 to 24, 8 to 22 and 9 to 23. During pre-activation the block at
                // the end chooses the input instead.
                if (!isPreActivation()) {
                    onTimerEvent(3);
                    switch (this.subscription.statusCode) {
                        case -1:
                        case 4:
                            break;
                        case 0:
                            processEvent(20);
                            break;
                        case 1:
                            processEvent(18);
                            break;
                        case 2:
                            processEvent(21);
                            break;
                        case 3:
                        case 6:
                        case 7:
                            processEvent(19);
                            break;
                        case 5:
                            processEvent(24);
                            break;
                        case 8:
                            processEvent(22);
                            break;
                        case 9:
                            processEvent(23);
                            break;
                        default:
                            Logger.logError(49, "Invalid subscription status %", new Object[]{Integer.valueOf(this.subscription.statusCode)});
                            break;
                    }
                    handleSubscriptionEvent(this.subscription);
                }
            }
            // The privacy fields are saved under the keys loadPrivacyResponse reads. active is
            // stored as 1 or 0 under 14338, the key sendPrivacyStatus checks before sending.
            if (this.privacyResponse != null) {
                Logger.logDebug(49, "Received post response: = %s", this.privacyResponse.message);
                Logger.logDebug(49, "Received post response: =  %s", this.privacyResponse.url);
                Logger.logDebug(49, "Received post response: =  %s", this.privacyResponse.note);
                if (this.privacyResponse.message != null) {
                    this.store.storeString(14355, 0, this.privacyResponse.message);
                }
                if (this.privacyResponse.url != null) {
                    this.store.storeString(14356, 0, this.privacyResponse.url);
                }
                if (this.privacyResponse.note != null) {
                    this.store.storeString(14357, 0, this.privacyResponse.note);
                }
                if (this.privacyResponse.active) {
                    this.store.writeInt(14338, 1);
                } else {
                    this.store.writeInt(14338, 0);
                }
                sendPrivacyOptIn();
            }
            // While a local upload is pending, stored values win over the server's, except that
            // during pre-activation the type code and label still come from the server. Otherwise
            // a non-empty server value is saved, and an empty or null one is replaced by the
            // stored value before the info is sent to the UI.
            if (this.connectionInfo != null) {
                if (wasPreActivation || this.pendingRequest == null) {
                    this.store.writeInt(13888, this.connectionInfo.typeCode);
                } else {
                    this.connectionInfo.typeCode = this.store.readInt(13888, 0, 0);
                }
                if (wasPreActivation || this.pendingRequest == null) {
                    if (this.connectionInfo.label == null || this.connectionInfo.label.length() == 0) {
                        this.connectionInfo.label = getSecondaryUrl();
                    } else {
                        saveSecondaryUrl(this.connectionInfo.label);
                    }
                } else {
                    this.connectionInfo.label = getSecondaryUrl();
                }
                if (this.pendingRequest == null) {
                    if (this.connectionInfo.value == null || this.connectionInfo.value.length() == 0) {
                        this.connectionInfo.value = getPrimaryUrl();
                    } else {
                        savePrimaryUrl(this.connectionInfo.value);
                    }
                } else {
                    this.connectionInfo.value = getPrimaryUrl();
                }
                if (this.pendingRequest == null) {
                    if (this.connectionInfo.notes == null || this.connectionInfo.notes.length() == 0) {
                        this.connectionInfo.notes = getConnectionHost();
                    } else {
                        saveConnectionHost(this.connectionInfo.notes);
                    }
                } else {
                    this.connectionInfo.notes = getConnectionHost();
                }
                sendConnectionInfo();
            }
            // Tells the pre-activation steps which parts this reply carried: 26 for neither plans
            // nor connection info, 29 for both, 28 for connection info only, and 27 for plans
            // only.
            if (isPreActivation()) {
                if (this.connectionInfo == null && this.incomingPlans == null) {
                    processEvent(26);
                } else if (this.connectionInfo != null && this.incomingPlans != null) {
                    processEvent(29);
                } else if (this.connectionInfo != null) {
                    processEvent(28);
                } else {
                    processEvent(27);
                }
            }
            AltPaymentFlow sub = this.subscription;
            // a plans, preferences or vms response carries no subscription to log
            if (sub == null) {
                return;
            }
            Logger.logDebug(49, "VttSubscription: Status = " + sub.statusCode);
            Logger.logDebug(49, "VttSubscription: Expiration = " + sub.timestamp);
            if (sub.currentPlan != null) {
                sub.currentPlan.logPlan("VttSubscription.CurrentPlan");
            }
            if (sub.newPlan != null) {
                sub.newPlan.logPlan("VttSubscription.CurrentActivePlan");
            }
            Logger.logDebug(49, "VttSubscription: sResponseCode = " + sub.responseCode);
            Logger.logDebug(49, "VttSubscription: sErrorCode = " + sub.errorCode);
            Logger.logDebug(49, "VttSubscription: nRetryActionTime = " + sub.retryActionTime);
            Logger.logDebug(49, "VttSubscription: sOpenUrl = " + sub.vttAltOpenUrl);
            Logger.logDebug(49, "VttSubscription: PlanCode = " + sub.planCode);
        }
    }

    /**
     * The base comes from store key 6176. A relative u is resolved against it with URI.resolve; an
     * absolute u, or an empty base, is returned as parsed. If either string fails URI parsing, u
     * is returned unchanged.
     */
    protected final String resolveUri(String u) {
        URI resolved;
        URI base = null;
        try {
            URI base2 = new URI(this.store.readString(6176, 0, ""));
            base = base2;
            resolved = new URI(u);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return u;
        }
        if (resolved.isAbsolute() || (base != null && base.toString().length() == 0)) {
            return resolved.toString();
        }
        return base.resolve(resolved).toString();
    }

    public final boolean isDebugEnabled() {
        return this.debugEnabled;
    }

    /**
     * cmd must be non-empty, since its first character is read. '0' resets, '1' forces status 1
     * and ACTIVE only from PENDING_ACTIVATE (state 9), and '8' toggles debug and queues UI event
     * 133. Only these three return true.
     */
    protected final boolean handleCommand(String cmd) {
        boolean success = false;
        boolean refresh = true;
        switch (cmd.charAt(0)) {
            case '0':
                resetState();
                break;
            case '1':
                boolean changedState = false;
                if (this.state == 9) {
                    loadSubscription();
                    this.subscription.statusCode = 1;
                    processEvent(18);
                    this.store.writeInt(13921, this.subscription.statusCode);
                    this.subscription.responseCode = "";
                    this.subscription.errorCode = "";
                    this.subscription.errorDescription = "";
                    postSubscriptionEvent(this.subscription);
                    changedState = true;
                }
                Logger.logError(49, "Force Vtt Subscription State to Active %s", new Object[]{changedState ? "succeeded" : "failed"});
                break;
            case '8':
                // success ends up as the negation of debugEnabled, so each '8' flips the flag.
                if (!this.debugEnabled) {
                    success = true;
                }
                this.debugEnabled = success;
                dispatchUiEvent(133, 0, 0, null, false);
                break;
            default:
                refresh = false;
                break;
        }
        return refresh;
    }

    /**
     * Works only in debug or test builds; every path calls advance exactly once. In ACTIVE nothing
     * else happens. In NEVER with a UI but no stored MDN, the UI is asked for one with event 123
     * and the method returns. With a valid MDN, it is remembered and input 1 starts the flow.
     */
    @Override
    public final void start() {
        if (Config.debug || Config.test) {
            if (this.state == 3) {
                this.dispatcher.advance();
            } else {
                if (this.state == 0 && this.uiAttached) {
                    if (StringUtil.isBlank(getTrailingMdn())) {
                        Logger.logWarning(49, " Target MDN is null, notify GUI for user input");
                        dispatchUiEvent(123, 0, 0, null, false);
                        this.dispatcher.advance();
                        return;
                    }
                    this.needsMdnInput = true;
                }
                String mdn = getTrailingMdn();
                if (InputValidator.isValidPhone(mdn)) {
                    this.targetMdn = new String(mdn);
                    processEvent(1);
                }
                this.dispatcher.advance();
            }
        } else {
            this.dispatcher.advance();
        }
    }

    /**
     * Saves the host under the same key saveConnectionHost uses, then calls
     * requestSubscriptionStatus.
     */
    public final void updateHost(String url) {
        this.store.storeString(14345, 0, url);
        this.serverClient.requestSubscriptionStatus();
    }

    /**
     * Queues 3735560, so handleEvent reloads stored data and replays it to the UI, then starts the
     * client and hands control back to the dispatcher.
     */
    @Override
    public final void stop() {
        this.eventBus.queueEvent(3735560, null, 0, 0);
        this.serverClient.start();
        this.dispatcher.advance();
    }

    public final String getPrimaryUrl() {
        return this.store.readString(14083, 0, "");
    }

    public final String getSecondaryUrl() {
        return this.store.readString(14084, 0, "");
    }

    /**
     * Like onOptInConfirmed, sends input 4, which starts an unsubscribe from ACTIVE or
     * DELAYED_OPT_IN.
     */
    public final void onOptInRequested() {
        processEvent(4);
    }

    /**
     * Sends input 5 when INACTIVE and input 3 in every other state.
     */
    public final void onVmsSetupDone() {
        int eventId = 3;
        if (this.state == 7) {
            eventId = 5;
        }
        Logger.logDebug(49, "done vms setup " + eventId + "/" + this.state);
        processEvent(eventId);
    }

    public final void deleteGreetingFile() {
        if (FileOps.delete(this.greetingFile) != 0) {
            Logger.logWarning(49, "Delete greeting file error : " + this.greetingFile);
        } else {
            Logger.logDebug(49, "greeting file deleted : " + this.greetingFile);
        }
    }

    public final void onOptInConfirmed() {
        processEvent(4);
    }

    public final void onCancel() {
        processEvent(0);
    }

    /**
     * Runs only after start has flagged that an MDN was stored while in NEVER with a UI attached.
     */
    public final void retryIfMdnPending() {
        if (this.needsMdnInput) {
            processEvent(1);
        }
    }

    public final void onSurveyExited() {
        Logger.logDebug(49, "done exit survey state=" + this.state);
        processEvent(8);
    }

    public final void onInactivate() {
        processEvent(7);
    }

    public final void onDelayedOptIn() {
        processEvent(14);
    }

    /**
     * Calls requestSubscriptionStatus directly without changing state.
     */
    public final void onRetry() {
        this.serverClient.requestSubscriptionStatus();
    }

    public final void reset() {
        resetState();
    }
}
