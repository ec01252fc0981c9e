/*
 * Drives the lifecycle of a voicemail transcription subscription as a persisted state machine, a
 * singleton that needs init() before any other call because init sets the dispatcher, preference
 * store, record store and REST client. Requests go out through actionHandler. The XML response
 * file then comes back into parseServerXml, whose SAX handler fills the parse fields on this
 * object. Parsed plans, subscription status and account settings are written to preferences and
 * the record store, then turned into state machine inputs and UI events. Dispatcher messages reach
 * handleEvent, and config uploads are throttled by a second, two-state timer machine in
 * onTimerInput.
 */
package com.lanrerex.response;

import com.lanrerex.auth.NamedInt;
import com.lanrerex.auth.Strings;
import com.lanrerex.auth.Validation;
import com.lanrerex.build.BuildConfig;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.runtime.NetworkManager;
import com.lanrerex.runtime.StartupStep;
import com.lanrerex.integration.DeviceRecordStore;
import com.lanrerex.integration.IntHolder;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.database.Database;
import com.lanrerex.integration.database.DbColumns;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.vnotes.MessageFilter;
import com.lanrerex.vnotes.MessageRecord;
import com.lanrerex.vnotes.Slot;
import com.lanrerex.vnotes.VnotesDbUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Registers itself as an EventListener so that handleEvent receives dispatcher messages and
 * timers, and as a StartupStep whose start and stop each end, on every path, by calling
 * networkManager.advance so the startup sequence can continue.
 */
public final class VttService implements EventListener, StartupStep, DbColumns {

	/* response tag codes, values from 0 to 28 without any gaps */
	protected final int codeMinusOne = -1;
	/**
	 * Each code constant is paired with an element name in responseTags, and buildCodeMap turns
	 * those pairs into the name-to-code lookup.
	 */
	protected final int code0 = 0;
	protected final int code1 = 1;
	protected final int code2 = 2;
	protected final int code3 = 3;
	protected final int code4 = 4;
	protected final int code5 = 5;
	protected final int code6 = 6;
	protected final int code7 = 7;
	protected final int code8 = 8;
	protected final int code9 = 9;
	protected final int code10 = 10;
	protected final int code11 = 11;
	protected final int code12 = 12;
	protected final int code13 = 13;
	protected final int code14 = 14;
	protected final int code15 = 15;
	protected final int code16 = 16;
	protected final int code17 = 17;
	protected final int code18 = 18;
	protected final int code19 = 19;
	protected final int code20 = 20;
	protected final int code21 = 21;
	protected final int code22 = 22;
	protected final int code23 = 23;
	protected final int code24 = 24;
	protected final int code25 = 25;
	protected final int code26 = 26;
	protected final int code27 = 27;
	protected final int code28 = 28;

	/**
	 * getInstance creates this on first use; reset sets it back to null, so the next getInstance
	 * builds a fresh object whose collaborators stay null until init runs again.
	 */
	static protected VttService instance = null;

	/**
	 * Set by open and cleared by close and init; while false, dispatchUiEvent drops every UI
	 * event.
	 */
	protected boolean isOpen; // vnote access flag
	/**
	 * Non-null only between a successful open and close; synchronous UI events are delivered
	 * through its accept method.
	 */
	protected MessageFilter uiCallback; // vnote callback
	VttService owner;
	/**
	 * Dispatcher used for posting messages to this listener, for timers cancelled by id and for
	 * alarms; it is assigned in init.
	 */
	protected EventDispatcher messenger;
	/**
	 * Key-value store holding every persisted value of this service: state, subscription status
	 * and timestamp, plan fields, opt-in flag, config text, language and confidence.
	 */
	protected DeviceRecordStore preferences;
	protected FileOperations fileManager;
	// state of the app
	int state = 0;
	NetworkManager networkManager;
	/**
	 * Read from preferences key 13825 in init.
	 */
	int pendingCount = 0;
	String auxText = "";
	String auxInfo = "";

	// queue for pending events
	protected Vector pendingEvents = null;
	protected Vector queue = null;
	/**
	 * Client that issues the server requests (subscription status, plans, preferences, subscribe,
	 * unsubscribe, setPreferences, greeting post) that the state machine and the timer machine
	 * trigger.
	 */
	protected VttRestClient actionHandler = null;
	protected SessionBinder setupHelper = null;
	/**
	 * Set by start when the service is in state 0, the UI is open and an MDN is stored; onResume
	 * then feeds input 1 to begin the prepare sequence.
	 */
	protected boolean pendingPrepare = false;
	/**
	 * Mirrors preference key 13856, where 1 means true; while true, the refresh message copies the
	 * stored config into pendingConfig so that it gets sent.
	 */
	protected boolean optedIn = false;

	/**
	 * serverHost and serverPath are read from preferences in init only when the restored state is
	 * 2 or higher.
	 */
	protected String serverHost = null;
	protected String serverPath = null;

	protected int unusedCounter = 0;

	/** 1 week, in seconds */
	protected final int expirySeconds = 60 * 60 * 24 * 7;

	/******************* VTT data members **********************/
	protected CmDatabase recordStore = null;

	/**
	 * List of MessageEntry plans, loaded from record type 25088 by loadPlans and replaced by a
	 * parsed plan list in parseServerXml.
	 */
	protected Vector plans = null;
	/**
	 * Tracks the plan id stored under preference key 13936; loadPlanFromPrefs and parseServerXml
	 * also assign it from the plan order.
	 */
	protected int selectedPlanId = 0;
	/**
	 * MDN the service was last prepared for; message 3735562 compares it against the stored MDN
	 * and restarts from state 0 when they differ.
	 */
	protected String targetMdn = null;
	protected String greetingFile = null;
	/**
	 * True while a retry timer 3735566 from a blocking "99" response is pending; during that time
	 * parsed subscription data is discarded and the expiry path sends no status to the UI.
	 */
	protected boolean subscriptionSuppressed =
			false;

	/* debug data members */
	protected boolean debugFlag = false;
	/**
	 * Database opened by init through VnotesDbUtils.openDb(0); notifyChanges deletes rows from its
	 * "changes" table.
	 */
	public Database changeNotifier = null;
	// Time when VttService is created
	long creationTime;

	/******************* Accessor *************************/

	protected int timerState = 0;
	/**
	 * Copy of the settings waiting to be uploaded with setPreferences; null means nothing is
	 * pending, and the timer machine clears it after each upload.
	 */
	protected TranscriptionResult pendingConfig = null;

	/******************* Response Parser *************************/
	protected Vector fetchedPlans = null;
	/**
	 * Fields from fetchedPlans down to ratingResponse are filled by the SAX handler during
	 * parseServerXml; subscription also acts as the cached status object between parses.
	 */
	protected Vector fetchedPrefs = null;
	protected int fetchCount = 0;
	protected ResponseStatus subscription = null;
	protected TranscriptionResult accountInfo = null;
	protected MessageEntry planRecord = null;
	protected MediaInfo ratingResponse = null;

	/**
	 * Maps XML element names to the codes above; "PlanName" and "ErrorCode" appear twice with the
	 * same code, so the second put in buildCodeMap stores an equal value.
	 */
	protected final NamedInt[] responseTags = {new NamedInt("Plans", code0),
			new NamedInt("Plan", code1), new NamedInt("PlanName", code2),
			new NamedInt("PlanCode", code3), new NamedInt("PlanName", code2),
			new NamedInt("TranscriptionMode", code4),
			new NamedInt("Duration", code5), new NamedInt("Price", code6),
			new NamedInt("PlanType", code7), new NamedInt("Description", code8),
			new NamedInt("SubscriptionDetails", code9),
			new NamedInt("Subscription", code10),
			new NamedInt("Expiration", code11), new NamedInt("Status", code12),
			new NamedInt("Preferences", code13),
			new NamedInt("ArchiveMode", code14),
			new NamedInt("ArchiveEmail", code15),
			new NamedInt("FromName", code16), new NamedInt("VmsList", code17),
			new NamedInt("Vms", code18), new NamedInt("Name", code19),
			new NamedInt("Forward", code20), new NamedInt("Reset", code21),
			new NamedInt("Response", code22), new NamedInt("Message", code23),
			new NamedInt("Code", code24), new NamedInt("ErrorCode", code27),
			new NamedInt("Error", code25),
			new NamedInt("ResponseCode", code26),
			new NamedInt("ErrorCode", code27),
			new NamedInt("RetryTime", code28)};
	/**
	 * Built once in the constructor from responseTags, keyed by element name with Integer codes as
	 * values.
	 */
	protected Hashtable codeMap = null;

	/***********************************************************
	 * Methods
	 **********************************************************/

	/**
	 * Class constructor
	 **********************************************************/
	public VttService() {
		// The constructor builds only the code map; messenger, preferences, actionHandler and the
		// stores stay null until init.
		buildCodeMap();
	}

	/**
	 * Load the list of plans from persistent store.
	 **********************************************************/
	private void loadPlans() {
		// Reads record type 25088 in two passes: first one serializer bound to this is allocated
		// per stored record, then getAllItems fills them in place. Each field is copied into a new
		// MessageEntry, so plans holds its own entries and not the serializers' entry objects.
		int nrecords = recordStore.getItemCount(25088);
		// With no records the result is an empty vector rather than null, so later plans.size()
		// calls still work.
		if (nrecords == 0) {
			plans = new Vector();
		} else {
			RecordSerializer[] items = new RecordSerializer[nrecords];

			for (int i = 0; i < nrecords; i++) {
				items[i] = new RecordSerializer(this);
			}

			recordStore.getAllItems(items);
			plans = new Vector();
			for (int i = 0; i < nrecords; i++) {
				// write from wrapper

				MessageEntry pe = new MessageEntry();

				RecordSerializer ps = items[i];

				pe.title = ps.entry.title;
				pe.order = ps.entry.order;
				pe.size = ps.entry.size;
				pe.label = ps.entry.label;
				pe.status = ps.entry.status;
				pe.detail = ps.entry.detail;
				pe.url = ps.entry.url;

				// end write from wrapper

				plans.addElement(pe);
			}
		}
	}

	/**
	 * Save the local list of plans to persistent store.
	 **********************************************************/
	private void savePlans() {
		// All records of the type are deleted first, so the store holds exactly the current plans;
		// a null or empty list leaves the type empty.
		recordStore.deleteType(25088);
		if (plans == null || plans.size() == 0) {
			return;
		}
		int max = plans.size();
		IntHolder recIdHolder = null;

		// One serializer is reused for every record: its entry fields are overwritten on each pass
		// before addRecord writes them.
		RecordSerializer ps = new RecordSerializer(this);

		for (int i = 0; i < max; ++i) {
			// The record id is the list index, so the plan at position i is stored under id i.
			recIdHolder = new IntHolder(i);

			MessageEntry pe = (MessageEntry) plans.elementAt(i);
			ps.entry.title = pe.title;
			ps.entry.order = pe.order;
			ps.entry.size = pe.size;
			ps.entry.label = pe.label;
			ps.entry.status = pe.status;
			ps.entry.detail = pe.detail;
			ps.entry.url = pe.url;

			boolean stored = recordStore.addRecord(
					25088, recIdHolder, ps);
			// On a failed write the loop stops; records already added stay in the store and the
			// remaining plans are not written.
			if (stored == false) {
				DebugLog.assertCondition(false);
				break;
			}
		}
	}

	/**
	 * call back to UI
	 **********************************************************/
	private void dispatchUiEvent(int msg, long arg1, long arg2, Object arg3,
								 boolean sync) {
		// Events are dropped while no UI is registered, and this check runs again when an
		// asynchronous event is finally delivered.
		if (uiCallback == null || !isOpen) {
			return;
		}

		// The synchronous path records a metric, logs, and calls the UI filter directly on the
		// caller's thread.
		if (sync) {
			MetricRecord.submit(new UiCallbackCommand(msg, arg1, arg2));
			DebugLog.logDebug(49, "CM+VTS ui cb!( " + msg + ", " +
					arg1 + ", " + arg2 + " )");
			uiCallback.accept(msg, arg1, arg2, arg3);
		} else {
			// The asynchronous path wraps the arguments in a Slot and posts it as message 3735564;
			// handleEvent unpacks it and calls this method again with sync set to true.
			Slot slotEvent = new Slot();

			slotEvent.message = msg;
			slotEvent.arg1 = arg1;
			slotEvent.arg2 = arg2;
			slotEvent.payload = arg3;

			// delivered later through onMessage
			messenger.dispatch(3735564, slotEvent, 0,
					0);
		} // if
	} // dispatchUiEvent()

	/********************************************************
	 * Methods
	 **********************************************************/

	private void loadPlanFromPrefs(MessageEntry planEntry) {
		// Integer fields default to -1 and strings to "" when the keys are absent. selectedPlanId
		// follows the loaded order, so with nothing stored it becomes -1.
		planEntry.order = preferences
				.queryInt(13936, 0, -1);
		planEntry.size = preferences
				.queryInt(13937, 0, -1);
		planEntry.status = preferences
				.readValue(14340, 0,
						"");
		planEntry.title = preferences
				.readValue(14337, 0, "");
		planEntry.detail = preferences
				.readValue(14338, 0,
						"");
		planEntry.label = preferences
				.readValue(14339, 0, "");
		planEntry.url = preferences
				.readValue(14341, 0, "");
		selectedPlanId = planEntry.order;
	}

	/********************************************************
	 * Notify GUI about subscription state change
	 **********************************************************/
	private void notifySubscriptionChange(ResponseStatus subscription) {
		// Filters status updates by the current state before sending UI event 128. For example,
		// status 2 in state 3 and status 0 in state 7 are withheld, states 14 and 15 always
		// forward, and state 0 never does.
		switch (state) {
			case 0:
				// NEVER: do nothing
				return;
			case 1:
			case 11:
			case 12:
			case 13:
				// prepare states: don't overwrite the UI with these statuses
				if (subscription.statusCode == 2 ||
						subscription.statusCode == 0) {
					return;
				}
				break;
			case 2:
			case 3:
			case 9:
				if (subscription.statusCode == 2) {
					return;
				}
				break;
			case 5:
			case 7:
			case 10:
				if (subscription.statusCode == 0) {
					return;
				}
				break;
			default:
				break;
		}
		dispatchUiEvent(128, 0, 0,
				subscription, true);
	}

	/***********************************************************
	 * Singleton get instance.
	 *
	 * @return VTTService -- static initialized object.
	 **********************************************************/
	public static VttService getInstance() {
		// Creates the instance lazily on first call without calling init; callers still have to
		// call init before use.
		if (instance == null) {
			DebugLog.logDebug(49, "Creating CM_VttService instance");
			instance = new VttService();
		}
		return instance;
	}

	/**
	 * handle input for timer state machine
	 **********************************************************/
	private void onTimerInput(int input) {
		// Two-state throttle for uploading pendingConfig. Input 0 comes from config changes, 3
		// from status handling and 1 from timer 3735565. In state 0 a pending config with an
		// active subscription is sent at once, then the state moves to 1 and the timer is armed.
		// While in state 1, new changes only overwrite pendingConfig; when the timer fires, the
		// latest config is sent and the timer re-armed, or the state returns to 0 if nothing is
		// pending or the subscription is not active.
		switch (timerState) {
			case 0:
				// SEND_IMMEDIATE
				switch (input) {
					case 0:
					case 3:
						if (pendingConfig != null && isActiveSubscription()) {
							// send the pending settings, then wait for the
							// timer before sending again
							actionHandler.setPreferences();
							pendingConfig = null;
							timerState = 1;
							// Cancelling before scheduling keeps at most one timer 3735565 pending
							// for this object.
							EventDispatcher
									.cancelTimers(3735565,
											(Object) this);
							messenger.scheduleTimer(
									3735565,
									60, null);
						}
						break;
					case 1:
						// A timer firing while in the immediate state is treated as unexpected and
						// trips an assertion.
						DebugLog.assertCondition(false);
						break;
					default:
						DebugLog.logError(49,
								"input not processed in SEND_IMMEDIATE state " +
										input);
						break;
				}
				break;
			case 1:
				// WAIT_TIMER
				switch (input) {
					case 0:
					case 3:
						// keep waiting for the timer
						break;
					case 1:
						if (pendingConfig == null) {
							timerState = 0;
						} else if (isActiveSubscription()) {
							actionHandler.setPreferences();
							pendingConfig = null;
							EventDispatcher
									.cancelTimers(3735565,
											(Object) this);
							messenger.scheduleTimer(
									3735565,
									60, null);
						} else {
							// With a pending config but no active subscription, the config stays
							// queued and the next input 0 or 3 in state 0 retries the upload.
							timerState = 0;
						}
						break;
					default:
						DebugLog.logError(49,
								"input not processed in WAIT_TIMER state " +
										input);
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Cancels any pending removal timer 3735561 and schedules an alarm from the timestamp read as
	 * unsigned 32 bits. A timestamp of -1 masks to 0xffffffff and schedules nothing; 3600 masks to
	 * 3600 and is passed to scheduleAlarm.
	 */
	private void saveSubscription(ResponseStatus subscription) {
		if (subscription != null) {
			// remove a pending request to remove subscription
			EventDispatcher.cancelTimers(
					3735561, (Object) this);

			// use retry time if it is available
			long loop = subscription.timestamp & 0xffffffffL;
			if (loop != 0xffffffffL) {
				messenger.scheduleAlarm(loop, this);
			}
		}
	}

	/*******************************************************************
	 * State Machine
	 *******************************************************************/
	private void handleStateEvent(int input) {
		// Each state has its own input switch; inputs that a state does not list are logged and
		// leave the state unchanged. Transitions go through setState, so they persist, and some
		// also start a server request. Input 1 repeats the request the current state is waiting
		// on, and input 25 returns every non-zero state to 0.
		int oldState = this.state;
		DebugLog.logDebug(49,
				"State: " + oldState + " input: " + input);
		switch (oldState) {
			case 0:
				DebugLog.logDebug(49, "State: Never");
				switch (input) {
					// From state 0, input 1 or 25 starts the prepare sequence with a subscription
					// status request.
					case 1:
					case 25:
						setState(1);
						actionHandler.getSubscriptionStatus();
						break;
					case 13:
						DebugLog.logError(49,
								"error NEVER state " + input);
						break;
					default:
						DebugLog.logError(49,
								"event not processed in NEVER state " + input);
						break;
				} // switch
				break;
			case 1:
				DebugLog.logDebug(49, "State: PRE_ACTIVATION");
				switch (input) {
					case 1:
						actionHandler.getSubscriptionStatus();
						break;
					case 13:
						DebugLog.logError(49,
								"error PRE_ACTIVATION state " + input);
						break;
					case 25:
						// revert back to NEVER
						returnToNever();
						break;
					// Prepare inputs 26 to 29 come from the end of parseServerXml. A response
					// holding neither plans nor account data gives 26, which fetches plans in
					// state 11; a plans-only reply there gives 27, which fetches preferences in
					// state 13; the account reply there gives 28, which finishes through
					// handleSubscriptionStatus.
					case 26:
						setState(11);
						actionHandler.getPlans();
						break;
					case 27:
						setState(13);
						actionHandler.getPreferences();
						break;
					case 28:
						setState(12);
						actionHandler.getPlans();
						break;
					case 29:
						handleSubscriptionStatus();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in PRE_ACTIVATION state " +
										input);
						break;
				} // switch
				break;
			// Activating state: server status inputs 18, 19, 20, 22 and 23 move to states 3, 7, 9,
			// 14 and 15, and input 30 resends subscribe after a blocking period.
			case 2:
				DebugLog.logDebug(49, "State: ACTIVATION");
				switch (input) {
					case 1:
						actionHandler.subscribe();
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
						returnToNever();
						break;
					case 30:
						actionHandler.subscribe();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in ACTIVATION state " +
										input);
						break;
				} // switch
				break;

			case 3:
				DebugLog.logDebug(49, "State: ACTIVE");
				switch (input) {
					case 1:
					case 18:
						// no-op
						break;
					// A request in the active state moves to deactivating and sends unsubscribe;
					// input 12, from a plan selection or credentials, goes back to activating and
					// subscribes again.
					case 4:
						// revert to de-activating
						setState(5);
						actionHandler.unsubscribe();
						break;
					case 12:
						// revert back to activating
						setState(2);
						actionHandler.subscribe();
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
						returnToNever();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in ACTIVE state " + input);
						break;
				} // switch
				break;

			// Deactivating state: mirrors activating but resends unsubscribe on inputs 1 and 30,
			// and input 21 moves to state 10.
			case 5:
				DebugLog.logDebug(49, "State: DE_ACTIVATION");
				switch (input) {
					case 1:
						actionHandler.unsubscribe();
						break;
					case 12:
						setState(2);
						actionHandler.subscribe();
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
						returnToNever();
						break;
					case 30:
						actionHandler.unsubscribe();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in DE_ACTIVATION state " +
										input);
						break;
				} // switch
				break;

			case 7:
				DebugLog.logDebug(49, "State: INACTIVE");
				switch (input) {
					case 1:
					case 19:
						// no-op
						break;
					case 12:
						// revert back to activating
						setState(2);
						actionHandler.subscribe();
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
						returnToNever();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in INACTIVE state " +
										input);
						break;
				} // switch
				break;

			case 9:
				DebugLog.logDebug(49, "State: PENDING_ACTIVATE");
				switch (input) {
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
						returnToNever();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in PENDING_ACTIVATE state " +
										input);
						break;
				} // switch
				break;

			case 10:
				DebugLog.logDebug(49, "State: PENDING_DE_ACTIVATE");
				switch (input) {
					case 1:
						break;
					case 12:
						// revert back to activating
						setState(2);
						actionHandler.subscribe();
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
						returnToNever();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in PENDING_DE_ACTIVATE state " +
										input);
						break;
				} // switch
				break;

			case 11:
				DebugLog.logDebug(49,
						"State: PRE_ACTIVATION_GET_PLANS_AND_PREFS");
				switch (input) {
					case 1:
						actionHandler.getPlans();
						break;
					case 25:
						returnToNever();
						break;
					case 27:
						setState(13);
						actionHandler.getPreferences();
						break;
					case 29:
						handleSubscriptionStatus();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in PRE_ACTIVATION_GET_PLANS_AND_PREFS state " +
										input);
						break;
				} // switch
				break;
			case 12:
				DebugLog.logDebug(49,
						"State: PRE_ACTIVATION_GET_PLANS");
				switch (input) {
					case 1:
						actionHandler.getPlans();
						break;
					case 25:
						returnToNever();
						break;
					case 27:
					// In state 12 only plans were missing, so a plans-only reply (27) or a full
					// reply (29) finishes the prepare.
					case 29:
						handleSubscriptionStatus();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in PRE_ACTIVATION_GET_PLANS state " +
										input);
						break;
				} // switch
				break;

			case 13:
				DebugLog.logDebug(49,
						"State: PRE_ACTIVATION_GET_PPREFS");
				switch (input) {
					case 1:
						actionHandler.getPreferences();
						break;
					case 25:
						returnToNever();
						break;
					case 28:
					// In state 13 only account data was missing, so an account-only reply (28) or
					// a full reply (29) finishes the prepare.
					case 29:
						handleSubscriptionStatus();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in PRE_ACTIVATION_GET_PPREFS state " +
										input);
						break;
				} // switch
				break;

			case 14:
				DebugLog.logDebug(49, "State: DELAYED_OPT_IN");
				switch (input) {
					case 1:
						break;
					case 4:
						// revert to deactivating
						setState(5);
						actionHandler.unsubscribe();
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
						returnToNever();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in DELAYED_OPT_IN state " +
										input);
						break;
				} // switch
				break;

			case 15:
				DebugLog.logDebug(49, "State: DELAYED_OPT_OUT");
				switch (input) {
					case 1:
						break;
					case 12:
						setState(2);
						actionHandler.subscribe();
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
						returnToNever();
						break;
					default:
						DebugLog.logError(49,
								"event not processed in DELAYED_OPT_OUT state " +
										input);
						break;
				} // switch
				break;

			default:
				DebugLog.logError(49,
						"incorrect event/state " + input + "/" + this.state);
				break;
		} // switch

		DebugLog.logDebug(49, "New State: " + this.state);
	}

	/****************************************************************************
	 * @param survey
	 ****************************************************************************/
	public static void logPeriodicSurvey(String survey) {
		DebugLog.logDebug(49, "periodic survey " + survey);
	}

	/**
	 * True only for a non-null status whose response code equals "99" ignoring case;
	 * parseServerXml treats such a reply as blocking and uses its retry time.
	 */
	private static boolean isSpecialStatus(ResponseStatus input) {
		return input != null &&
				input.responseCode != null &&
				input.responseCode.compareToIgnoreCase("99") ==
						0;
	}

	/**
	 * Passes the new state to preferences.isPresent under key 13824, the same key init reads the
	 * state back from on startup.
	 */
	private void setState(int state) {
		this.state = state;
		this.preferences
				.isPresent(13824, this.state);
	}

	public static void reset() {
		instance = null;
	}

	private String getMdn() {
		// Keeps only the last 10 characters; a stored value of 12 characters, such as a country
		// prefix plus 10 digits, becomes its final 10.
		String result = preferences.readValue(0, 0, "");
		// keep the last 10 digits
		if (result.length() > 10) {
			result =
					result.substring(result.length() - 10);
		} // if
		return result;
	}

	private boolean isActiveSubscription() {
		boolean ret = false;
		// Falls back to the stored status when no subscription is cached. Statuses 0, 1, 8 and 9
		// count as active; status 6, for example, stops the timer machine from uploading.
		if (subscription == null) {
			loadSubscription();
		}
		if (subscription.statusCode == 1 ||
				subscription.statusCode == 8 ||
				subscription.statusCode == 9 ||
				subscription.statusCode == 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Finishes a prepare: it reloads the plans and status that the parse just stored, shows the
	 * plans, lets the timer machine send a pending config, then sets the state straight from the
	 * status. Status 5 alone goes through the state machine as input 24; -1 and 4 leave the state
	 * as it is. The UI is notified last, filtered by the new state.
	 */
	private void handleSubscriptionStatus() {
		loadPlans();
		loadSubscription();
		dispatchUiEvent(127, 0, 0, plans, true);
		onTimerInput(3);
		switch (subscription.statusCode) {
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
				break;
			case 5:
				handleStateEvent(24);
				break;
			case 8:
				setState(14);
				break;
			case 9:
				setState(15);
				break;
			default:
				DebugLog.logError(49,
						"Invalid subscription status %",
						subscription.statusCode);
				break;
		}
		notifySubscriptionChange(subscription);
	}

	/**
	 * States 1, 11, 12 and 13 make up the prepare sequence.
	 */
	private boolean isPrepareState() {
		boolean ret = false;
		switch (state) {
			case 1:
			case 11:
			case 12:
			case 13:
				ret = true;
				break;
			default:
				break;
		}
		return ret;
	}

	private void returnToNever() {
		setState(0);
		// The posted input 1 reaches handleStateEvent later through handleEvent, and in state 0 it
		// starts a new prepare, so returning to state 0 is followed by a fresh subscription status
		// request.
		messenger.dispatch(3735554, null, 1,
				0);
	}

	// build a hash map using code and the corresponding tag
	private void buildCodeMap() {
		this.codeMap = new Hashtable();
		for (int i = 0; i < responseTags.length; i++) {
			codeMap.put(responseTags[i].name, new Integer(responseTags[i]
					.value));
		}
	}

	/**
	 * Reuses the cached object and refreshes only status (key 13921), timestamp (key 13922) and
	 * plan fields, each defaulting to -1 or ""; response and error strings already on the object
	 * are left untouched.
	 */
	private void loadSubscription() {
		if (subscription == null) {
			subscription = new ResponseStatus();
			subscription.message = null;
		}
		subscription.statusCode = preferences.queryInt(
				13921, 0, -1);
		subscription.timestamp = preferences.queryInt(
				13922, 0, -1);
		if (subscription.message == null) {
			subscription.message = new MessageEntry();
		}
		loadPlanFromPrefs(subscription.message);
	}

	/**
	 * @invisible Close the vnote callback.
	 **********************************************************/
	public final int close() {

		// Returns 0 whether or not the callback was open; closing only clears the flag and the
		// filter.
		if (!isOpen) {
			DebugLog.logError(49, "VTS vnote is not open");
			return 0;
		} else {
			isOpen = false;
			uiCallback = null;
			return 0;
		}
	}

	/**
	 * @invisible Open the vnote callback.
	 **********************************************************/
	public final int open(MessageFilter filter) {
		// Returns 26 when already open, 1 when the filter is null, and 0 after registering it.
		int ret = 1;

		if (isOpen) {
			// already open
			ret = 26;
		} else if (filter != null) {
			uiCallback = filter;
			isOpen = true;
			ret = 0;
		}

		return ret;
	}

	/**
	 * @param planId The selected plan id for a user.
	 * @invisible Set the selected plan.
	 **********************************************************/
	public final void setSelectedPlan(int planId) {
		// Stores the plan id, then feeds input 12, which from states 3, 5, 7, 10 and 15 moves to
		// activating and subscribes; other states log it.
		selectedPlanId = planId;
		preferences
				.isPresent(
						13936,
						selectedPlanId);
		handleStateEvent(12);
	}

	@Override
	public final void handleEvent(int msg, Object arg, int iarg1, int iarg2) {
		switch (msg) {
			case 60:
				// Message 60 with iarg1 equal to 2 schedules the MDN check 3735562 with a delay
				// argument of 20.
				if (iarg1 == 2) {
					messenger.scheduleTimer(3735562, 20, null);
				}
				break;

			case 3735554:
				handleStateEvent(iarg1);
				break;

			// Refresh: reloads plans, status and the stored config, queues the config for upload
			// when opted in, and outside states 0 and prepare re-sends cached plans, status and
			// settings to the UI.
			case 3735560:
				loadPlans();
				loadSubscription();
				if (accountInfo == null) {
					accountInfo = new TranscriptionResult();
				}
				accountInfo.language = preferences
						.readValue(
								14083,
								0, "");
				accountInfo.text = preferences
						.readValue(
								14084,
								0, "");
				accountInfo.confidence = preferences
						.queryInt(
								13888,
								0, 0);
				// send over rest
				if (optedIn) {
					// Copies the settings so later changes to accountInfo do not alter the queued
					// upload; null strings become "" before sending.
					pendingConfig = accountInfo.copy();
					if (pendingConfig.text == null) {
						pendingConfig.text = "";
					}
					if (pendingConfig.language == null) {
						pendingConfig.language = "";
					}
					onTimerInput(
							0);
				}
				if (state == 0 || isPrepareState()) {
					break;
				}
				// update the UI with cached data
				dispatchUiEvent(
						127, 0, 0, plans, true);
				// clean-up from previous get
				subscription.responseCode = "";
				subscription.errorCode = "";
				subscription.errorDescription = "";
				dispatchUiEvent(
						128, 0, 0,
						subscription, true);
				// In states 2 and 9 a second status event reports -2, and in states 5 and 10 one
				// reports -3. These values stay only on the cached object until the next
				// loadSubscription; the stored status is not changed.
				if (state == 2 ||
						state == 9) {
					subscription.statusCode = -2;
					dispatchUiEvent(
							128, 0, 0,
							subscription, true);
				} else if (state == 5 ||
						state == 10) {
					subscription.statusCode = -3;
					dispatchUiEvent(
							128, 0, 0,
							subscription, true);
				}
				// dispatch custom settings
				dispatchUiEvent(
						129, 0, 0,
						accountInfo, true);
				saveSubscription(subscription);
				break;

			// Removal of the subscription: the status is reloaded fresh and its timestamp cleared
			// to -1. The first plan with the same order and size 0 is removed and saved. Unless
			// the status is 8 or 9, input 19 moves to inactive and status 6 is stored. plans must
			// already be loaded for the loop.
			case 3735561:
				subscription = null;
				boolean changed = false;
				loadSubscription();
				subscription.timestamp = -1L;
				if (subscription.message != null) {
					int order = subscription.message.order;
					for (int i = 0; i < plans.size(); i++) {
						MessageEntry entry =
								(MessageEntry) plans.elementAt(i);
						if (entry.order == order && entry.size == 0) {
							plans.remove(i);
							savePlans();
							changed = true;
							break;
						}
					}
					if (changed) {
						dispatchUiEvent(127,
								0, 0, plans, true);
					}
				}
				// Input 19 is fed before the status changes to 6, so transitions run against the
				// old cached status.
				if (subscription.statusCode != 8 &&
						subscription.statusCode != 9) {
					handleStateEvent(19);
					subscription.statusCode = 6;
					subscription.message = null;
					preferences.isPresent(
							13921,
							subscription.statusCode);
				}
				preferences
						.isPresent(
								13922, (int)
										subscription.timestamp);
				if (subscriptionSuppressed == false) {
					dispatchUiEvent(
							128, 0, 0,
							subscription, true);
				}
				break;
			// MDN check: a stored MDN different from targetMdn, or no targetMdn at all, feeds
			// input 25. For example, target "A" and stored "B" restarts from state 0, after which
			// target becomes "B".
			case 3735562:
				// get mdn
				String mdn = getMdn();
				if (this.targetMdn != null && mdn != null &&
						this.targetMdn.compareToIgnoreCase(mdn) != 0) {
					handleStateEvent(25);
				}

				if (this.targetMdn == null) {
					this.handleStateEvent(25);
				}

				// set target mdn
				if (!Strings.isBlank(mdn)) {
					this.targetMdn = new String(mdn);
				}
				break;

			case 3735564:
				Slot slotEvent = (Slot) arg;
				dispatchUiEvent(slotEvent.message, slotEvent.arg1, slotEvent.arg2,
						slotEvent.payload, true);
				break;

			case 3735565:
				onTimerInput(1);
				break;
			// The retry timer scheduled for a blocking response lifts the suppression and resends
			// subscribe or unsubscribe through input 30.
			case 3735566:
				// retry after the blocking time
				subscriptionSuppressed = false;
				handleStateEvent(30);
				break;
			default:
				break;
		}
	}

	/**
	 * Notify the UI asynchronously.
	 **********************************************************/
	public final void sendPlanEvent(long threadId) {
		// Posts UI event 134 asynchronously with threadId in the first argument.
		dispatchUiEvent(134, threadId, 0,
				null, false);
	}

	/***********************************************************
	 * Packs a message event to be sent to the GUI.
	 *
	 * @param messageId : the message id
	 * @param url       : the url of the message
	 * @param number    : the number of the message
	 * @param fromName  : the sender name
	 * @param size      : the size
	 * @param duration  : the duration
	 **********************************************************/
	public final void sendRecord(long messageId, String url, int number,
									String fromName, int size, int duration) {

		// Packs the message details into a MessageRecord and posts it as message 3735563 through
		// the dispatcher.
		MessageRecord record = new MessageRecord();

		record.messageId = messageId;
		record.url = url;
		record.number = number;
		// name could be encoded string from response
		record.fromName = fromName;
		record.size = size;
		record.duration = duration;
		messenger.dispatch(3735563, record, 0, 0);
	}

	/**
	 * @param config : configuration used to set up Transcription see define of
	 *               * TranscriptionResult class.
	 **********************************************************/
	public final void applyConfig(TranscriptionResult config) {
		// config must be non-null. Text and language are stored only when non-null, while
		// confidence is always stored. Turning opt-in on and feeding input 0 uploads at once when
		// idle with an active subscription; otherwise the config waits in pendingConfig.
		pendingConfig = config.copy();
		// store text and language only when set
		if (pendingConfig.text != null) {
			String value2 = pendingConfig.text;
			preferences
					.store(
							14084,
							0, value2);
		}
		if (pendingConfig.language != null) {
			String value1 = pendingConfig.language;
			preferences
					.store(
							14083,
							0, value1);
		}
		preferences
				.isPresent(
						13888,
						pendingConfig.confidence);

		setOptIn(true);
		onTimerInput(0);
	}

	/**
	 * rerun prepare
	 **********************************************************/
	public final void rerunPrepare(String userInputMdn) {
		DebugLog.logWarning(49, "user input mdn=" + userInputMdn +
				"rerun Prepare");
		// save the user's mdn
		preferences.store(0, 0, userInputMdn);

		start();
	}

	/**
	 * @param primaryMdn Registered MDN
	 * @param alias      Alias MDN
	 * @invisible Set the credential for transcription to be enabled.
	 **********************************************************/
	public final void setCredentials(String primaryMdn, String alias) {
		DebugLog.assertCondition(true);
		// State 0 starts a prepare. State 2 stores the two values under keys 14083 and 14084 and
		// retries subscribe through input 1. State 7 re-activates through input 12. Any other
		// state is logged.
		switch (state) {

			case 0:
				handleStateEvent(1);
				break;
			case 1:
				// already preparing
				break;
			case 2:
				preferences
						.store(
								14083,
								0, primaryMdn);
				preferences
						.store(
								14084,
								0, alias);
				handleStateEvent(1);
				break;
			case 7:
				handleStateEvent(12);
				break;
			default:
				DebugLog.logError(49, "Error state: " + state);
				break;

		} // switch

	}

	/************************************************************************
	 * Deletes the change records of the removed ratings.
	 ************************************************************************/
	public final void notifyChanges(Vector ratings) {
		// Counts the removed ratings first so nothing is deleted when there are none. Their
		// timestamps then form a comma list used as row ids: timestamps 5 and 9 give the where
		// clause "_id in (5,9)" on the "changes" table.
		int size = ratings.size();
		int count = 0;

		for (int i = 0; i < size; i++) {
			PendingRating r = (PendingRating) ratings.elementAt(i);
			if (r.removed) {
				count++;
			}
		}

		if (count != 0) {
			String v = new String();
			int wrote = 0;
			for (int i = 0; i < size; i++) {
				PendingRating p = (PendingRating) ratings.elementAt(i);
				if (p.removed) {
					v += ((wrote == 0) ? Long.toString(p.timestamp) : ("," +
							Long.toString(p.timestamp)));
					wrote++;
				}
			}
			String where = "_id in (" + v + ")";
			VnotesDbUtils.deleteRecord(changeNotifier, false,
					"changes", 0, where);
		}
		return;
	}

	/************************************************************************
	 * UTILITIES
	 ************************************************************************/
	/**
	 * @invisible enable or disable transcription
	 **********************************************************/
	public final void setOptIn(boolean optIn) {
		// with a pending config, send it instead of switching off
		if (optIn == false) {
			// Disabling while a config is pending leaves optedIn unchanged and only nudges the
			// timer machine to send it.
			if (pendingConfig != null) {
				onTimerInput(0);
			} else {
				optedIn = optIn;
				preferences
						.isPresent(
								13856,
								!optedIn ?
										0 :
										1);
			}
		} else {
			optedIn = optIn;
			// Stores 1 for true and 0 for false under key 13856, the key init reads back.
			preferences
					.isPresent(
							13856, !optedIn ?
									0 :
									1);
		}
	}

	/**
	 * @param sound : filename of the greeting
	 * @invisible Set the greeting file and post it.
	 **********************************************************/
	public final void setGreetingFile(String sound) {
		greetingFile = sound;
		// The greeting is posted through the REST client right away; deleteGreeting later removes
		// the same file.
		actionHandler.postGreeting();
	}

	/************************************************************************
	 * @param enable
	 ************************************************************************/
	public final void setSurveyEnabled(boolean enable) {
		actionHandler.setEulaAccepted(enable);
	}

	/*************************************************************************
	 * Initializes the service
	 *********************************************************************************/
	public final void init() {
		// Sets up collaborators in order: database, dispatcher, preferences, file manager,
		// listener registration, network manager, restored state and counters, server host when
		// the state is 2 or higher, record store, REST client, opt-in flag and session binder.
		// handleEvent, start and the state machine need these fields.
		DebugLog.logInfo(28,
				"VttService Creation Time = " + creationTime);

		Database.initContext();
		if (changeNotifier == null) {
			changeNotifier =
					VnotesDbUtils.openDb(0);
		}
		this.messenger = EventDispatcher.getInstance();
		this.preferences = ConfigHost.getInstance();
		fileManager = FileOperations.getInstance();
		isOpen = false;
		messenger.addListener(3735552, this);
		this.networkManager = NetworkManager.getInstance();
		this.owner = this;
		this.networkManager.register(this,
				8);
		// Restores the state persisted by setState; a missing key gives state 0.
		state =
				preferences.queryInt(13824,
						0, 0);
		pendingCount =
				preferences.queryInt(13825, 0,
						0);
		if (state >= 2) {
			this.serverHost =
					preferences.readValue(14080, 0,
							"");
			this.serverPath = preferences.readValue(
					14081, 0, "");
		}

		this.recordStore = CmDatabase.getInstance();
		this.pendingEvents = new Vector();
		this.actionHandler = new VttRestClient();
		this.actionHandler.reinit();
		this.queue = new Vector();
		this.optedIn = (preferences.queryInt(
				13856, 0, 0) == 1);

		this.optedIn = this.optedIn;
		this.setupHelper = new SessionBinder(this);
		setupHelper.bind(this);
	} // init()

	/**
	 * Release resources
	 **********************************************************/
	public final void shutdown() {
		// Each release is guarded so shutdown works even if init did not assign that collaborator.
		if (this.changeNotifier != null) {
			VnotesDbUtils.closeDb(0);
		}

		if (this.actionHandler != null) {
			this.actionHandler.unregister();
		}

		if (this.messenger != null) {
			EventDispatcher.removeListener(3735552, this);
		}
	} // shutdown()

	/************************************************************************
	 * @param mdn
	 ************************************************************************/
	public final void setTargetMdn(String mdn) {
		this.targetMdn = new String(mdn);
	} // setTargetMdn()

	/************************************************************************
	 * parseServerXml --
	 ************************************************************************/
	public final void parseServerXml(String file) {

		// Clears every parse result first, so any field the handler does not set stays null and
		// the processing below skips that part of the response.
		byte[] data = null;
		ResponseParserHolder holder = null;

		this.fetchedPlans = null;
		this.fetchedPrefs = null;
		this.fetchCount = 0;
		this.subscription = null;
		this.accountInfo = null;
		this.planRecord = null;

		if (file != null) {
			try {
				// Reads the whole internal file into a buffer sized from its length. If reading
				// throws, data stays null, and data.length then throws inside the outer try, which
				// logs the XML parser exception.
				data = new byte[(int) FileStreams.internalFileLength(file)];
				FileInputStream fi = FileStreams.openInternalInput(file);
				fi.read(data);
				fi.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// The holder's handler writes the parsed values back into this object's parse
				// fields through the reference passed here.
				holder = new ResponseParserHolder(this);

				int len = data.length;
				SAXParserFactory parserfactory = SAXParserFactory.newInstance();
				try {
					SAXParser sp = parserfactory.newSAXParser();

					XMLReader parser = sp.getXMLReader();
					// do not resolve external entities from the response
					try {
						// External general and parameter entities are switched off; a parser that
						// does not support either feature is used as it is.
						parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
						parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
						// feature not supported by this parser
					}
					parser.setContentHandler(holder.handler);

					// An empty file is logged and not parsed, so every parse field stays null.
					if (len == 0) {
						DebugLog.logError(49, "Server xml length is 0");
					} else {
						ByteArrayInputStream bis = new ByteArrayInputStream(data);
						InputSource is = new InputSource(bis);
						parser.parse(is);
					}
				} catch (Exception e) {
					DebugLog.logWarning(49, "SAX parser exception");
					DebugLog.logWarning(49, "expection message: %s", e.getMessage());

				} // catch

			} catch (Exception e) {
				DebugLog.logWarning(49, "XML parser exception");
				e.printStackTrace();
			} // catch
		}
		/*************** process webpage response now ***************/
		boolean fromPrepare = false;
		boolean blockingTime = false;

		// The flag is computed from the freshly parsed subscription, and fromPrepare records the
		// state on entry, before any transition below can leave the prepare states.
		blockingTime = isSpecialStatus(subscription);
		fromPrepare = this.isPrepareState();

		// A blocking "99" reply with a retry time suppresses subscription updates and re-arms
		// retry timer 3735566. Its response fields are then cleared, and the plans and account
		// data of this reply are not processed.
		if (blockingTime) {
			if (subscription != null) {
				if (isSpecialStatus(subscription)) {
					if (subscription.retryActionTime != -1) {
						this.subscriptionSuppressed = true;
						// replace any pending retry
						EventDispatcher
								.cancelTimers(
										3735566,
										(Object) this);
						// use retry time
						messenger
								.scheduleTimer(
										3735566,
										subscription.retryActionTime, this);
					}
				}
			}

			subscription.responseCode = "";
			subscription.errorCode = "";
			subscription.errorDescription = "";
			subscription.retryActionTime = -1;

		} else {
			// Parsed plans replace and persist the local list; the UI sees them only outside the
			// prepare states, and handleSubscriptionStatus shows them during a prepare.
			if (fetchedPlans != null) {
				if (fetchedPlans != null) {
					this.plans = fetchedPlans;
					savePlans();
				}

				if (this.isPrepareState() == false) {
					dispatchUiEvent(
							127, 0, 0, this.plans, true);
				}
			}

			if (ratingResponse != null) {
				DebugLog.logDebug(49, "Received post rating response: %s",
						ratingResponse.type);
			}
			// order of this code is relevant
			// first check for a plan, then update subscription
			if (subscriptionSuppressed) {
				// While suppressed, the parsed status is discarded, so neither preferences nor the
				// state machine change.
				this.subscription = null;
			} // if

			if (subscription != null) {
				// Merges the parsed plan with the cached plan of the same order: empty strings and
				// size -1 mean missing and are taken from the cached plan. Only non-empty values
				// are then stored. For example, order 3 with an empty title and a cached plan 3
				// titled "Basic" stores "Basic" under key 14337.
				if (this.planRecord != null) {
					if (this.planRecord.order != -1) {
						int planOrder = this.planRecord.order;

						MessageEntry p = null;

						if (this.plans != null) {
							for (int i = 0; i < plans.size(); ++i) {
								p = (MessageEntry) plans.elementAt(i);
								if (p.order == planOrder) {
									// found
									break;
								}

								// Resetting p on each miss means p is non-null after the loop only
								// when a plan with that order was found.
								p = null;
							}
						}

						preferences
								.isPresent(
										13936,
										planRecord.order);

						if (p != null) {
							if (planRecord.status.length() == 0) {
								planRecord.status = p.status;
							}
							if (planRecord.title.length() == 0) {
								planRecord.title = p.title;
							}
							if (planRecord.detail.length() == 0) {
								planRecord.detail = p.detail;
							}
							if (this.planRecord.size == -1) {
								this.planRecord.size = p.size;
							}
							if (planRecord.label.length() == 0) {
								planRecord.label = p.label;
							}
							if (planRecord.url.length() == 0) {
								planRecord.url = p.url;
							}
						}

						if (planRecord.status.length() != 0) {
							preferences
									.store(
											14340,
											0, planRecord.status);
						}

						if (planRecord.title.length() != 0) {
							preferences
									.store(
											14337,
											0, planRecord.title);
						}

						if (planRecord.detail.length() != 0) {
							preferences
									.store(
											14338,
											0, planRecord.detail);
						}

						if (planRecord.size != -1) {
							preferences
									.isPresent(
											13937,
											planRecord.size);

						}

						if (planRecord.label.length() != 0) {
							preferences
									.store(
											14339,
											0, planRecord.label);
						}

						if (planRecord.url.length() != 0) {
							preferences
									.store(
											14341,
											0, planRecord.url);
						}
					}
					// The parsed plan is attached even when its order is -1, in which case nothing
					// was stored for it.
					subscription.message = planRecord;
					selectedPlanId = planRecord.order;
				} else if (subscription.statusCode == 0 ||
						subscription.statusCode == 2) {
					// Without a plan in the reply, statuses 0 and 2 take their plan from
					// preferences.
					planRecord = new MessageEntry();
					loadPlanFromPrefs(planRecord);
					subscription.message = planRecord;
				}

				// Persists status and timestamp, then saveSubscription replaces any removal timer
				// and schedules the alarm.
				preferences
						.isPresent(
								13921,
								subscription.statusCode);
				preferences
						.isPresent(
								13922, (int)
										subscription.timestamp);
				saveSubscription(subscription);

				// Outside prepare, the status maps to state inputs: 0 to 20, 1 to 18, 2 to 21, 3,
				// 6 and 7 to 19, 5 to 24, 8 to 22, 9 to 23, while -1 and 4 feed nothing. During
				// prepare, handleSubscriptionStatus maps it instead.
				if (this.isPrepareState() == false) {
					onTimerInput(
							3);
					switch (subscription.statusCode) {
						case -1:
						case 4:
							break;
						case 0:
							handleStateEvent(20);
							break;
						case 1:
							handleStateEvent(18);
							break;
						case 2:
							handleStateEvent(21);
							break;
						case 3:
						case 6:
						case 7:
							handleStateEvent(19);
							break;
						case 5:
							handleStateEvent(24);
							break;
						case 8:
							handleStateEvent(22);
							break;
						case 9:
							handleStateEvent(23);
							break;
						default:
							DebugLog.logError(49,
									"Invalid subscription status %",
									subscription.statusCode);
							break;
					}
					notifySubscriptionChange(subscription);
				} // isPrepareState == false

			}

			// Outside prepare with a local config pending, stored confidence and text override the
			// server values so the pending upload is not undone. Otherwise server values are
			// stored, and empty server strings are replaced by stored ones. Language follows only
			// pendingConfig, whatever fromPrepare is.
			if (this.accountInfo != null) {
				// update preferences
				if (fromPrepare == false && pendingConfig != null) {
					this.accountInfo.confidence =
							preferences.queryInt(
									13888,
									0, 0);
				} else {
					preferences
							.isPresent(13888,
									accountInfo.confidence);
				}

				if (fromPrepare == false && pendingConfig != null) {
					this.accountInfo.text =
							preferences
									.readValue(14084,
											0, "");
				} else if (this.accountInfo.text != null &&
						this.accountInfo.text.length() != 0) {
					String value2 = this.accountInfo.text;
					preferences
							.store(14084,
									0, value2);
				} else {
					this.accountInfo.text =
							preferences
									.readValue(14084,
											0, "");
				}

				if (this.pendingConfig == null) {
					if (this.accountInfo.language != null &&
							this.accountInfo.language.length() != 0) {
						String value1 = this.accountInfo.language;
						preferences
								.store(
										14083,
										0, value1);
					} else {
						this.accountInfo.language =
								preferences
										.readValue(14083,
												0, "");
					}
				} else {
					this.accountInfo.language =
							preferences
									.readValue(14083,
											0, "");
				}

				this.dispatchUiEvent(
						129, 0, 0,
						this.accountInfo, true);
			}
			// Chooses the prepare input from what this reply held: nothing gives 26, both plans
			// and account data give 29, account data alone gives 28, and plans alone give 27.
			if (isPrepareState()) {
				if (accountInfo == null && fetchedPlans == null) {
					handleStateEvent(26);
				} else if (accountInfo != null && fetchedPlans != null) {
					handleStateEvent(29);
				} else if (accountInfo != null) {
					handleStateEvent(28);
				} else {
					handleStateEvent(27);
				}
			} // isPrepareState

		} // if


	} // parseServerXml()

	public final boolean isDebug() {
		return (this.debugFlag);
	}

	protected final boolean handleDebugCommand(String cmd) {
		boolean dispatched = true;

		// cmd must be non-empty since its first character selects the action; unknown characters
		// return false.
		switch (cmd.charAt(0)) {
			case '0':
				// reset completely
				setState(0);
				messenger.dispatch(3735554, null,
						1, 0);
				break;
			case '1':
				boolean success = false;
				// Forcing active works only from state 9; elsewhere only the failure is logged.
				if (state == 9) {
					loadSubscription();
					subscription.statusCode = 1;
					saveSubscription(subscription);
					handleStateEvent(18);
					preferences
							.isPresent(
									13921,
									subscription.statusCode);
					subscription.responseCode = "";
					subscription.errorCode = "";
					subscription.errorDescription = "";
					dispatchUiEvent(
							128, 0, 0,
							subscription, true);
					success = true;
				}

				DebugLog.logError(49,
						"Force Vtt Subscription State to Active %s",
						success ? "succeeded" : "failed");
				break;
			case '8':

				this.debugFlag = !this.debugFlag;
				this.dispatchUiEvent(133,
						0, 0, null, false);
				break;
			default:
				dispatched = false;
				break;
		} // switch

		return (dispatched);
	} // handleDebugCommand()

	/************************************************************************
	 * getPrimaryMdn -
	 ************************************************************************/
	public final String getPrimaryMdn() {
		// Key 14083 is also the key where applyConfig and the parse store the account language,
		// and where setCredentials stores its first argument.
		return preferences.readValue(
				14083, 0, "");
	}

	/************************************************************************
	 * onPrepare -
	 ************************************************************************/
	@Override
	public final void start() {

		// Builds with both debug and test disabled advance without preparing. Otherwise state 3
		// advances at once, and other states may prepare first.
		if (BuildConfig.debugEnabled == false &&
				BuildConfig.testEnabled == false) {
			this.networkManager.advance();
		} // if
		else {
			if (this.state == 3) {
				this.networkManager.advance();
			}

			else {
				if (this.state == 0) {
					// With the UI open in state 0 and no MDN stored, the UI is asked for one
					// through event 123, and rerunPrepare later supplies it.
					if (isOpen) {
						if (Strings.isBlank(getMdn())) {
							DebugLog.logWarning(49,
									" Target MDN is null, notify GUI for user input");
							this.dispatchUiEvent(123,
									0, 0, null, false);

							this.networkManager.advance();
							return;
						}

						this.pendingPrepare = true;
					} // if
				} // if

				String mdn = getMdn();
				// Only a valid phone number becomes the target and starts the prepare through
				// input 1.
				if (Validation.isValidPhone(mdn)) {
					this.targetMdn = new String(mdn);
					handleStateEvent(1);
				} // if

				this.networkManager.advance();
			} // else

		} // else
	} // onPrepare()

	/************************************************************************
	 * onRefresh -
	 ************************************************************************/
	@Override
	public final void stop() {
		// Posts the refresh message so reloading and UI updates run later through handleEvent,
		// then re-enables the REST client.
		this.messenger.dispatch(3735560,
				null, 0, 0);
		this.actionHandler.enable();
		this.networkManager.advance();
	} // onRefresh()

	/************************************************************************
	 * getSecondaryMdn -
	 ************************************************************************/
	public final String getSecondaryMdn() {
		// Reads key 14084, which applyConfig and the parse also use for the account text.
		return preferences.readValue(
				14084,
				0, "");
	}

	/************************************************************************
	 * onActivateRequest -
	 ************************************************************************/
	public final void onActivateRequest() {
		// Input 4 from state 3 or 14 moves to deactivating and sends unsubscribe; other states log
		// it.
		this.handleStateEvent(4);
	} // onActivateRequest()

	/************************************************************************
	 * onVmsDone - feeds the result of the VMS setup to the state machine
	 ************************************************************************/
	public final void onVmsDone() {
		// Input 5 is used in state 7 and input 3 in every other state.
		int event_input = 3;
		if (this.state == 7) {
			event_input = 5;
		}
		DebugLog.logDebug(49,
				"done vms setup " + event_input + "/" + this.state);
		this.handleStateEvent(event_input);
	} // onVmsDone()

	public final void deleteGreeting() {

		// A non-zero status from the delete is logged as a warning; the file name is kept either
		// way.
		int status = FileOperations.deleteFile(greetingFile);
		if (status != 0) {
			DebugLog.logWarning(
					49,
					"Delete greeting file error : " +
							greetingFile);
		} else {
			DebugLog.logDebug(49,
					"greeting file deleted : " + greetingFile);
		}
	}

	/************************************************************************
	 * onDeactivateRequest -
	 ************************************************************************/
	public final void onDeactivateRequest() {
		// Feeds input 4, the same input as onActivateRequest.
		this.handleStateEvent(4);
	} // onDeactivateRequest()

	/************************************************************************
	 * onPreActivate -
	 ************************************************************************/
	public final void onPreActivate() {
		this.handleStateEvent(0);
	}

	/************************************************************************
	 * onResume - continues a prepare that was waiting
	 ************************************************************************/
	public final void onResume() {
		// Continues the prepare that start deferred while the service was in state 0 with the UI
		// open.
		if (this.pendingPrepare) {
			this.handleStateEvent(1);
		} // if
	}

	/************************************************************************
	 * onExitSurvey -
	 ************************************************************************/
	public final void onExitSurvey() {
		DebugLog.logDebug(49, "done exit survey state=" + this.state);
		this.handleStateEvent(8);

	}

	/************************************************************************
	 * onInactiveRequest -
	 ************************************************************************/
	public final void onInactiveRequest() {
		this.handleStateEvent(7);
		return;
	}

	/************************************************************************
	 * onDelayedOptIn -
	 ************************************************************************/
	public final void onDelayedOptIn() {
		this.handleStateEvent(14);
	}

} // VttService
