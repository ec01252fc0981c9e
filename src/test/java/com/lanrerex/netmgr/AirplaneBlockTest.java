package com.lanrerex.netmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sending holds while airplane mode is on and resumes after, through the handlers CoreManager starts. */
@RunWith(RobolectricTestRunner.class)
public class AirplaneBlockTest {

    private static void airplane(boolean on) {
        Intent intent = new Intent("com.lanrerex.app.vnotes.AIRPLANE_MODE");
        intent.putExtra("Data1", -2);
        intent.putExtra("Data2", on);
        ConnectionStateManager.getInstance().accept(intent);
    }

    @After
    public void tearDown() {
        NetManager.releaseHandlers();
    }

    @Test
    public void airplaneModeHoldsSendingUntilOff() {
        NetManager.getInstance();
        NetManager.initHandlers();
        ConnectionStateManager.getInstance().initialize();
        airplane(true);
        assertEquals(2, ConnectionStateManager.getInstance().getCurrentStatus());
        assertFalse(NetManager.requestNetType(0, 0));
        airplane(false);
        assertTrue(ConnectionStateManager.getInstance().getCurrentStatus() != 2);
    }
}
