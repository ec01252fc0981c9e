package com.lanrerex.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.stub.voicemail.VoicemailServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The codec round-trips what it writes: a note sent with PduWriter comes back in a retrieve conf. */
@RunWith(RobolectricTestRunner.class)
public class PduCodecTest {

    private static byte[] exchange(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            OutputStream os = c.getOutputStream();
            os.write(body);
            os.close();
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    @Test
    public void sentNoteComesBackAsRetrieveConf() throws Exception {
        VoicemailServer server = new VoicemailServer();
        try {
            byte[] audio = "#!AMR\nframes".getBytes();
            MmsLogEntry part = new MmsLogEntry();
            part.offset = 131081;
            part.length = audio.length;
            MmsSendRequest2 sm = new MmsSendRequest2();
            sm.transactionId = "1A2B";
            sm.from = "+15550001";
            sm.subject = "+15550002,bob@mail.example";
            sm.bcc = "hello";
            int size = PduWriter.sizeOf(sm) + PduWriter.sizeOfCount(1);
            byte[] pdu = new byte[size + PduWriter.sizeOfParts(new MmsLogEntry[] {part}, 1)];
            PduWriter w = new PduWriter();
            w.begin(pdu, pdu.length);
            w.writeHeader(140, 128);
            w.writeText(152, sm.transactionId);
            w.endHeaders();
            w.writeFrom(sm.from);
            w.writeHeader(151, sm.subject);
            w.writeText(150, sm.bcc);
            w.writeHeader(132, 163);
            w.writePartCount(1);
            assertEquals(size, w.length());
            w.writePart(part);
            System.arraycopy(audio, 0, pdu, w.length(), audio.length);

            PduReader r = new PduReader();
            byte[] conf = exchange(server.url(), pdu);
            r.setData(conf, 0, conf.length);
            assertEquals(140, r.readTokenCode());
            assertEquals(129, r.readTokenCode());
            String key = server.notes().get(0).key;

            byte[] rc = exchange(server.url() + "V." + key, null);
            r.setData(rc, 0, rc.length);
            assertEquals(140, r.readTokenCode());
            assertEquals(132, r.readTokenCode());
            r.skipField();
            String to = null;
            String subject = null;
            String from = null;
            int contentType = 0;
            while (r.hasMore() && contentType == 0) {
                switch (r.readByte()) {
                case 151: to = r.appendString(to); break;
                case 150: subject = r.readText(); break;
                case 137: from = r.readEncodedString(new ObjectRef(null)); break;
                case 132: contentType = r.readTokenCode(); break;
                default: r.skipValue();
                }
                r.skipField();
            }
            assertEquals("+15550002,bob@mail.example", to);
            assertEquals("hello", subject);
            assertEquals("+15550001", from);
            assertEquals(1, r.readMaybeLength());
            int headerLength = r.readPartHeaderLength();
            ObjectRef len = new ObjectRef(r.readPartDataLength());
            assertEquals(131081, r.readInteger(headerLength));
            assertEquals("#!AMR\nframes", new String(r.readBytes(len)));
            r.skipField();
            assertFalse(r.hasError());
            assertTrue(r.remainingUnread() == 0);
        } finally {
            server.stop();
        }
    }
}
