/*
 * Keeps process-wide event state in static lists: registered handlers, queued events, timers due
 * at a millisecond time, and delayed events due at a second time. Producers add work with
 * queueEvent and scheduleTimer, and a driver calls runDue in a loop. runDue passes due timers, due
 * delayed events and queued events to dispatch, which calls each handler whose group matches the
 * top 16 bits of the event id. runDue then returns how long the driver may wait. getInstance must
 * run before any static method, because its constructor creates the lists they all share. The
 * remove methods cancel queued or scheduled events by id and target.
 */
package com.lanrerex.core;

import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.h.OneBasedVector;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.runtime.EventDispatcher;

public final class EventManager {
    /**
     * Indexed by group number (event id shifted right 16), only to name timers in scheduleTimer's
     * debug log.
     */
    public static String serviceNames[] = { "All", "AppletManager",
            "CallLegSipControl", "Configuration", "ContactsService", "DmMms",
            "DmService", "DoApiService", "File", "GlmsApp", "GlmsService",
            "GlmsXcap", "HttpRequest", "MmsService", "MmsTransport",
            "NatTraversalService", "PollLicenseEntry", "PollLicenseVm",
            "ProxyControlServer", "PttApp", "PttService", "Purchase",
            "PushLicenseEntry", "RtcpService", "ScriptEngine",
            "SEScriptDatabase", "SipCaller", "SipManager", "SipRegistrar",
            "SipSubscriber", "SmsSender", "Socket", "SocketMgr",
            "SQAPackageAgentService", "SQAProfileDatabase", "SQAScheduler",
            "SQAScriptAgent", "SQAService", "SQAStateAgentService",
            "SQATriggerService", "StartupManager", "StunAgent",
            "SturnClientTransaction", "Vm", "VnotesApp", "VnotesMms",
            "VnotesService", "VoipPttSipControl", "VoIPSipService",
            "XcapDecoder", "XcapService", "SIPVzwPttRegMgr", 
            "ConnectionMgr", "MPTTParser", "CallLegSipControlMgr", "PttLocalStore",
            "Vocoder", "Vtt", "RESTService", "VttRestClient", "RestTransport" };

    /**
     * Indexed by the low 16 bits of an event id, again only for scheduleTimer's debug log.
     */
    protected static String eventNames[] = { "User Sign In", "User Sign Out",
            "User Reg Started", "User Reg Complete", "User Reg Ending",
            "User Reg Failed", "User Reg MIP Refresh",
            "15 Minute Retry Timer Started", "PRD Timer Started",
            "2 Successive 404 Received", "Shutdown", "Net Block Added",
            "Net Block Removed", "Net IP Refresh", "Net Change", "Net Service",
            "QOS Deactivate", "QOS Release", "QOS Reserve Fail",
            "QOS Active Fail", "Slot Cycle", "Net System Id", "Net Traffic",
            "Rotated EP", "SIP Available", "SIP EOX",
            "Database Changed Item", "Subscription Status",
            "Subscription Notify", "Subscription Asynchronous Notify",
            "Subscription Cancel Notify", "New Provision Values",
            "Caller Status", "Caller Invite", "Caller Info", "Caller Bye",
            "Caller Invite Received", "Caller Incoming Call Terminated",
            "Caller Invite Ack", "Caller Info Received", "Caller Bye Received",
            "User Activity", "User Presence Status", "Low Heap",
            "PTT Call Start", "PTT Call End", "Lifecycle Suspend",
            "Lifecycle Resume", "Voice Call Start", "Voice Call End",
            "VoIP Call Start", "VoIP Call End", "File Space Freed",
            "Config Override", "Target Phonebook Changed",
            "Contacts Phonebook Changed", "JAD File", "Non-CM App Activity",
            "Idle Screen Changed", "Target Config Changed", "User ID Changed",
            "Timezone Changed", "Subscription timer received",
            "Rtcp timer received", "Buddy version received", "Mdn received",
            "Negotiated version received", "Features services received",
            "Hsbi received", "Bsip received", "Bls received", "Ua received",
            "Sid received", "Bem received", "Dmti received", "Comp received",
            "Buddyinfo received", "Group version received",
            "Voip service enable state" };

    /**
     * HandlerEntry records of group, handler and visited flag; their order sets the order in which
     * dispatch calls them.
     */
    private static OneBasedVector handlers;

    private static OneBasedVector pendingEvents;

    /**
     * Kept in descending dueTime order by scheduleTimer, so the entry at size() is the earliest
     * and is the only one runDue examines.
     */
    private static OneBasedVector timers;

    /**
     * ClockEvents with dueTime in seconds; runDue and its wait calculation look only at the entry
     * at size().
     */
    private static OneBasedVector delayedEvents;

    private static Clock clock;


    private static EventManager instance = null;

    /**
     * Each construction replaces the clock and all four static lists, so anything queued before a
     * resetInstance/getInstance pair is dropped.
     */
    protected EventManager() {
        clock = Clock.create();

        handlers = new OneBasedVector();
        pendingEvents = new OneBasedVector();
        timers = new OneBasedVector();
        delayedEvents = new OneBasedVector();
    }

    /**
     * Group 0 acts as a wildcard in dispatch: an event in group 0 goes to every handler, and a
     * handler in group 0 gets every event.
     */
    public static final int groupNone() {
        return 0;
    }

    /**
     * Puts the group index in the upper 16 bits, the same bits dispatch masks out; toGroup(40) is
     * 40 * 65536 = 2621440.
     */
    public static final int toGroup(int gpIndex) {
        return gpIndex << 16;
    }

    /**
     * Runs one pass of the loop and returns a wait in milliseconds before the next pass is worth
     * running. maxProcessTime is an absolute Clock.millis() deadline. Due timers and delayed
     * events are handled one at a time while the deadline has not passed. Queued events are taken
     * one per iteration while it has not passed, or once regardless when processAll is set.
     */
    public static long runDue(long maxProcessTime, boolean processAll) {
        while (true) {
            long currentTime = Clock.millis();
            boolean pendingEventsHandled = false;

            // A due timer is handled in preference to a delayed event; a timer due exactly at
            // currentTime is not taken yet because the test is strict.
            int numTimers = timers.size();
            if (numTimers > 0
                    && ((TimerEvent) timers.get(numTimers)).dueTime < currentTime) {
                TimerEvent evp = (TimerEvent) timers.remove(numTimers);
                if (evp != null) {
                    dispatch(evp);
                    pendingEventsHandled = true;
                }
            } else {
                long currentTimeSec = 0;
                int numDelayedEvents = delayedEvents.size();
                if (numDelayedEvents > 0) {
                    // Seconds are read only when there is a delayed event to compare against.
                    currentTimeSec = Clock.seconds();
                }

                if (numDelayedEvents > 0
                        && ((ClockEvent) delayedEvents.get(numDelayedEvents)).dueTime <= currentTimeSec) {
                    ClockEvent evp = (ClockEvent) delayedEvents
                            .remove(numDelayedEvents);
                    if (evp != null) {
                        dispatch(evp);
                        pendingEventsHandled = true;
                    }
                }
            }

            // After a timer or delayed event, loop straight back to look for more due ones before
            // touching the queue, as long as the deadline has not passed.
            if (pendingEventsHandled && isBefore(maxProcessTime)) {
                continue;
            }

            // One queued event per iteration; control then returns to the top, so timers that fell
            // due during its handler come first.
            if (pendingEvents.size() > 0 && (processAll || isBefore(maxProcessTime))) {
                int evIndex = pendingEvents.size();
                Event ev = null;
                if (evIndex >= 0) {
                    ev = (Event) pendingEvents.remove(evIndex);
                }
                if (ev != null) {
                    dispatch(ev);
                }
                // Cleared so that processAll forces at most one event past the deadline; further
                // queued events need time left before maxProcessTime.
                processAll = false;
                continue;
            }

            break;
        }

        // A pending event means 1 ms. Otherwise the wait is the earlier of the next timer and the
        // next delayed event, or 0xFFFFFFFF ms when neither exists. Example: a timer due in 5000
        // ms and a delayed event due in 3 s give 3000.
        long waitDuration = 0;
        if (pendingEvents.size() > 0) {
            waitDuration = 1;
        } else {
            long currentTime = Clock.millis();
            int numTimers = timers.size();
            if (numTimers > 0) {
                TimerEvent evp = (TimerEvent) timers.get(numTimers);
                if(evp.dueTime < currentTime) {
                    // An overdue timer asks for a 1 ms retry without looking at delayed events.
                    return 1;
                }
                waitDuration = evp.dueTime - currentTime;
            } else {
                waitDuration = 0xFFFFFFFFL; // a large number will do
            }

            long currentTimeSec = 0;
            int numDelayedEvents = delayedEvents.size();
            if (numDelayedEvents > 0) {
                currentTimeSec = Clock.seconds();
            }

            if (numDelayedEvents > 0) {
                ClockEvent evp = (ClockEvent) delayedEvents.get(numDelayedEvents);
                if (evp.dueTime <= currentTimeSec) {
                    waitDuration = 1;
                } else {
                    // Seconds are converted to ms, so a delayed event 2 s ahead competes as 2000
                    // against the timer wait.
                    long dueTimeMs = (evp.dueTime - currentTimeSec) * 1000;
                    if (dueTimeMs < waitDuration) {
                        waitDuration = dueTimeMs;
                    }
                }
            }
        }

        return waitDuration;
    }

    public static void removeEvents(int eventId, Object target) {
        // Walks from the end so that removing entry c leaves the unvisited indexes 1..c-1 where
        // they were.
        for (int c = pendingEvents.size(); c > 0; c--) {
            Event e = (Event) pendingEvents.get(c);
            if (e.target == target && e.eventId == eventId) {
                pendingEvents.remove(c);
            }
        }
    }

    /**
     * Calls each handler at most once for ev. Handlers may add or remove handlers while being
     * called, so progress is tracked by each entry's visited flag rather than by a fixed index.
     * The scan resumes after the last position served.
     */
    private static void dispatch(Event ev) {
        // Group of the event, e.g. 0x00280001 & 0xFFFF0000 gives 0x00280000, the value toGroup(40)
        // yields.
        int gp = (ev.eventId & 0xFFFF0000);

        int count = handlers.size();

        // Clear every existing flag; entries added later by addHandler start as visited and are
        // skipped for this event.
        for (int i = 1; i <= count; i++) {
            ((HandlerEntry) handlers.get(i)).visited = false;
        }

        int lastPos = 0;
        while (count > 0) {
            int pos = 0;
            HandlerEntry entry = null;
            int c = 0;
            while (c < count) {
                // Round-robin position, one-based: with count 3 and lastPos 2, c = 0 gives 3 and c
                // = 1 gives 1.
                pos = ((lastPos + c) % count) + 1;
                entry = (HandlerEntry) handlers.get(pos);
                if (!entry.visited) {
                    break;
                }
                c++;
            }
            if (c == count) {
                // It means there is no handler entry whose visited value is false
                break;
            }

            entry.visited = true;

            // Matches when the event is in group 0, the groups are equal, or the handler is
            // registered with group 0.
            if (gp == 0 || gp == entry.group || entry.group == 0) {
                CM_Service.awaitHandler();
                entry.handler.handleEvent(ev.eventId, ev.target, ev.arg1, ev.arg2);
            }

            // Re-read because the handler just called may have changed the list; a smaller count
            // still keeps pos within 1..count through the modulo.
            count = handlers.size();
            lastPos = pos;
        }
    }

    /**
     * Same backward scan as removeEvents, but drops every queued event for target whatever its id;
     * targets are compared by identity.
     */
    public static void removeEventsByTarget(Object target) {
        for (int c = pendingEvents.size(); c > 0; c--) {
            Event e = (Event) pendingEvents.get(c);
            if (e.target == target) {
                pendingEvents.remove(c);
            }
        }
    }

    /**
     * True while the absolute deadline has not been reached.
     */
    private static boolean isBefore(long deadlineMs) {
        return Clock.millis() < deadlineMs;
    }

    /**
     * Ids built here land in group 40, so they match handlers added with toGroup(40); toEventId(1)
     * is 2621441.
     */
    public static final int toEventId(int eventIndex) {
        // event ids of group 40
        return (40 << 16) + eventIndex;
    }

    /**
     * Creates the instance lazily; the constructor's effect on the static lists happens only on
     * this first call or after resetInstance.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            Logger.logModule(1, "Creating CM_EventManager instance");
            instance = new EventManager();
        }
        return instance;
    }

    /**
     * Searches from the end and removes only the last entry whose group equals gpIndex exactly and
     * whose handler is p by identity; a handler added twice needs two calls.
     */
    public static void removeHandler(int gpIndex, EventHandler p) {
        int count = handlers.size();
        while (count > 0) {
            HandlerEntry ep = (HandlerEntry) handlers.get(count);
            if (ep.group == gpIndex && ep.handler == p) {
                handlers.remove(count);
                break;
            }
            count--;
        }
    }

    /**
     * Cancels matching entries in both the timer list and the delayed list, each scanned from the
     * end so that removals do not skip entries.
     */
    public static void removeTimers(int eventId, Object target) {
        for (int c = timers.size(); c > 0; c--) {
            TimerEvent e = (TimerEvent) timers.get(c);
            if (e.target == target && e.eventId == eventId) {
                timers.remove(c);
            }
        }

        for (int c = delayedEvents.size(); c > 0; c--) {
            ClockEvent e = (ClockEvent) delayedEvents.get(c);
            if (e.target == target && e.eventId == eventId) {
                delayedEvents.remove(c);
            }
        }
    }

    /**
     * Like removeTimers, but for every event id of target.
     */
    public static void removeTimersFor(Object target) {
        for (int c = timers.size(); c > 0; c--) {
            TimerEvent e = (TimerEvent) timers.get(c);
            if (e.target == target) {
                timers.remove(c);
            }
        }

        for (int c = delayedEvents.size(); c > 0; c--) {
            ClockEvent e = (ClockEvent) delayedEvents.get(c);
            if (e.target == target) {
                delayedEvents.remove(c);
            }
        }
    }

    /**
     * Empties the lists but keeps the instance, so getInstance will not recreate them.
     */
    public static void clearAll() {
        handlers.clear();
        pendingEvents.clear();
        timers.clear();
        delayedEvents.clear();
    }

    /**
     * Same as clearAll, except that the clock reference is also dropped.
     */
    public static void reset() {
        clock = null;
        handlers.clear();
        pendingEvents.clear();
        timers.clear();
        delayedEvents.clear();
    }

    /**
     * The next getInstance builds a new manager and new lists.
     */
    public static void resetInstance() {
        instance = null;
    }

    public final void scheduleTimer(int eventId, int secs, Object target) {
        // secs is widened before multiplying, so a large count such as 3,000,000 s gives
        // 3,000,000,000 ms instead of wrapping in int arithmetic.
        long dueTime = Clock.millis() + 1000 * (long) secs;

        TimerEvent evp = new TimerEvent(this);
        evp.dueTime = dueTime;
        evp.eventId = eventId;
        evp.target = target;
        evp.arg1 = 0;
        evp.arg2 = 0;
        evp.extra = 0;

        // Walk back from the end past entries due no later than the new one, then insert after the
        // first later one. With due times 30, 20, 10, a new 15 goes to position 3, giving 30, 20,
        // 15, 10. An equal due time lands before existing ones, so the earlier-scheduled timer
        // fires first.
        int c = timers.size();
        while (c > 0 && dueTime >= ((TimerEvent) timers.get(c)).dueTime) {
            c--;
        }

        timers.add(c + 1, evp);

        StringBuilder dbg = new StringBuilder("CM+OS timer ");
        // Naming for the log only: the high 16 bits pick a service name and the low 16 bits an
        // event name, with fallbacks when out of table range.
        int gp = evp.eventId >> 16;
        dbg.append((gp < 61) ? serviceNames[gp] : "unknown gp");
        int event = evp.eventId & 0x0000FFFF;
        dbg.append((event < 79) ? eventNames[event]
                : "unknown evt");
        dbg.append(" ").append(evp.dueTime);
        Logger.logDebug(1, dbg.toString());

        // Wakeup Service
        CM_Service.wakeUp();
    }

    public final void addHandler(int gpIndex, EventHandler p) {
        HandlerEntry ep = new HandlerEntry(this);
        ep.group = gpIndex;
        ep.handler = p;
        // Starts visited, so a dispatch already in progress does not call the new handler for its
        // current event.
        ep.visited = true;

        handlers.add(ep);
    }

    public final void queueEvent(int eventId, Object target, int arg1, int arg2) {
        Event evp = new Event(this);
        evp.eventId = eventId;
        evp.target = target;
        evp.arg1 = arg1;
        evp.arg2 = arg2;
        evp.extra = 0;

        // Inserted at the front while runDue removes from the end, so queued events leave in the
        // order they were queued.
        pendingEvents.insertElementAt(evp, 0);
        // Space freed (52), config changed (53) and MSID changed (60) are heard on the
        // dispatcher too, where the notes engine listens for them.
        if (eventId == 52 || eventId == 53 || eventId == 60) {
            EventDispatcher.getInstance().postEvent(eventId, target, arg1, arg2);
        }
    }
}
