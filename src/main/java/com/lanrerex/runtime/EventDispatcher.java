/*
 * Runs a single-threaded event loop over four static lists: listeners, posted events, millisecond
 * timers and second-based alarms. Producers call postEvent, scheduleTimer or scheduleAlarm on the
 * shared instance. The host calls runPending again and again; it hands each due item to dispatch
 * and returns how long the host may sleep. dispatch calls each listener whose group matches the
 * high 16 bits of the event type. Only the constructor creates the lists, so getInstance must have
 * run before any static method is used, and a new instance after resetInstance replaces the lists
 * and drops whatever was queued.
 */
package com.lanrerex.runtime;

import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.core.Clock;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.holders.OneBasedVector;

public final class EventDispatcher {
    private static Clock clock;
    private static OneBasedVector listeners;
    private static OneBasedVector pendingEvents;
    /**
     * Timers are sorted by due time, latest first, so the earliest sits at index size and is taken
     * from the end; scheduleAlarm keeps alarms in the same order.
     */
    private static OneBasedVector timers;
    private static OneBasedVector alarms;
    /**
     * Labels indexed by the high 16 bits of a type; only the debug logs read them, bounded by
     * these 61 entries, as eventNames is by its 79.
     */
    public static String[] serviceNames = {"All", "AppletManager", "CallLegSipControl", "Configuration", "ContactsService", "DmMms", "DmService", "DoApiService", "File", "GlmsApp", "GlmsService", "GlmsXcap", "HttpRequest", "MmsService", "MmsTransport", "NatTraversalService", "PollLicenseEntry", "PollLicenseVm", "ProxyControlServer", "PttApp", "PttService", "Purchase", "PushLicenseEntry", "RtcpService", "ScriptEngine", "SEScriptDatabase", "SipCaller", "SipManager", "SipRegistrar", "SipSubscriber", "SmsSender", "Socket", "SocketMgr", "SQAPackageAgentService", "SQAProfileDatabase", "SQAScheduler", "SQAScriptAgent", "SQAService", "SQAStateAgentService", "SQATriggerService", "StartupManager", "StunAgent", "SturnClientTransaction", "Vm", "VnotesApp", "VnotesMms", "VnotesService", "VoipPttSipControl", "VoIPSipService", "XcapDecoder", "XcapService", "SIPVzwPttRegMgr", "ConnectionMgr", "MPTTParser", "CallLegSipControlMgr", "PttLocalStore", "Vocoder", "Vtt", "RESTService", "VttRestClient", "RestTransport"};
    protected static String[] eventNames = {"User Sign In", "User Sign Out", "User Reg Started", "User Reg Complete", "User Reg Ending", "User Reg Failed", "User Reg MIP Refresh", "15 Minute Retry Timer Started", "PRD Timer Started", "2 Successive 404 Received", "Shutdown", "Net Block Added", "Net Block Removed", "Net IP Refresh", "Net Change", "Net Service", "QOS Deactivate", "QOS Release", "QOS Reserve Fail", "QOS Active Fail", "Slot Cycle", "Net System Id", "Net Traffic", "Rotated EP", "SIP Available", "SIP EOX", "Database Changed Item", "Subscription Status", "Subscription Notify", "Subscription Asynchronous Notify", "Subscription Cancel Notify", "New Provision Values", "Caller Status", "Caller Invite", "Caller Info", "Caller Bye", "Caller Invite Received", "Caller Incoming Call Terminated", "Caller Invite Ack", "Caller Info Received", "Caller Bye Received", "User Activity", "User Presence Status", "Low Heap", "PTT Call Start", "PTT Call End", "Lifecycle Suspend", "Lifecycle Resume", "Voice Call Start", "Voice Call End", "VoIP Call Start", "VoIP Call End", "File Space Freed", "Config Override", "Target Phonebook Changed", "Contacts Phonebook Changed", "JAD File", "Non-CM App Activity", "Idle Screen Changed", "Target Config Changed", "User ID Changed", "Timezone Changed", "Subscription timer received", "Rtcp timer received", "Buddy version received", "Mdn received", "Negotiated version received", "Features services received", "Hsbi received", "Bsip received", "Bls received", "Ua received", "Sid received", "Bem received", "Dmti received", "Comp received", "Buddyinfo received", "Group version received", "Voip service enable state"};
    private static EventDispatcher instance = null;

    protected EventDispatcher() {
        clock = Clock.getInstance();
        listeners = new OneBasedVector();
        pendingEvents = new OneBasedVector();
        timers = new OneBasedVector();
        alarms = new OneBasedVector();
    }

    /**
     * Puts a group number into the high 16 bits of a type, so groupOf(40) is 2621440.
     */
    public static final int groupOf(int i) {
        return i << 16;
    }

    // Dispatches due timers, alarms and queued events; returns the delay in milliseconds until the next one is due.
    public static long runPending(long j, boolean z) {
        // j is a deadline on the Clock.nowMillis scale, and z forces one posted event to be
        // dispatched even when that deadline has passed.
        long nextAllowedTime;
        long c = 0L;
        // Each pass fires at most one due timer, or failing that one due alarm, and repeats while
        // time remains. A posted event is taken only when nothing fired or time ran out, so timers
        // and alarms go ahead of queued events.
        while (true) {
            long jCurrentTime = Clock.nowMillis();
            int size = timers.size();
            boolean z4;
            if (size > 0 && ((Timer) timers.get(size)).time < jCurrentTime) {
                Timer timer = (Timer) timers.remove(size);
                if (timer != null) {
                    dispatch(timer);
                    z4 = true;
                } else {
                    z4 = false;
                }
            } else {
                int size2 = alarms.size();
                long jB = size2 > 0 ? Clock.nowSeconds() : 0L;
                if (size2 > 0 && ((Alarm) alarms.get(size2)).time <= jB) {
                    Alarm alarm = (Alarm) alarms.remove(size2);
                    if (alarm != null) {
                        dispatch(alarm);
                        z4 = true;
                    } else {
                        z4 = false;
                    }
                } else {
                    z4 = false;
                }
            }
            if (z4 && Clock.nowMillis() < j) {
                continue;
            }
            if (pendingEvents.size() <= 0 || !(z || (Clock.nowMillis() < j))) {
                break;
            }
            int size4 = pendingEvents.size();
            if (size4 >= 0) {
                // Takes the element at index size, the end opposite the one postEvent inserts at.
                Event event = (Event) pendingEvents.remove(size4);
                if (event != null) {
                    dispatch(event);
                }
            }
            z = false;
        }
        // Sleep estimate: 1 ms while events remain queued, otherwise the time to the earliest
        // timer or alarm, whichever comes sooner.
        if (pendingEvents.size() > 0) {
            nextAllowedTime = 1;
        } else {
            long jCurrentTime2 = Clock.nowMillis();
            int size5 = timers.size();
            if (size5 > 0) {
                Timer timer2 = (Timer) timers.get(size5);
                if (timer2.time < jCurrentTime2) {
                    return 1L;
                }
                nextAllowedTime = timer2.time - jCurrentTime2;
            } else {
                nextAllowedTime = 4294967295L;
            }
            int size6 = alarms.size();
            if (size6 > 0) {
                c = Clock.nowSeconds();
            }
            if (size6 > 0) {
                Alarm alarm2 = (Alarm) alarms.get(size6);
                if (alarm2.time <= c) {
                    nextAllowedTime = 1;
                } else {
                    // Alarms count in seconds, so the gap is scaled to milliseconds; an alarm 2 s
                    // away beats a timer 2500 ms away and gives 2000.
                    long j3 = (alarm2.time - c) * 1000;
                    if (j3 < nextAllowedTime) {
                        nextAllowedTime = j3;
                    }
                }
            }
        }
        return nextAllowedTime;
    }

    public static EventDispatcher getInstance() {
        if (instance == null) {
            DebugLog.logForcedDebug(1, "Creating CM_EventManager instance");
            instance = new EventDispatcher();
        }
        return instance;
    }

    /**
     * Removes every queued event with this type and this same target object. It scans from index
     * size down to 1, so a removal never shifts an entry not yet checked; cancelEventsFor does the
     * same, matching the target alone.
     */
    public static void cancelEvent(int i, Object obj) {
        int size = pendingEvents.size();
        while (size > 0) {
            Event event = (Event) pendingEvents.get(size);
            if (event.target == obj && event.type == i) {
                pendingEvents.remove(size);
            }
            size--;
        }
    }

    private static void dispatch(Event event) {
        // The event's group is its high 16 bits, and group 0 reaches every listener.
        int i = event.type & (-65536);
        int size = listeners.size();
        // Clearing the flags marks every current listener as not yet called; entries added during
        // dispatch start active and so miss this event.
        for (int i2 = 1; i2 <= size; i2++) {
            ((ListenerEntry) listeners.get(i2)).active = false;
        }
        int i3 = 0;
        // Each round searches, wrapping around from just after the last listener called, for the
        // first entry still inactive. The flag tracks progress, not an index, because handlers may
        // add or remove listeners meanwhile.
        while (size > 0) {
            ListenerEntry listenerEntry = null;
            int i4 = 0;
            int i5 = 0;
            while (true) {
                if (i5 >= size) {
                    i4 = i5;
                    break;
                }
                // With size 3 and i3 = 3, offsets 0 and 1 give indices 1 and 2.
                int i6 = ((i3 + i5) % size) + 1;
                listenerEntry = (ListenerEntry) listeners.get(i6);
                if (!listenerEntry.active) {
                    i4 = i5;
                    i3 = i6;
                    break;
                }
                i5++;
            }
            if (i4 == size) {
                return;
            }
            // Flagging before the handler runs keeps this loop from picking the same entry again.
            listenerEntry.active = true;
            // The event is delivered if it is in group 0, if its group equals the listener's, or
            // if the listener registered with group 0 as a catch-all.
            if (i == 0 || i == listenerEntry.group || listenerEntry.group == 0) {
                CM_Service.awaitHandler();
                listenerEntry.listener.handleEvent(event.type, event.target, event.arg1, event.arg2);
            }
            size = listeners.size();
        }
    }

    public static void cancelEventsFor(Object obj) {
        int size = pendingEvents.size();
        while (size > 0) {
            if (((Event) pendingEvents.get(size)).target == obj) {
                pendingEvents.remove(size);
            }
            size--;
        }
    }

    /**
     * 2621440 equals groupOf(40), so every result lies in group 40 with i as its low 16 bits.
     */
    public static final int eventOf(int i) {
        return 2621440 + i;
    }

    public static void clearAll() {
        listeners.clear();
        pendingEvents.clear();
        timers.clear();
        alarms.clear();
    }

    /**
     * Removes only one entry that matches both group and listener, the one at the highest index; a
     * listener added twice needs two calls.
     */
    public static void removeListener(int i, EventListener eventListener) {
        int size = listeners.size();
        while (size > 0) {
            ListenerEntry listenerEntry = (ListenerEntry) listeners.get(size);
            if (listenerEntry.group != i || listenerEntry.listener != eventListener) {
                size--;
            } else {
                listeners.remove(size);
                return;
            }
        }
    }

    /**
     * Cancels every timer and alarm with this type and target, scanning from the end;
     * cancelTimersFor ignores the type.
     */
    public static void cancelTimers(int i, Object obj) {
        int size = timers.size();
        while (size > 0) {
            Timer timer = (Timer) timers.get(size);
            if (timer.target == obj && timer.type == i) {
                timers.remove(size);
            }
            size--;
        }
        int size2 = alarms.size();
        while (size2 > 0) {
            Alarm alarm = (Alarm) alarms.get(size2);
            if (alarm.target == obj && alarm.type == i) {
                alarms.remove(size2);
            }
            size2--;
        }
    }

    public static void cancelTimersFor(Object obj) {
        int size = timers.size();
        while (size > 0) {
            if (((Timer) timers.get(size)).target == obj) {
                timers.remove(size);
            }
            size--;
        }
        int size2 = alarms.size();
        while (size2 > 0) {
            if (((Alarm) alarms.get(size2)).target == obj) {
                alarms.remove(size2);
            }
            size2--;
        }
    }

    public static void reset() {
        clock = null;
        listeners.clear();
        pendingEvents.clear();
        timers.clear();
        alarms.clear();
    }

    /**
     * Only forgets the instance; the lists survive until the next getInstance builds new ones.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * i2 is a delay in whole seconds, and the long multiply prevents int overflow: i2 = 5 at
     * nowMillis 1000 is due at 6000.
     */
    public final void scheduleTimer(int i, int i2, Object obj) {
        long jC = (i2 * 1000L) + Clock.nowMillis();
        Timer timer = new Timer(this);
        timer.time = jC;
        timer.type = i;
        timer.target = obj;
        timer.arg1 = 0;
        timer.arg2 = 0;
        timer.flags = 0;
        int size = timers.size();
        // Walks back past entries due at or before the new time. With times 30, 20, 10, a new 15
        // lands at index 3. A new 20 lands ahead of the existing 20, so the older one fires first.
        while (size > 0 && jC >= ((Timer) timers.get(size)).time) {
            size--;
        }
        timers.add(size + 1, timer);
        String str = "CM+OS timer " + (timer.type >> 16 < 61 ? serviceNames[timer.type >> 16] : "unknown gp") + (((timer.type & 65535) < 79 ? eventNames[timer.type & 65535] : "unknown evt") + " " + timer.time);
        DebugLog.logDebug(1, str);
        CM_Service.wakeUp();
    }

    /**
     * A new entry starts active, so a listener added while dispatch runs is not called for the
     * event being delivered.
     */
    public final void addListener(int i, EventListener eventListener) {
        ListenerEntry listenerEntry = new ListenerEntry(this);
        listenerEntry.group = i;
        listenerEntry.listener = eventListener;
        listenerEntry.active = true;
        listeners.add(listenerEntry);
    }

    public final void postEvent(int i, Object obj, int i2, int i3) {
        Event event = new Event(this);
        event.type = i;
        event.target = obj;
        event.arg1 = i2;
        event.arg2 = i3;
        event.flags = 0;
        pendingEvents.insertElementAt(event, 0);
    }

    /**
     * The same as postEvent; callers use both names.
     */
    public final void dispatch(int i, Object obj, int i2, int i3) {
        postEvent(i, obj, i2, i3);
    }

    /**
     * j is an absolute time on the Clock.nowSeconds scale, not a delay, and the alarm gets the
     * fixed type 3735561.
     */
    public final void scheduleAlarm(long j, Object obj) {
        Alarm alarm = new Alarm(this);
        alarm.time = j;
        alarm.type = 3735561;
        alarm.target = obj;
        alarm.arg1 = 0;
        alarm.arg2 = 0;
        alarm.flags = 0;
        int size = alarms.size();
        while (size > 0 && j >= ((Alarm) alarms.get(size)).time) {
            size--;
        }
        alarms.add(size + 1, alarm);
        DebugLog.logDebug(1, "CM+OS alarm " + (alarm.type >> 16 < 61 ? serviceNames[alarm.type >> 16] : "unknown gp") + ((alarm.type & 65535) < 79 ? eventNames[alarm.type & 65535] : "unknown evt") + alarm.time);
        CM_Service.wakeUp();
    }
}
