// Stand-in for the fake-SMS notification server that sms/SmsConnection connects to (config
// SIM_CONFIG_VALUE_ENABLE_FAKE_SMS, _IP, _PORT, _PING_TIME); not a real SMSC. Plain Java on
// 127.0.0.1 with an ephemeral port. A client registers with "kMDN" + int32 length + MDN and pings
// with "kPNG" + int32 0; announce() sends it a frame: a 4-byte tag, an int32 length, then a CM-SMS
// text signed for that MDN the way sms2/CmSms checks it (MD5 of MDN, key and body, Base64, 8 chars).
package standin.sms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Base64;

public final class FakeSmsServer implements Runnable {
    private final ServerSocket server;
    private volatile Socket client;
    private volatile String mdn;
    private volatile int pings;

    public FakeSmsServer() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this, "FakeSmsServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** MDN of the registered phone, or null before a "kMDN" arrives. */
    public String getMdn() {
        return mdn;
    }

    public int getPings() {
        return pings;
    }

    /** Builds a "//CM" message: text padded to 16+ chars, app id, payload, hex pad length, check. */
    public static String buildCmSms(String phone, String text, String appId, String payload) throws Exception {
        StringBuilder body = new StringBuilder(text);
        while (body.length() < 16) {
            body.append(' ');
        }
        body.append(appId).append(payload).append(Integer.toHexString(text.length() < 16 ? 16 : text.length()));
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(phone.getBytes());
        md5.update("SMS_AUTH_KEY".getBytes());
        md5.update(body.toString().getBytes());
        String sig = Base64.getEncoder().encodeToString(md5.digest());
        return body + sig.substring(0, 8) + "//CM";
    }

    /** Sends one signed notice to the registered phone; false when none is connected. */
    public synchronized boolean announce(String appId, String payload, String text) throws Exception {
        Socket s = client;
        if (s == null || mdn == null) {
            return false;
        }
        return send(buildCmSms(mdn, text, appId, payload));
    }

    /** Sends raw text in one frame (e.g. a notice with a wrong check). */
    public synchronized boolean send(String sms) throws IOException {
        Socket s = client;
        if (s == null) {
            return false;
        }
        byte[] data = sms.getBytes("UTF-8");
        DataOutputStream out = new DataOutputStream(s.getOutputStream());
        out.write("kSMS".getBytes());
        out.writeInt(data.length);
        out.write(data);
        out.flush();
        return true;
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] tag = new byte[4];
                in.readFully(tag);
                byte[] value = new byte[in.readInt()];
                in.readFully(value);
                if (!"kMDN".equals(new String(tag))) {
                    s.close();
                    continue;
                }
                mdn = new String(value);
                client = s;
                while (true) {
                    in.readFully(tag);
                    in.readFully(new byte[in.readInt()]);
                    if ("kPNG".equals(new String(tag))) {
                        pings++;
                    }
                }
            } catch (IOException e) {
                client = null;
            }
        }
    }

    public void close() throws IOException {
        server.close();
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }
}
