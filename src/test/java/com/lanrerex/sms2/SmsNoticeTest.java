package com.lanrerex.sms2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.message.OutgoingMessage;
import com.lanrerex.integration.message.SmsSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.sms.FakeSmsServer;

/** CM-SMS notices as ServiceMessageHandler hands them on: SmsSender's filter, SmsService, listeners by app id. */
@RunWith(RobolectricTestRunner.class)
public class SmsNoticeTest {
    private static final String MDN = "5551230000";
    private CmSms received;

    @Before
    public void setUp() {
        ConfigHost.getInstance().storeValue(0, 0, MDN, false);
        SmsService.getInstance().start();
        SmsService.getInstance().addListener(new MessageFilter() {
            public int handle(CmSms msg) {
                if (!"MMS".equals(msg.getAppId())) {
                    return 0;
                }
                received = msg;
                return 1;
            }
        });
    }

    private static boolean deliver(String text) {
        OutgoingMessage msg = new OutgoingMessage();
        msg.setText(text);
        return SmsSender.applyFilter(msg);
    }

    @Test
    public void mmsNoticeGivesKeySizeAndQueue() throws Exception {
        assertTrue(deliver(FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", "N,abc123,1F40,q7")));
        ParsedRecord record = (ParsedRecord) ParsedRecord.parse(received.getPayload());
        assertEquals("abc123", record.getKey());
        assertEquals(0x1F40, record.getSequence());
        assertEquals("q7", record.getPayload());
    }

    @Test
    public void noticeWithBadCheckOrOtherPhoneIsDropped() throws Exception {
        String good = FakeSmsServer.buildCmSms(MDN, "New voice note", "MMS", "N,abc123,1F40,q7");
        assertFalse(deliver(good.replace("abc123", "abc124")));
        assertFalse(deliver(FakeSmsServer.buildCmSms("5559999999", "New voice note", "MMS", "N,abc123,1F40,q7")));
        assertNull(received);
    }

    @Test
    public void cfgNoticeChangesConfigValue() throws Exception {
        String url = "http://127.0.0.1:8080/rest";
        String payload = "s0.6144=" + Integer.toHexString(url.length()) + url;
        assertTrue(deliver(FakeSmsServer.buildCmSms(MDN, "Configuration", "CFG", payload)));
        assertEquals(url, ConfigHost.getInstance().readValue(6144, 0, null));
    }
}
