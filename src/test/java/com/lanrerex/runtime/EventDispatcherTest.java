package com.lanrerex.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The dispatcher's queue: posting order, group routing, cancelling, the deadline rule and timers.
 */
@RunWith(RobolectricTestRunner.class)
public class EventDispatcherTest {
    private final List<String> seen = new ArrayList<String>();
    private EventDispatcher dispatcher;
    private ServiceController<CM_Service> service;

    private EventListener recorder(final String name) {
        return new EventListener() {
            @Override
            public void handleEvent(int type, Object target, int arg1, int arg2) {
                seen.add(name + ":" + Integer.toHexString(type) + "/" + arg1);
            }
        };
    }

    @Before
    public void setUp() {
        EventDispatcher.resetInstance();
        dispatcher = EventDispatcher.getInstance();
    }

    @After
    public void stopService() throws InterruptedException {
        if (service != null)
            Engine.stop(service);
    }

    @Test
    public void eventsReachMatchingGroupsInPostingOrder() {
        dispatcher.addListener(EventDispatcher.groupOf(5), recorder("g5"));
        dispatcher.addListener(0, recorder("all"));
        dispatcher.postEvent(EventDispatcher.groupOf(5) + 1, null, 1, 0);
        dispatcher.postEvent(EventDispatcher.groupOf(6) + 1, null, 2, 0);
        dispatcher.postEvent(1, null, 3, 0);

        EventDispatcher.runPending(Long.MAX_VALUE, false);

        assertEquals("[g5:50001/1, all:50001/1, all:60001/2, g5:1/3, all:1/3]", seen.toString());
    }

    @Test
    public void cancelledEventsAndRemovedListenersGetNothing() {
        EventListener listener = recorder("l");
        Object keep = new Object();
        Object drop = new Object();
        dispatcher.addListener(0, listener);
        dispatcher.postEvent(7, drop, 1, 0);
        dispatcher.postEvent(7, keep, 2, 0);
        dispatcher.postEvent(8, drop, 3, 0);
        EventDispatcher.cancelEvent(7, drop);

        EventDispatcher.runPending(Long.MAX_VALUE, false);
        assertEquals("[l:7/2, l:8/3]", seen.toString());

        EventDispatcher.removeListener(0, listener);
        dispatcher.postEvent(9, keep, 4, 0);
        EventDispatcher.runPending(Long.MAX_VALUE, false);
        assertEquals(2, seen.size());
    }

    @Test
    public void pastDeadlineOnlyTheForcedEventRuns() {
        dispatcher.addListener(0, recorder("l"));
        dispatcher.postEvent(1, null, 1, 0);
        dispatcher.postEvent(1, null, 2, 0);

        assertEquals(1L, EventDispatcher.runPending(0L, false));
        assertEquals(0, seen.size());

        assertEquals(1L, EventDispatcher.runPending(0L, true));
        assertEquals("[l:1/1]", seen.toString());

        assertEquals(4294967295L, EventDispatcher.runPending(Long.MAX_VALUE, false));
        assertEquals("[l:1/1, l:1/2]", seen.toString());
    }

    @Test
    public void dueTimersFireOnceInScheduleOrderAndTheNextSetsTheDelay() throws InterruptedException {
        // timers wake the service that runs the dispatcher
        service = Robolectric.buildService(CM_Service.class).create();
        dispatcher.addListener(0, recorder("l"));
        Object a = new Object();
        Object b = new Object();
        dispatcher.scheduleTimer(3, 0, a);
        dispatcher.scheduleTimer(4, 0, b);
        dispatcher.scheduleTimer(5, 60, a);
        dispatcher.scheduleTimer(6, 0, b);
        EventDispatcher.cancelTimers(6, b);
        Thread.sleep(5);

        long delay = EventDispatcher.runPending(Long.MAX_VALUE, false);
        assertEquals("[l:3/0, l:4/0]", seen.toString());
        assertTrue(delay > 55000L && delay <= 60000L);

        EventDispatcher.runPending(Long.MAX_VALUE, false);
        assertEquals(2, seen.size());
    }
}
