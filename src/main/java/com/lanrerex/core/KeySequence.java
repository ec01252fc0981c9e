/*
 * Recognises service codes typed on a keypad between a '#' that starts collecting and a '#' that
 * ends it. Keys go through onKey into a static 16-byte buffer; cursor marks how far matchAt has
 * consumed it. Every code starts with *26. *263 followed by one digit sets the log level, and
 * *2685 followed by the configured password sets unlocked. Once unlocked, *26786 or *26 plus a
 * registered feature code runs its action. handleCode replays a whole typed string through onKey,
 * and reset sets the length limit.
 */
package com.lanrerex.core;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.audio.Sound;
import com.lanrerex.integration.logging.Logger;

public final class KeySequence {
    private static KeySequence instance;

    /**
     * Holds the keys after the opening '#', as their character codes; 16 bytes matches the limit
     * that reset sets.
     */
    private static byte[] keyBuffer = new byte[10 + 6];

    /**
     * Set to 16 by reset; once length reaches it, the next key discards the whole sequence.
     */
    private static int limit = -1;

    /**
     * Read position used by matchAt; each successful match advances it past the matched text.
     */
    private static int cursor = -1;

    boolean unlocked;

    /**
     * -1 means no sequence is being collected; otherwise it is the count of buffered keys.
     */
    private static int length = -1;

    int state;

    long lastTime;

    private static final String[] keyLetters = {
            "ABCabc", "DEFdef", "GHIghi", "JKLjkl", "MNOmno", "PQRSpqrs",
            "TUVtuv", "WXYZwxyz" };

    /**
     * Tried in order once unlocked; index i is served by the handler in slots[i].
     */
    private static final String[] featureCodes = { "27", "36", "66", "72", "86", "87", "97", "77", "88" };

    static final int slotCount = featureCodes.length + 1;

    private static CodeHandler[] slots = new CodeHandler[slotCount];

    private KeySequence() {
    }

    /**
     * Maps a letter to its keypad digit: group i becomes '2' + i, so 'a' gives '2' and 's' gives
     * '7'. Other characters come back unchanged.
     */
    private static byte keyCode(char c) {
        byte ch = (byte) Character.toUpperCase(c);
        for (int i = 0; i < keyLetters.length; i++) {
            if (keyLetters[i].indexOf(ch) != -1) {
                return (byte) (50 + i);
            }
        }
        return (byte) c; // return input char if not in the set
    }

    public static KeySequence getInstance() {
        if (instance == null) {
            Logger.logInfo(45, "Creating CM_KeySequence");
            instance = new KeySequence();
        }
        return instance;
    }

    /**
     * Digits and '*' are buffered, '#' either opens a sequence or tries to match the buffered one,
     * 131 deletes the last key and 129 cancels.
     */
    private void onKey(int keyCode) {
        boolean handled = false;
        if (length >= 0) {
            // 131 removes the last key
            if (keyCode == 131) {
                // Deleting with nothing buffered ends collection altogether.
                if (length > 0) {
                    length--;
                } else {
                    length = -1;
                }
                return;
            }

            // With the buffer full, the sequence is dropped instead of being written past the end;
            // the key that arrived is lost too.
            if (length == limit) {
                length = -1;
                return;
            }

            switch (keyCode) {
            case '#':
                // Matching always starts at the first buffered key, the one after the opening '#'.
                cursor = 0;
                sequence: {
                    // Log level code: *26, then '3' and a single digit
                    if (matchAt("*26")) {
                        boolean fmt = false;
                        // The '3' is consumed only if present; without it fmt stays false and the
                        // unlock test below continues straight after *26.
                        if (cursor < length && '3' == keyBuffer[cursor]) {
                            cursor++;
                            fmt = true;
                        }
                        if (fmt) {
                            Logger.assertTrue(true);
                            // process [log level]
                            int next = cursor + 1;
                            // Level stays -1 unless exactly one key follows *263. For example,
                            // buffer *2634 gives cursor 4, next 5 equal to length, and level 4.
                            long level = -1;
                            parse: {
                                if (next <= length && next >= length) {
                                    long num = 0;
                                    for (int i = cursor; i < next; ++i) {
                                        long d = keyBuffer[cursor] - '0';
                                        if (d > 9) {
                                            break parse;
                                        }
                                        num = num * 10 + d;
                                    }
                                    cursor = next;
                                    level = num;
                                }
                            }
                            // setLogLevel decides validity; only a true result counts the sequence
                            // as handled.
                            fmt = Logger.setLogLevel((int) level);
                            if (fmt) {
                                Logger.logInfo(1, "CM+KS set log level %d", level);
                            }
                            if (fmt) {
                                handled = true;
                                break sequence;
                            }
                            cursor--;
                        }

                        // Unlock code: 85 followed by the configured password
                        if (matchAt("85")) {
                            // Config item 16 is the password; its letters are turned into keypad
                            // digits below so it compares with the typed keys, e.g. ab1 becomes
                            // 221.
                            String pwd = ConfigStore.getInstance().getString(16, 0, "");
                            if (pwd == null || pwd.length() == 0) {
                                handled = matchAt("000000");
                            } else {
                                byte[] buf = new byte[pwd.length()];
                                for (int i = 0; i < pwd.length(); ++i) {
                                    int k = KeySequence.keyCode(pwd.charAt(i));
                                    if (k >= '0' && k <= '9') {
                                        k -= '0';
                                        k += '0';
                                    }
                                    buf[i] = (byte) k;
                                }
                                String pwdStr = new String(buf);
                                handled = matchAt(pwdStr);
                            }
                            // Unlocking lasts in the instance until reset; the codes below need it
                            // first.
                            if (handled) {
                                unlocked = true;
                                Logger.logInfo(1, "CM+KS unlocked");
                            }
                        } else if (unlocked) {
                            // Reached only when the text after *26 is not 85.
                            if (matchAt("786")) {
                                CM_App.getInstance().writeRtnRequestFile();
                                handled = true;
                            } else {
                                // check for feature access sequences
                                for (int i = 0; i < featureCodes.length; ++i) {
                                    // Codes without a registered handler are skipped; the first
                                    // registered code that matches wins and gets the keys after
                                    // it.
                                    if (slots[i] != null) {
                                        if (matchAt(featureCodes[i])) {
                                            // For example, buffer *26275 with code 27 passes 5 to
                                            // the handler, whose return decides whether the tone
                                            // plays.
                                            String code = new String(keyBuffer).substring(cursor, length);
                                            handled = slots[i].handleCode(code);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A recognised code ends collection and sounds a tone.
                if (handled) {
                    length = -1;
                    Sound.playTone();
                    break;
                }
                // An unrecognised '#' is kept as an ordinary key, so typing can continue and a
                // later '#' retries from the start.
                keyBuffer[length++] = (byte) keyCode;
                break;
            case '*':
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                keyBuffer[length++] = (byte) keyCode;
                break;
            case 129:
                // 129 cancels the sequence
                length = -1;
                break;
            default:
                break;
            }
        } else {
            // Outside a sequence, every key except '#' is ignored.
            if (keyCode == '#') {
                length = 0;
            }
        }
    }

    /**
     * Out-of-range slots are ignored without error.
     */
    public static void registerSlot(CodeHandler handler, int slot) {
        if (slot >= 0 && slot < slotCount) {
            slots[slot] = handler;
        }
    }

    /**
     * Compares s with the buffered keys starting at cursor; on failure cursor is unchanged, so
     * alternatives can be tried from the same point.
     */
    private static boolean matchAt(String s) {
        String buf = new String(keyBuffer, 0, length);
        if (buf.startsWith(s, cursor)) {
            cursor += s.length();
            return true;
        }
        return false;
    }

    public static void release() {
        instance = null;
    }

    /**
     * Accepts only strings of at least three characters of the form #*...#, and returns true for
     * that shape whether or not a code is recognised. Any half-typed sequence is cancelled first.
     * Each character is then replayed as a key: letters become their keypad digits, and characters
     * other than digits, '*' and '#' are skipped. Example: #*2634# sets log level 4.
     */
    public final boolean handleCode(String buf) {
        boolean result = false;
        if (buf != null && buf.length() >= 3 && buf.charAt(0) == '#'
                && buf.charAt(1) == '*'
                && buf.charAt(buf.length() - 1) == '#') {
            result = true;
            int len = buf.length();
            onKey(129);
            for (int i = 0; i < len; ++i) {
                int k = KeySequence.keyCode(buf.charAt(i));
                switch (k) {
                case '*':
                    onKey('*');
                    break;
                case '#':
                    onKey('#');
                    break;
                default:
                    if (k >= '0' && k <= '9') {
                        k -= '0';
                        onKey(k + '0');
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sets the buffer limit and clears the unlocked flag; buffered keys and length are left as
     * they are.
     */
    public final void reset() {
        limit = 10 + 6;
        unlocked = false;
        state = 0;
        lastTime = 0;
    }
}
