/*
 * Parses HTTP Basic and Digest authentication challenges, stores the parsed state as a database
 * item, and builds the matching Authorization header value. An instance starts idle, and either
 * parseChallenge (from a challenge string) or restore (from a stored item) moves it to active. A
 * failed parse or load moves it to an unknown state instead, and no code here returns it to idle,
 * so each instance is prepared once. While active, buildAuthorization computes the Basic
 * credentials or the Digest HA1, HA2 and response hashes and caches the header, saveToStore writes
 * the fields back, and isStale reports the stale flag. loadItem and saveItem share one byte
 * layout: scheme, status code, then for Digest the nonce count and stale flag, then realm and
 * username, then for Digest eight more UTF strings.
 */
package com.lanrerex.auth;

import com.lanrerex.runtime.IdFormatter;
import com.lanrerex.integration.ByteArrayHolder;
import com.lanrerex.integration.codec.Base64;
import com.lanrerex.integration.codec.Md5Digest;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.diagnostics.DebugLog;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;


/**
 * Support for http auth 'basic' and 'digest'.
 */

public final class DigestAuthenticator {
    /**
     * Scheme codes kept in scheme and written as the first int of a stored item; loadItem rejects
     * any other value, and 0 means no scheme is set yet.
     */
    static final int BASIC  = 1;
    static final int DIGEST = 2;

    /**
     * MD5 yields 16 bytes, which toHex renders as 32 hex characters; HA1, HA2 and response are
     * each asserted to have HEX_SIZE characters.
     */
    protected static final int MD5_SIZE = 16;
    protected static final int HEX_SIZE = 32;

    /**
     * Minimum item lengths that loadItem checks: 8 bytes for the scheme and status ints that start
     * every item, and 16 for Digest items, which also carry the nonce count and stale flag.
     */
    protected static final int ITEM_SIZE_COMMON      = 8;
    protected static final int ITEM_SIZE_DIGEST      = 16;

    /**
     * parseChallenge and restore require IDLE and set ACTIVE; a failed parse or load sets UNKNOWN,
     * and buildAuthorization, isStale and saveToStore assert ACTIVE.
     */
    private static final int STATE_IDLE    = 0;
    private static final int STATE_ACTIVE  = 1;
    private static final int STATE_UNKNOWN = 2;

    /**
     * Set from CmDatabase.getInstance() by parseChallenge and restore; loadItem and saveItem use
     * it, so neither may run before one of those.
     */
    CmDatabase db;

    Md5Digest digest;
    String   algorithm;
    /**
     * Cached Authorization value; buildAuthorization returns it unchanged when nothing that feeds
     * it has changed, and isStale logs an error once it is built.
     */
    StringBuilder header;
    String   uri;
    String   domain;
    String   method;
    String   nonce;
    String   opaque;
    /**
     * Held in memory only; saveItem never writes it, so on a restored instance it is null and the
     * first buildAuthorization call treats the credentials as new.
     */
    String   password;
    String   qop;
    String   realm;
    String   username;
    /**
     * Client nonce; parseChallenge sets it from the current time in milliseconds through
     * IdFormatter, and Digest items store it so a restored instance hashes with the same value.
     */
    String   cnonce;
    /**
     * Hex HA1, reused until the credentials change; it is not stored, so after restore it is
     * recomputed on the first build.
     */
    String   ha1;
    String   response;

    int scheme;
    /**
     * Incremented on each buildAuthorization call while qop is non-empty, and stored with Digest
     * items, so saving after each request lets a restored instance continue the count.
     */
    int nonceCount;
    int statusCode;
    boolean stale;
    int state = STATE_IDLE;





    /**
     * Each byte becomes two hex digits, high nibble first; toHexString on a value from 0 to 15
     * gives exactly one lowercase digit, so 0xA5 becomes "a5" and the 16 bytes read give 32
     * characters.
     */
    private static String toHex(byte[] digest) {
        DebugLog.assertCondition(digest != null);

        final StringBuffer buffer = new StringBuffer(HEX_SIZE);

        for (int i = 0; i < MD5_SIZE; i++) {
            // Masking before the shift stops a negative byte from sign-extending: 0xF3 & 0xF0 is
            // 0xF0, which shifts down to 15.
            final byte b1 = (byte) ((digest[i] & 0xF0) >> 4);
            final byte b2 = (byte)  (digest[i] & 0x0F);

            DebugLog.assertCondition(b1 >= 0 && b1 <= 15);

            buffer.append(Integer.toHexString(b1 & 0xff));
            buffer.append(Integer.toHexString(b2 & 0xff));
        }

        return buffer.toString();
    }








    /**
     * Adds the separating comma itself, so it is used only after the header already holds its
     * first field, username.
     */
    private void appendQuoted(String key, String val) {
        header.append(", ");
          header.append(key);
          header.append("=\"");
        header.append(val);
        header.append("\"");
    }

    /**
     * Same as appendQuoted but without quotes, used for algorithm, qop and nc.
     */
    private void appendParam(String key, String val) {
        header.append(", ");
          header.append(key);
          header.append("=");
        header.append(val);
    }







    private void logBadItem(int id) {
        // -1 is the status restore sets before loading, so an item rejected before its status int
        // is read is logged as 40x.
        if (statusCode == -1) {
            DebugLog.logError(47, "CM+HT40x bad db-item, db-id " + id);
        }
        else {
            DebugLog.logError(47, "CM+HT" + statusCode + " bad db-item, db-id " + id);
        }
    }

    /**
     * Reads the item with the given id and fills the fields in the order saveItem writes them;
     * returns true only when the scheme is Basic or Digest, the status is 401 or 407, the realm is
     * non-empty and, for Digest, nonce and cnonce are non-empty.
     */
    private boolean loadItem(int id) {
        boolean retval = false;
        ByteArrayHolder item = new ByteArrayHolder();

        if (!db.readItem(0x1004, id, item)) {
            DebugLog.logWarning(47, "CM+HT40x no db-item at db-id " + id);
        }
        else if (item.length < ITEM_SIZE_COMMON) {
            logBadItem(id);
        }

        else {
            final ByteArrayInputStream bais = new ByteArrayInputStream(item.data);
            final DataInputStream      dis  = new DataInputStream(bais);

            try {
                   scheme = dis.readInt();
                statusCode = dis.readInt();
                // Both ints are checked before any string is read, so a bad scheme or status stops
                // loading early.
                if (scheme != BASIC && scheme != DIGEST) {
                    logBadItem(id);
                }
                else if (statusCode != 401 && statusCode != 407) {
                    logBadItem(id);
                }

                else {
                    if (scheme == DIGEST) {
                        // A Digest item must reach 16 bytes before its nonce count and stale flag
                        // are read.
                        if (item.length < ITEM_SIZE_DIGEST) {
                            logBadItem(id);
                            return false;
                        }

                        nonceCount = dis.readInt();
                        stale      = dis.readBoolean();
                    }

                    // readUTF gives an empty string, not null, for a field saveItem wrote in place
                    // of null, so the length checks are what reject such items.
                    realm    = dis.readUTF();
                    username = dis.readUTF();

                    if (realm == null || realm.length() == 0) {
                        DebugLog.logError(47, "CM+HT" + statusCode + " no 'realm', db-id " + id);
                    }

                    else {
                        if (scheme == DIGEST) {
                            algorithm = dis.readUTF();
                            uri       = dis.readUTF();
                            domain    = dis.readUTF();
                            method    = dis.readUTF();
                            nonce     = dis.readUTF();
                            opaque    = dis.readUTF();
                            qop       = dis.readUTF();
                            cnonce    = dis.readUTF();

                            // Both nonces are needed to build a Digest response; returning here
                            // leaves the fields already read overwritten while the result is
                            // false.
                            if (nonce == null || nonce.length() == 0) {
                                DebugLog.logError(47, "CM+HT" + statusCode + "no 'nonce', db-id " + id);
                                return false;
                            }
                            if (cnonce == null || cnonce.length() == 0) {
                                DebugLog.logError(47, "CM+HT" + statusCode + "no 'nonce', db-id " + id);
                                return false;
                            }
                        }

                        retval = true;
                    }
                }
            }
            catch (IOException ioe) {
                // Reached when a field is truncated or malformed, for example an EOFException when
                // a UTF length runs past the end of the item; retval stays false.
                DebugLog.logError(47, "CM+HT" + statusCode + "no 'nonce', db-id " + id);
            }
        }

        return retval;
    }

    /**
     * Writes the fields in the layout loadItem reads, writing an empty string for each null; realm
     * and username are written for both schemes, the Digest fields only for Digest, and password
     * and ha1 never.
     */
    private boolean saveItem(int id) {
        boolean retval = false;

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream      dos  = new DataOutputStream(baos);

        try {
            dos.writeInt(scheme);
            dos.writeInt(statusCode);

            if (scheme == DIGEST) {
                dos.writeInt(nonceCount);
                dos.writeBoolean(stale);
            }

            dos.writeUTF((realm    != null) ? realm    : "");
            dos.writeUTF((username != null) ? username : "");

            if (scheme == DIGEST) {
                dos.writeUTF((algorithm != null) ? algorithm : "");
                dos.writeUTF((uri       != null) ? uri       : "");
                dos.writeUTF((domain    != null) ? domain    : "");
                dos.writeUTF((method    != null) ? method    : "");
                dos.writeUTF((nonce     != null) ? nonce     : "");
                dos.writeUTF((opaque    != null) ? opaque    : "");
                dos.writeUTF((qop       != null) ? qop       : "");
                dos.writeUTF((cnonce    != null) ? cnonce    : "");
            }

            // Flushed so every buffered byte is in baos before its contents are copied out.
            dos.flush();

            ByteArrayHolder item = new ByteArrayHolder();
            item.data = baos.toByteArray();
            item.length = baos.size();

            if (!db.writeItemById(0x1004, id, item.data, item.length)) {
                DebugLog.logError(47, "CM+HT" + statusCode + " fail db-item save, db-id " + id);
            }

            retval = true;
        }
        catch (IOException e) {
            DebugLog.logError(47, "CM+HT" + statusCode + "fail db-item save', db-id " + id);
        }

        return retval;
    }











    /**
     * HA1 is recomputed only when the credentials change, and the header is rebuilt only on new
     * credentials, a new method or uri, or qop; otherwise the previous header is returned as it
     * was. The username is compared without regard to case; the password must match exactly.
     */
    public final String buildAuthorization(String username, String password, String method, String uri) {
        DebugLog.assertCondition(state == STATE_ACTIVE);

        // new_cred is true whenever either side's username or password is null, so the first call
        // after parse or restore recomputes; stored "Bob"/"pw" against passed "bob"/"pw" gives
        // false, and against "Bob"/"PW" gives true.
        final boolean new_cred = this.username == null || this.password == null ||
                   username == null || password == null ||
                   !this.username.equalsIgnoreCase(username) ||
                   !this.password.equals(password);

        // Stored before branching, so the Basic value and HA1 below use the newly passed
        // credentials.
        this.username = username;
        this.password = password;

        final boolean is_md5_sess;



        if (scheme == BASIC) {
            // The Basic header is "Basic " followed by the Base64 of username:password, and it is
            // rebuilt only on new credentials.
            if (new_cred) {
                header = new StringBuilder("Basic ");
                header.append(new String(Base64.encode((this.username + ":" + this.password).getBytes())));
            }
        }
        else if (scheme == DIGEST) {
            if (new_cred) {
                // md5-sess is matched ignoring case; any other or absent algorithm keeps the plain
                // HA1.
                is_md5_sess = algorithm != null && algorithm.equalsIgnoreCase("md5-sess");

                DebugLog.assertCondition(this.username != null);
                DebugLog.assertCondition(realm != null);
                DebugLog.assertCondition(this.password != null);

                // HA1 = MD5(username:realm:password)
                digest = new Md5Digest();
                // One 16-byte array receives each digest result in turn, so the md5-sess hash
                // overwrites the first HA1 in place.
                final byte[] data = new byte[MD5_SIZE];

                digest.update(this.username.getBytes(), this.username.getBytes().length);
                digest.addSeparator();
                digest.update(realm.getBytes(), realm.getBytes().length);
                digest.addSeparator();
                digest.update(this.password.getBytes(), this.password.getBytes().length);
                digest.finish(data);

                // For md5-sess the second digest takes the 16 raw bytes of the first hash, then
                // nonce and cnonce.
                if (is_md5_sess) {
                    DebugLog.assertCondition(nonce != null);
                    DebugLog.assertCondition(cnonce != null);

                    digest = new Md5Digest();
                    digest.update(data, MD5_SIZE);
                    digest.addSeparator();
                    digest.update(nonce.getBytes(), nonce.length());
                    digest.addSeparator();
                    digest.update(cnonce.getBytes(), cnonce.length());
                    digest.finish(data);
                }

                ha1 = toHex(data);
            }

            // new_uri is true when either side's method or uri is null or they differ ignoring
            // case, so "GET" and "get" on the same uri count as unchanged.
            boolean new_uri = !(method != null && uri != null &&
                                this.method != null && this.uri != null &&
                                this.method.equalsIgnoreCase(method) &&
                                this.uri.equalsIgnoreCase(uri));

            this.method = method;
            this.uri    = uri;

            // parseChallenge accepts Digest only with qop "auth", so this is true for every parsed
            // Digest challenge and each call builds a new response; a restored item with an empty
            // qop can reuse the cached header.
            final boolean qop_auth = qop != null && qop.length() > 0;



            boolean qop_auth_int = false;

            if (qop_auth) {
                // Incremented before hashing, so after a parse without an nc field the first
                // header sends nc 1.
                nonceCount ++;

                // True only when qop equals "response" ignoring case; the asserts below require it
                // to be false.
                qop_auth_int = qop.toLowerCase().equals("response".toLowerCase());
            }

            // Rebuilds only when an input changed or qop forces a fresh nc; otherwise header keeps
            // the value from the previous call.
            if (new_cred || new_uri || qop_auth)
            {
                DebugLog.assertCondition(!qop_auth_int);
                DebugLog.assertCondition(this.method != null);
                DebugLog.assertCondition(this.uri != null);
                DebugLog.assertCondition(ha1 != null && ha1.length() == HEX_SIZE);
                DebugLog.assertCondition(nonce != null);

                // HA2 = MD5(method:uri)
                digest = new Md5Digest();
                final byte[] data = new byte[MD5_SIZE];

                digest.update(this.method.getBytes(), this.method.length());
                digest.addSeparator();
                digest.update(this.uri.getBytes(), this.uri.length());
                if (qop_auth_int) {DebugLog.assertCondition(false);
                    digest.addSeparator();
                    digest.update(null, HEX_SIZE);
                }
                digest.finish(data);
                final String ha2 = toHex(data);
                DebugLog.assertCondition(ha2 != null && ha2.length() == HEX_SIZE);

                // response = MD5(HA1:nonce[:nc:cnonce:qop]:HA2)
                digest = new Md5Digest();
                // HEX_SIZE as the length matches ha1, which the assert above requires to have 32
                // characters.
                digest.update(ha1.getBytes(), HEX_SIZE);
                digest.addSeparator();
                digest.update(nonce.getBytes(), nonce.length());
                digest.addSeparator();
                if (qop != null) {
                    DebugLog.assertCondition(nonceCount != 0);
                    DebugLog.assertCondition(cnonce != null);

                    // Formatted with the same call as the nc field added to the header below, so
                    // the hashed and the sent counts match.
                    byte[] bytes = IdFormatter.formatNumber(nonceCount, true).getBytes();
                    digest.update(bytes, bytes.length);
                    digest.addSeparator();
                    digest.update(cnonce.getBytes(), cnonce.length());
                    digest.addSeparator();
                    digest.update(qop.getBytes(), qop.length());
                    digest.addSeparator();
                }
                digest.update(ha2.getBytes(), HEX_SIZE);
                digest.finish(data);


                response = toHex(data);
                DebugLog.assertCondition(response != null && response.length() == HEX_SIZE);

                // Fields go out in a fixed order: username first with no leading comma, then
                // realm, nonce, uri and response, then algorithm and opaque when non-empty, and
                // cnonce, qop and nc only when qop is non-empty.
                header = new StringBuilder("Digest");

                header.append(" ");
                header.append("username");
                header.append("=\"");
                header.append(this.username);
                header.append("\"");
                appendQuoted("realm", realm);
                appendQuoted("nonce", nonce);
                appendQuoted("uri", this.uri);
                appendQuoted("response", response);

                if (algorithm != null && algorithm.length() > 0) {
                    appendParam("algorithm", algorithm);
                }

                if (opaque != null && opaque.length() > 0) {
                    appendQuoted("opaque", opaque);
                }

                if (qop != null && qop.length() > 0) {
                    appendQuoted("cnonce", cnonce);
                    appendParam("qop", qop);
                    appendParam("nc", IdFormatter.formatNumber(nonceCount, true));
                }

            }
        }
        else {
            // Reached only for a scheme other than Basic or Digest, which a successful parse or
            // load never leaves.
            DebugLog.assertCondition(false);
        }


        DebugLog.assertCondition(header != null);

        return header.toString();
    }

    public final boolean isStale() {
        DebugLog.assertCondition(state == STATE_ACTIVE);

        // stale is meant to be read before a header is built; afterwards this logs an error but
        // still returns the flag.
        if (header != null) {
            DebugLog.logError(47, "CM+HT%d 'stale' irrelevant " + statusCode);
        }

        return stale;
    }





    public final boolean restore(int id) {
        DebugLog.assertCondition(state == STATE_IDLE);
        state = STATE_ACTIVE;

        db = CmDatabase.getInstance();

        // Resets the scheme, count and flag so fields a Basic item lacks have known values, and
        // sets the status to -1 so logs written before the stored status is read show 40x.
        this.scheme      = 0;
        this.nonceCount  = 0;
        this.statusCode  = -1;
        this.stale       = false;

        final boolean retval = loadItem(id);

        if (!retval) {
            // A failed load leaves whichever fields were read before the failure.
            state = STATE_UNKNOWN;
        }



        return retval;
    }

    public final boolean parseChallenge(String challenge, int status_code) {
        boolean retval = false;

        // 200 passes this assert along with 401 and 407, but loadItem rejects a stored status of
        // 200, so such a result can be parsed but not restored.
        DebugLog.assertCondition(status_code == 401 || status_code == 407 || status_code == 200);
        DebugLog.assertCondition(state == STATE_IDLE);
        state = STATE_ACTIVE;

        db = CmDatabase.getInstance();

           this.scheme = 0;
        this.nonceCount = 0;
           this.statusCode = status_code;
        this.stale      = false;


int ndx = 0;

        // The scheme prefix is matched case-sensitively, and ndx skips it and one following
        // character: 6 for "Basic " and 7 for "Digest ".
        if ( challenge.startsWith("Basic") ) {
            this.scheme = BASIC;
            ndx = 6;
        }
        else if ( challenge.startsWith("Digest") ) {
            this.scheme = DIGEST;
            ndx = 7;
        }
        else {
            DebugLog.logError(47, "CM+HT" + this.statusCode + " unk auth-scheme");
            state = STATE_UNKNOWN;
            return false;
        }


        String  key;
        String  val;

        // Cleared so the checks after the loop see only what this challenge supplies; uri, opaque,
        // username and response are left as they were.
        this.realm     = null;
        this.nonce     = null;
        this.qop       = null;
        this.algorithm = null;
        this.domain    = null;

        // walk the comma-separated key=value (or key="value") pairs
        while (ndx > 0 && ndx < challenge.length()) {
            key = Strings.substringBetween(challenge,"$=", ndx);
            // ndx moves past the key and the '=' after it.
            ndx += key.length();
            ndx++;

            // An unquoted value runs to the next comma or, for the last pair, to the end, leaving
            // ndx past the end so the loop stops.
            if (challenge.charAt(ndx) != '"') {
                val = Strings.substringBetween(challenge,"$,", ndx);
                if ( val == null ) {
                    val = challenge.substring(ndx);
                }
                ndx += val.length();
                ndx++;
            }
            else {
                // A quoted value runs to its closing quote, so a list such as "auth,auth-int"
                // stays whole; ndx then jumps past the next comma, or indexOf returns -1 when none
                // is left and the loop ends.
                val = Strings.substringBetween(challenge,"$\"", ndx+1);
                ndx += val.length();
                ndx += 2;

                ndx = challenge.indexOf(",", ndx);
                if (ndx > 0) {
                    ndx++;
                }
            }

            // Trimming removes the space after each comma, so " nonce" still matches "nonce".
            key = key.trim();
            val = val.trim();

            // Keys are compared ignoring case, unknown keys are skipped, and a repeated key keeps
            // its last value.
            if (key.toLowerCase().equals("realm".toLowerCase())) {
                this.realm = val;
            }
            else if (key.toLowerCase().equals("uri".toLowerCase())) {
                this.uri = val;
            }
            else if (key.toLowerCase().equals("nonce".toLowerCase())) {
                this.nonce = val;
            }
            else if (key.toLowerCase().equals("nc".toLowerCase())) {
                // A challenge's nc sets the starting count that buildAuthorization increments.
                this.nonceCount = IdFormatter.parseHex(val);
            }
            else if (key.toLowerCase().equals("algorithm".toLowerCase())) {
                this.algorithm = val;
            }
            else if (key.toLowerCase().equals("qop".toLowerCase())) {
                // Only the "auth" option is taken, also from a list such as "auth,auth-int";
                // without it qop stays null, and the challenge is then rejected.
                final String[] options = val.split(",");
                for (int i = 0; i < options.length; i++) {
                    if (options[i].trim().toLowerCase().equals("auth")) {
                        this.qop = "auth";
                    }
                }
            }
            else if (key.toLowerCase().equals("opaque".toLowerCase())) {
                this.opaque = val;
            }
            else if (key.toLowerCase().equals("response".toLowerCase())) {
                this.response = val;
            }
            else if (key.toLowerCase().equals("username".toLowerCase())) {
                this.username = val;
            }
            else if (key.toLowerCase().equals("stale".toLowerCase())) {
                // Only true and false are accepted, ignoring case; any other value is logged and
                // leaves stale as it was.
                if (val.toLowerCase().equals("true".toLowerCase())) {
                    this.stale = true;
                }
                else if (val.toLowerCase().equals("false".toLowerCase())) {
                    this.stale = false;
                }
                else {
                    DebugLog.logWarning(47, "CM+HT" + statusCode + "'stale' val unk");
                }
            }
            else if (key.toLowerCase().equals("domain".toLowerCase())) {
                this.domain = val;
            }
        }


        if (this.realm == null) {
            DebugLog.logError(47, "CM+HT" + statusCode + " no 'realm'");
        }

        else {
            // Basic needs only a realm; Digest also needs a nonce, qop "auth", and an algorithm
            // that is absent, MD5 or MD5-sess, ignoring case.
            if (scheme == BASIC) {
                retval = true;
            }
            else if (nonce == null) {
                DebugLog.logError(47, "CM+HT" + statusCode + " no 'nonce'");
            }
            else if (qop == null) {
                DebugLog.logError(47, "CM+HT" + statusCode + "unk qop option(s)");
            }
            else if (algorithm != null && !algorithm.toLowerCase().equals("md5".toLowerCase()) &&
                     !algorithm.toLowerCase().equals("md5-sess".toLowerCase())) {
                DebugLog.logError(47, "CM+HT" + statusCode + " algorithm" + algorithm + "unk");
            }

            else {
                if (domain != null) {
                    DebugLog.logDebug(47, "CM+HT" + statusCode + " ig 'domain'");
                }

                // A cnonce is generated only for an accepted Digest challenge, so a Basic instance
                // keeps none.
                this.cnonce = IdFormatter.formatNumber(System.currentTimeMillis(), true);

                retval = true;
            }
        }

        if (!retval) {
            // On failure the parsed fields stay set, but the state blocks further use.
            state = STATE_UNKNOWN;
        }



        return retval;
    }

    /**
     * Requires an active instance and returns saveItem's result, including the nonce count as
     * buildAuthorization has advanced it.
     */
    public final boolean saveToStore(int id) {
        DebugLog.assertCondition(state == STATE_ACTIVE);

        return saveItem(id);
    }



}
