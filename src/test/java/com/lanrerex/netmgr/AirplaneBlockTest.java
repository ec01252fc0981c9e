package com.lanrerex.netmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanrerex.blocking.BlockingManager;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.connectivity.NetRequest;
import com.lanrerex.integration.connectivity.NetRequestRegistry;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** Sending holds while airplane mode is on and resumes after: the system broadcast through the running app; and while the
 * device's radio is off or in emergency-only service when the app starts; a finished network request holds it no more. */
@RunWith(RobolectricTestRunner.class)
public class AirplaneBlockTest {
    private ServiceController<CM_Service> service;

    private static void airplane(boolean on) {
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", on);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(CM_Service.getHandler().getLooper()).idle();
    }

    /** The device's service state, as the telephony service reports it. */
    private static void serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setServiceState(serviceState);
    }

    @After
    public void tearDown() throws InterruptedException {
        Engine.stop(service);
    }

    @Test
    public void airplaneModeHoldsSendingUntilOff() {
        service = Engine.start();
        // a request about to be sent readies the network handlers (auth/HttpConnection.open)
        NetManager.getHandlers()[0].initialize();
        airplane(true);
        assertEquals(2, ConnectionStateManager.getInstance().getCurrentStatus());
        assertFalse(NetManager.requestNetType(0, 0));
        airplane(false);
        assertNotEquals(2, ConnectionStateManager.getInstance().getCurrentStatus());
    }

    @Test
    public void radioOffAtStartHoldsSending() {
        serviceState(ServiceState.STATE_POWER_OFF);
        service = Engine.start();
        NetManager.getHandlers()[0].initialize();
        assertEquals(1, ConnectionStateManager.getInstance().getCurrentStatus());
        assertFalse(NetManager.requestNetType(0, 0));
        // so does the blocker that util/HttpConnection's requests wait on
        assertEquals(1, BlockingManager.getInstance().computeState());
    }

    @Test
    public void emergencyOnlyAtStartHoldsSending() {
        serviceState(ServiceState.STATE_EMERGENCY_ONLY);
        service = Engine.start();
        NetManager.getHandlers()[0].initialize();
        assertEquals(3, ConnectionStateManager.getInstance().getCurrentStatus());
        assertFalse(NetManager.requestNetType(0, 0));
        assertEquals(3, BlockingManager.getInstance().computeState());
    }

    @Test
    public void restartedRequestIsReleasedByFinish() throws InterruptedException {
        service = Engine.start();
        NetRequest first = NetRequestRegistry.create(8);
        first.start(listener(new int[1]));
        shadowOf(CM_Service.getHandler().getLooper()).idle();
        // the engine starts again, and the registry restarts every request it holds
        Engine.stop(service);
        service = Engine.start();
        first.finish();
        NetRequest next = NetRequestRegistry.create(8);
        int[] started = new int[1];
        next.start(listener(started));
        shadowOf(CM_Service.getHandler().getLooper()).idle();
        // the finished request holds the network no more, so the next one is started
        assertEquals(1, started[0]);
        next.finish();
        shadowOf(CM_Service.getHandler().getLooper()).idle();
        // the registry keeps its requests for good; later tests' starts must not restart these
        Vector<?> requests = ReflectionHelpers.getStaticField(NetRequestRegistry.class, "requests");
        requests.remove(first);
        requests.remove(next);
    }

    /** Counts the network starts a request is told of. */
    private static ServiceListener listener(int[] started) {
        return new ServiceListener() {
            @Override
            public void onStarted(int result) {
                started[0]++;
            }

            @Override
            public void onStopped(int result) {
            }
        };
    }
}
