// Stand-in for the voicemail (MMS) server, which can't be had: a small working server on
// 127.0.0.1 that keeps the notes posted to it and answers with real PDUs built by the project's
// own codec (PduWriter, PduReader), and applies the DM sync (delete, move, read) that the phone
// posts on queue M to the notes it holds, and sends a delete made here back the same way.
// Tests and the start command point config 4864 at url().
package com.lanrerex.stub.voicemail;

import com.lanrerex.auth.ByteReader;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.mms.MmsLogEntry;
import com.lanrerex.mms.PduReader;
import com.lanrerex.mms.PduWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class VoicemailServer {

    /** One stored note: its headers and parts as they were sent. */
    public static final class Note {
        public String key;
        public String transactionId;
        public int date;
        public int dateCreated;
        public int flags;
        public String from;
        public String fromName;
        public String to;
        public String subject;
        public String inReplyTo;
        /** The note that this one transcribes (x-vtt-id), for a V2T note. */
        public String vttId;
        public final List<MmsLogEntry> types = new ArrayList<MmsLogEntry>();
        public final List<byte[]> data = new ArrayList<byte[]>();
        public boolean acknowledged;
        /** DM sync as the phone reported it: the folder code (d, o, s, i), deleted, time read. */
        public String folder = "i";
        public boolean deleted;
        public int readTime;
    }

    private final HttpServer server;
    private final Map<String, Note> notes = new LinkedHashMap<String, Note>();
    private int nextKey = 1;
    /** An HTTP status that every POST is answered with instead, for a test of the server failing. */
    public volatile int failWith;

    public VoicemailServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    /** Base URL for config 4864; retrieval appends "<Q>.<key>". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/mms/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Note get(String key) {
        return notes.get(key);
    }

    public synchronized List<Note> notes() {
        return new ArrayList<Note>(notes.values());
    }

    /** Stores a note from another sender and returns its notice "N,<key>,<size>,<Q>". */
    public synchronized String announce(String from, String to, String subject, int type, byte[] audio, String queue) {
        Note n = new Note();
        n.from = from;
        n.to = to;
        n.subject = subject;
        n.date = (int) (System.currentTimeMillis() / 1000);
        MmsLogEntry e = new MmsLogEntry();
        e.offset = type;
        e.length = audio.length;
        n.types.add(e);
        n.data.add(audio);
        store(n);
        return "N," + n.key + "," + retrieveConf(n).length + "," + queue;
    }

    /** Stores the V2T transcript of a held note, as an x-vtt-id note with one text/xml part; returns its notice. */
    public synchronized String transcribe(String key, byte[] v2t) {
        Note held = notes.get(key);
        Note n = notes.get(announce(held.from, held.to, null, 524290, v2t, "V").split(",")[1]);
        n.vttId = key;
        return "N," + n.key + "," + retrieveConf(n).length + ",V";
    }

    /**
     * Deletes a held note here, as the carrier's own mailbox would, and returns the notice of the DM
     * edit that tells the phone: a queue M note whose part 65539 is one record as dm/DmdParser reads
     * it (command 0, name "vn/<folder>/<key>.vn", data size 0).
     */
    public synchronized String delete(String key) {
        Note held = notes.get(key);
        held.deleted = true;
        byte[] name = ("vn/" + held.folder + "/" + key + ".vn").getBytes();
        byte[] record = new byte[name.length + 6];
        record[0] = record[1] = (byte) 0x80;
        record[2] = (byte) 0x81;
        System.arraycopy(name, 0, record, 3, name.length);
        record[name.length + 4] = (byte) 0x83;
        record[name.length + 5] = (byte) 0x80;
        return announce("dm@dm-host.example", held.to, null, 65539, record, "M");
    }

    private void store(Note n) {
        n.key = Integer.toHexString(nextKey++).toUpperCase();
        notes.put(n.key, n);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] reply;
        if ("GET".equals(ex.getRequestMethod())) {
            String path = ex.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            Note n = notes.get(name.substring(name.indexOf('.') + 1));
            if (n == null) {
                send(ex, 404, new byte[0]);
                return;
            }
            reply = retrieveConf(n);
        } else if (failWith != 0) {
            send(ex, failWith, new byte[0]);
            return;
        } else {
            reply = post(readAll(ex.getRequestBody()));
        }
        send(ex, reply == null ? 400 : 200, reply == null ? new byte[0] : reply);
    }

    /** Answers m-send-req and m-forward-req with their confs, and takes m-notifyresp-ind. */
    private byte[] post(byte[] body) {
        PduReader r = new PduReader();
        r.setData(body, 0, body.length);
        if (r.readTokenCode() != 140) {
            return null;
        }
        int type = r.readTokenCode();
        r.skipField();
        Note n = new Note();
        String location = null;
        int status = 128;
        boolean parts = false;
        while (r.hasMore() && !parts) {
            int code = r.readByte();
            if ((code & 0x80) != 0) {
                switch (code) {
                case 152: n.transactionId = r.readString(); break;
                case 133: n.date = r.readUint(); break;
                case 137: ObjectRef name = new ObjectRef(null); n.from = r.readEncodedString(name); break;
                case 151: n.to = r.appendString(n.to); break;
                case 150: n.subject = r.readText(); break;
                case 131: location = r.readString(); break;
                case 132: r.readTokenCode(); parts = true; break;
                default: r.skipValue();
                }
            } else if (r.matchText("date-created")) {
                n.dateCreated = (int) Long.parseLong(r.readString(), 16);
            } else if (r.matchText("flags")) {
                n.flags = (int) Long.parseLong(r.readString(), 16);
            } else if (r.matchText("from-name")) {
                n.fromName = r.readString();
            } else if (r.matchText("in-reply-to")) {
                n.inReplyTo = r.readString();
            } else {
                r.skipInt();
                r.skipLongInt();
            }
            r.skipField();
        }
        switch (type) {
        case 131: // m-notifyresp-ind: the note is acknowledged, no PDU comes back
            Note acked = notes.get(n.transactionId);
            if (acked == null) {
                return null;
            }
            acked.acknowledged = true;
            return new byte[0];
        case 128: // m-send-req
            int count = parts ? r.readMaybeLength() : 0;
            for (int i = 0; i < count && r.hasMore(); i++) {
                int headerLength = r.readPartHeaderLength();
                MmsLogEntry e = new MmsLogEntry();
                e.length = r.readPartDataLength();
                e.offset = r.readInteger(headerLength);
                ObjectRef len = new ObjectRef(e.length);
                byte[] bytes = r.hasMore() ? r.readBytes(len) : new byte[0];
                if (bytes.length != e.length) {
                    break;
                }
                n.types.add(e);
                n.data.add(bytes);
            }
            if (n.transactionId == null || n.to == null || n.types.size() != count || count == 0) {
                status = 226; // message format corrupt
            } else if (n.types.get(0).offset == 65539) { // DM sync on queue M
                return conf(129, n.transactionId, sync(n) ? 128 : 228, null);
            } else {
                store(n);
            }
            return conf(129, n.transactionId, status, status == 128 ? n.key : null);
        case 137: // m-forward-req
            Note old = location == null ? null : notes.get(location);
            if (old == null || n.to == null) {
                return conf(138, n.transactionId, 228, null); // message not found
            }
            Note copy = new Note();
            copy.transactionId = n.transactionId;
            copy.date = n.date;
            copy.from = n.from;
            copy.to = n.to;
            copy.subject = old.subject;
            copy.types.addAll(old.types);
            copy.data.addAll(old.data);
            store(copy);
            return conf(138, n.transactionId, 128, copy.key);
        default:
            return null;
        }
    }

    /**
     * Applies a DM sync request as DmProvisioner sends it: part 65539 holds the journal's records
     * as dm/MessageEncoder writes them (0x80 state, 0x81 "vn/" and the path, 0x83 data length,
     * 0x84 its offset in part 65538). A path "<d|o|s|i>/<guid>.vn" deletes the note there, ".ed"
     * puts it in that folder with the fields that vnotes/Encoder wrote (0x81 the time read).
     * Returns false when a record names no held note.
     */
    private boolean sync(Note n) {
        byte[] data = n.data.size() > 1 ? n.data.get(1) : new byte[0];
        Fields toc = new Fields(n.data.get(0), 0, n.data.get(0).length);
        boolean found = true;
        String path = null;
        int length = 0;
        int offset = 0;
        for (int field = toc.next(); ; field = toc.next()) {
            if (field == 0x80 || field < 0) {
                found &= path == null || apply(path.substring(path.indexOf('/') + 1), data, offset, length);
                path = null;
                length = offset = 0;
                if (field < 0) {
                    break;
                }
                toc.number(); // the state
            } else if (field == 0x81) {
                path = toc.readString();
            } else if (field == 0x83) {
                length = toc.number();
            } else if (field == 0x84) {
                offset = toc.number();
            } else {
                toc.skip();
            }
        }
        return found;
    }

    private boolean apply(String path, byte[] data, int offset, int length) {
        int slash = path.indexOf('/');
        int dot = path.lastIndexOf('.');
        Note held = slash < 0 || dot < slash ? null : notes.get(path.substring(slash + 1, dot));
        if (held == null) {
            return false;
        }
        String folder = path.substring(0, slash);
        if (path.endsWith(".vn")) {
            held.deleted |= folder.equals(held.folder);
            return true;
        }
        held.folder = folder;
        Fields fields = new Fields(data, offset, offset + length);
        for (int field = fields.next(); field >= 0; field = fields.next()) {
            int value = fields.number();
            if (field == 0x81) {
                held.readTime = value;
            }
        }
        return true;
    }

    /** Tagged fields of a DM record or edit: a tag byte, then a value in ByteReader's forms. */
    private static final class Fields extends ByteReader {
        Fields(byte[] bytes, int from, int to) {
            buffer = bytes;
            pos = from;
            limit = Math.min(to, bytes.length);
        }

        /** The next tag, or -1 at the end or after a malformed value. */
        int next() {
            return pos < limit && status < 3 ? buffer[pos++] & 0xFF : -1;
        }

        int number() {
            return readInt();
        }

        void skip() {
            skipAttribute();
            // a skipped value leaves status 2, which readString refuses; like dm/DmdParser, the next field reads afresh
            status = status == 2 ? 0 : status;
        }
    }

    private static byte[] conf(int type, String transactionId, int status, String messageId) {
        byte[] buf = new byte[64 + (transactionId == null ? 0 : transactionId.length())];
        PduWriter w = new PduWriter();
        w.begin(buf, buf.length);
        w.writeHeader(140, type);
        w.writeText(152, transactionId == null ? "" : transactionId);
        w.endHeaders();
        w.writeHeader(146, status);
        w.writeText(139, messageId);
        byte[] out = new byte[w.length()];
        System.arraycopy(buf, 0, out, 0, out.length);
        return out;
    }

    /** m-retrieve-conf of a stored note, in the header codes MmsService.receiveData reads. */
    private static byte[] retrieveConf(Note n) {
        byte[] buf = new byte[1024];
        PduWriter w = new PduWriter();
        w.begin(buf, buf.length);
        w.writeHeader(140, 132);
        w.writeText(139, n.key);
        w.endHeaders();
        w.writeText(133, n.date);
        w.writeNamed("date-created", n.dateCreated);
        w.writeNamed("flags", n.flags);
        w.writeFrom(n.from);
        w.writeNamed("from-name", n.fromName);
        w.writeHeader(151, n.to);
        w.writeText(150, n.subject);
        w.writeNamed("in-reply-to", n.inReplyTo);
        w.writeNamed("x-vtt-id", n.vttId);
        w.writeHeader(132, 163);
        w.writePartCount(n.types.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(buf, 0, w.length());
        for (int i = 0; i < n.types.size(); i++) {
            w.begin(buf, buf.length);
            w.writePart(n.types.get(i));
            out.write(buf, 0, w.length());
            out.write(n.data.get(i), 0, n.data.get(i).length);
        }
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int k; (k = in.read(b)) > 0; ) {
            out.write(b, 0, k);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
    }
}
