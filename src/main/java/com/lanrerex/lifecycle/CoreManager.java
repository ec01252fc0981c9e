/*
 * Runs the engine's lifecycle through static state. start creates the component singletons in a
 * fixed order and keeps references to them, stop tears them down in two passes, and
 * getProcessDelay is polled between the two to run due work and report how long to wait before the
 * next poll. All three share the state field and the component references; because these are
 * static, there is one engine per class loader. getProcessDelay checks state first, so it returns
 * at once while the engine is stopped.
 */
package com.lanrerex.lifecycle;

import com.lanrerex.build.BuildConfig;
import com.lanrerex.core.Clock;
import com.lanrerex.core.EventManager;
import com.lanrerex.core.StartupManager;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.NetworkManager;
import com.lanrerex.runtime.Notifier;
import com.lanrerex.dm.DmService;
import com.lanrerex.http.RestService;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.CM_FileReceiver;
import com.lanrerex.integration.network.NetworkStateMonitor;
import com.lanrerex.mms.MmsService;
import com.lanrerex.netmgr.NetManager;
import com.lanrerex.vtt.VttService;
import com.lanrerex.sms2.SmsService;
import com.lanrerex.vnotes.VnotesService;

/**
 * CoreManager is the stop/start controller for the CM engine.
 */
public final class CoreManager {

    /**
     * These are the lifecycle values held in state. STATE_PROCESSING is only set inside
     * getProcessDelay while it collects timers, and it is put back to STATE_ENGINE_STARTED before
     * that method returns.
     */
    private static final int STATE_ENGINE_STOPPED = 0;
    private static final int STATE_ENGINE_STARTING = 1;
    private static final int STATE_ENGINE_STARTED = 2;
    private static final int STATE_PROCESSING = 3;
    private static final int STATE_ENGINE_STOPPING = 4;

    private static int state = STATE_ENGINE_STOPPED;
    private static boolean stopping = false;

    /**
     * These are references to the component singletons, kept by start and used by stop. Each stays
     * null until start assigns it, and statusMonitor stays null unless the build config enables
     * it, so stop's null checks skip anything that was never created.
     */
    private static EventDispatcher pollTimer = null;
    private static SmsService dataStore = null;
    private static ConfigHost linkLayer = null;
    private static NetworkManager networkManager = null;
    private static MmsService connection = null;
    private static RestService workerPool = null;
    private static DmService serviceHost = null;
    private static VnotesService retryScheduler = null;
    private static VttService statusMonitor = null;
    private static Notifier notifier = null;

    /**
     * Starts the CM engine.
     */
    public static void start () {
        // State leaves stopped here, so a getProcessDelay call made while the components are still
        // being created no longer returns the stopped value.
        state = CoreManager.STATE_ENGINE_STARTING;
        CoreManager.stopping = false;

        long now = Clock.getTickTime();
        long nowUTC = Clock.getUtcTime();
        DebugLog.logInfo(23, CM_App.getVersionName());
        DebugLog.logInfo(23, "tick time: %d", now);
        DebugLog.logInfo(23, "utc time: %d", nowUTC);

        CoreManager.pollTimer = EventDispatcher.getInstance();
        EventDispatcher.clearAll();
        CoreManager.linkLayer = ConfigHost.getInstance();
        ConfigHost.init();
        NetManager.getInstance();
        NetManager.initHandlers();
        com.lanrerex.blocking.NetManager.init();
        CoreManager.networkManager = NetworkManager.getInstance();
        CoreManager.networkManager.start();
        CoreManager.dataStore = SmsService.getInstance();
        CoreManager.dataStore.start();
        CoreManager.connection = MmsService.getInstance();
        CoreManager.workerPool = RestService.getInstance();
        CoreManager.serviceHost = DmService.getInstance();
        CoreManager.retryScheduler = VnotesService.getInstance();
        CoreManager.retryScheduler.onCreate();

        if (BuildConfig.statusMonitorEnabled) {
            CoreManager.statusMonitor = VttService.getInstance();
            CoreManager.statusMonitor.initialize();
        }
        StartupManager.getInstance().start();

        CoreManager.notifier = Notifier.getInstance();
        CoreManager.notifier.resetState();

        // State is marked started before the file receiver registers and before resets are
        // cancelled, so these last two steps run while state already reads started.
        state = CoreManager.STATE_ENGINE_STARTED;

        CM_FileReceiver.register();

        CoreManager.serviceHost.cancelResets();
    }

    /**
     * Stops the CM engine.
     */
    public static void stop () {
        state = CoreManager.STATE_ENGINE_STOPPING;

        // In the first pass, each component that is still referenced is asked to shut down, in
        // close to the reverse of start's order, while every reference is kept.
        if (CoreManager.retryScheduler != null) {
            CoreManager.retryScheduler.onDestroy();
        }

        if (CoreManager.statusMonitor != null) {
            CoreManager.statusMonitor.shutdown();
        }

        if (CoreManager.serviceHost != null) {
            CoreManager.serviceHost.finish();
        }

        if (CoreManager.connection != null) {
            CoreManager.connection.shutdown();
        }

        if (CoreManager.workerPool != null) {
            CoreManager.workerPool.close();
        }

        if (CoreManager.dataStore != null) {
            CoreManager.dataStore.disconnect();
            CoreManager.dataStore.clearListeners();
        }

        if (CoreManager.networkManager != null) {
            CoreManager.networkManager.stop();
        }

        if (CoreManager.pollTimer != null) {
            EventDispatcher.reset();
        }

        // In the second pass, singletons are reset and the fields are nulled. This must follow the
        // first pass, because nulling a field earlier would cause its shutdown call above to be
        // skipped.
        if (CoreManager.retryScheduler != null) {
            VnotesService.reset();
            CoreManager.retryScheduler = null;
        }

        if (CoreManager.statusMonitor != null) {
            VttService.clearInstance();
            CoreManager.statusMonitor = null;
        }

        if (CoreManager.serviceHost != null) {
            DmService.clearInstance();
            CoreManager.serviceHost = null;
        }

        if (CoreManager.connection != null) {
            MmsService.reset();
            CoreManager.connection = null;
        }

        if (CoreManager.workerPool != null) {
            RestService.reset();
            CoreManager.workerPool = null;
        }

        if (CoreManager.dataStore != null) {
            CoreManager.dataStore.reset();
            CoreManager.dataStore = null;
        }

        if (CoreManager.networkManager != null) {
            NetworkManager.resetInstance();
            CoreManager.networkManager = null;
        }

        if (CoreManager.notifier != null) {
            Notifier.resetInstance();
            CoreManager.notifier = null;
        }

        if (CoreManager.linkLayer != null) {
            ConfigHost.release();
            CoreManager.linkLayer = null;
        }

        if (CoreManager.pollTimer != null) {
            EventDispatcher.resetInstance();
            CoreManager.pollTimer = null;
        }

        // These releases run unconditionally, unlike the component steps above, so they happen
        // even if start never ran.
        CM_FileReceiver.unregister();

        NetManager.getInstance();
        NetManager.releaseHandlers();
        com.lanrerex.blocking.NetManager.shutdown();

        NetworkStateMonitor.release();

        state = CoreManager.STATE_ENGINE_STOPPED;
    }

    /**
     * Collects the next timer of the components and computes how long to wait
     * before this method should be called again.
     * 
     * @return the delay in milliseconds, at least 50 and at most Integer.MAX_VALUE;
     *         4294967295 while the engine is stopped.
     */
    public static long getProcessDelay () {
        // While stopped, no component is asked for timers and the fixed stopped value is returned
        // at once.
        if (CoreManager.state == CoreManager.STATE_ENGINE_STOPPED) {
            return 4294967295L;
        }

        long now = Clock.getTickTime();
        DebugLog.logInfo(23, "DoPro Start %d ms", now);

        // earlier starts far ahead of now and is lowered to each component's absolute deadline.
        // The time handed to the components is one second ahead of the current tick.
        long earlier = now + 4294967295L;
        now += 1000L;
        int reason = 0;

        // Ask all components for timers
        CoreManager.state = CoreManager.STATE_PROCESSING;

        VnotesService.getInstance();
        if (4294967295L != 4294967295L) {
            long when = Clock.getTickTime() + 4294967295L;
            if (earlier > when) {
                earlier = when;
                reason = 28;
            }
        }

        if (BuildConfig.statusMonitorEnabled) {
            VttService.getInstance();
            if (4294967295L != 4294967295L) {
                long when = Clock.getTickTime() + 4294967295L;
                if (earlier > when) {
                    earlier = when;
                    reason = 49;
                }
            }
        }

        EventDispatcher.getInstance();
        // A returned delay equal to 4294967295 is not merged. Any other delay is relative, so the
        // current tick is added to compare it with earlier. reason records which source won the
        // minimum and is only logged.
        long delay = EventDispatcher.runPending(now, true);
        if (delay != 4294967295L) {
            delay += Clock.getTickTime();

            if (earlier > delay) {
                earlier = delay;
                reason = 1;
            }
        }

        EventManager.getInstance();
        delay = EventManager.runDue(now, true);
        if (delay != 4294967295L) {
            delay += Clock.getTickTime();

            if (earlier > delay) {
                earlier = delay;
                reason = 1;
            }
        }

        CoreManager.state = CoreManager.STATE_ENGINE_STARTED;

        // The deadline is turned back into a wait measured from a fresh tick reading, with a floor
        // of 50 ms. At tick 10,020, a deadline of 10,200 gives 180, while a deadline of 10,030 is
        // not past 10,070 and gives 50.
        now = Clock.getTickTime();
        if (earlier > now + 50L) {
            now = earlier - now;
        } else {
            now = 50L;
        }

        DebugLog.logInfo(23,
                         "DoPro %d ms, mod:%d",
                         now,
                         reason);

        // With no timer, the wait is about 4294967295 ms, which is capped to Integer.MAX_VALUE,
        // 2147483647.
        if (now > Integer.MAX_VALUE) {
            now = Integer.MAX_VALUE;
        }

        return now;
    }
}
