package com.lanrerex.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.internal.telephony.GsmAlphabet;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.app.Engine;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.mms.MmsService;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.sms.FakeSmsServer;

/** New-message notices as the running app gets them: SMS_RECEIVED to CM_SMSReceiver, or the fake-SMS socket. */
@RunWith(RobolectricTestRunner.class)
public class SmsNoticeTest {
    private static final String MDN = "5551230000";
    private ServiceController<CM_Service> service;
    private FakeSmsServer fakeSms;

    private void startApp() {
        service = Engine.start();
        idle();
        ConfigHost.getInstance().storeValue(0, 0, MDN, false);
        // the voicemail server that a notice sends the app to fetch from is not part of this test
        ConfigHost.getInstance().storeValue(4864, 0, "http://127.0.0.1:9/", false);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(CM_Service.getHandler().getLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        if (fakeSms != null) {
            fakeSms.close();
        }
        Engine.stop(service);
    }

    /** A GSM SMS-DELIVER PDU from the given sender, 7-bit text. */
    private static byte[] pdu(String from, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0); // no SMSC
        out.write(0x04); // SMS-DELIVER
        out.write(from.length());
        out.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            out.write((hi << 4) | (from.charAt(i) - '0'));
        }
        out.write(0); // PID
        out.write(0); // DCS: 7-bit
        out.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        byte[] ud = GsmAlphabet.stringToGsm7BitPacked(text);
        out.write(ud, 0, ud.length);
        return out.toByteArray();
    }

    private static void receiveSms(String text) throws Exception {
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] {pdu("5550001111", text)});
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, null);
        idle();
    }

    /** The notice the voice-note queue keeps: {key, size, content location}. */
    private static Object[] savedNotice() {
        Object session = ((Object[]) ReflectionHelpers.getField(MmsService.getInstance(), "clients"))[0];
        Object notices = ReflectionHelpers.getField(session, "sendHelper");
        return new Object[] {ReflectionHelpers.getField(notices, "sender"), ReflectionHelpers.getField(notices, "msgId"),
                ReflectionHelpers.getField(notices, "subject")};
    }

    @Test
    public void mmsNoticeReachesVoiceNoteQueueWithKeySizeAndQueue() throws Exception {
        startApp();
        receiveSms(FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", "N,abc123,1F40,V"));
        assertEquals("abc123", savedNotice()[0]);
        assertEquals(0x1F40, savedNotice()[1]);
        assertEquals("V.abc123", savedNotice()[2]);
    }

    @Test
    public void noticeWithBadCheckOrForOtherPhoneIsDropped() throws Exception {
        startApp();
        String good = FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", "N,abc123,1F40,V");
        receiveSms(good.replace("abc123", "abc124"));
        receiveSms(FakeSmsServer.buildCmSms("5559999999", "New voice note", "MMS", "N,abc123,1F40,V"));
        assertNull(savedNotice()[0]);
    }

    @Test
    public void cfgNoticeOnFakeSmsSocketChangesConfigValue() throws Exception {
        fakeSms = new FakeSmsServer();
        ConfigHost config = ConfigHost.getInstance();
        config.setFlag(1028, 0, 1, false);
        config.setFlag(1029, 0, 0x7F000001, false);
        config.setFlag(1030, 0, fakeSms.getPort(), false);
        config.storeValue(0, 0, MDN, false);
        startApp();
        // the client waits 10 s before it looks at its socket again
        for (int i = 0; i < 300 && fakeSms.getMdn() == null; i++) {
            Thread.sleep(50);
        }
        String url = "http://127.0.0.1:8080/rest";
        assertTrue(fakeSms.announce("CFG", "s0.6144=" + Integer.toHexString(url.length()) + url, "Configuration"));
        for (int i = 0; i < 100 && !url.equals(config.readValue(6144, 0, null)); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(url, config.readValue(6144, 0, null));
    }
}
