/*
 * Collects a keypad sequence opened by '#' and reads it as a service command when the closing '#'
 * arrives. "*263" plus one digit sets the log level, and "*2685" plus a configured code unlocks
 * the other commands. Once unlocked, "*26786" writes a restart marker, and "*26" plus a handler
 * code passes the remaining keys to a registered Validator. The state is static: buffer holds the
 * keys, length is -1 while idle, and cursor is the read position while matching. handleSequence
 * feeds a whole dialled string through handleKey, and a recognised command returns to idle and
 * plays a tone.
 */
package com.lanrerex.runtime;

import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.audio.Sound;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class Notifier {
    private static Notifier instance;
    /**
     * Holds the ASCII codes of the keys after the opening '#', at most 16.
     */
    private static byte[] buffer = new byte[16];
    private static int resetMark = -1;
    private static int cursor = -1;
    private static int length = -1;
    /**
     * Phone keypad letter groups for keys 2 to 9.
     */
    private static final String[] keypadLetters = {"ABCabc", "DEFdef", "GHIghi", "JKLjkl", "MNOmno", "PQRSpqrs", "TUVtuv", "WXYZwxyz"};
    /**
     * Each code follows "*26", and entry i pairs with handlers[i].
     */
    private static final String[] handlerCodes = {"27", "36", "66", "72", "86", "87", "97", "77", "88"};
    static final int handlerCount = handlerCodes.length;
    private static Validator[] handlers = new Validator[handlerCount];
    boolean unlocked;
    int state;
    long timestamp;

    private Notifier() {
    }

    /**
     * A letter becomes the ASCII digit of its keypad key (group index + 50), so 'e' gives '3'; any
     * other character keeps its own code.
     */
    private static byte toKeyCode(char c) {
        byte b;
        byte bUpperCase = (byte) Character.toUpperCase(c);
        int i = 0;
        while (true) {
            if (i >= keypadLetters.length) {
                b = (byte) c;
                break;
            }
            if (keypadLetters[i].indexOf(bUpperCase) != -1) {
                b = (byte) (i + 50);
                break;
            }
            i++;
        }
        return b;
    }

    public static Notifier getInstance() {
        if (instance == null) {
            DebugLog.logInfo(45, "Creating CM_KeySequence");
            instance = new Notifier();
        }
        return instance;
    }

    private void handleKey(int i) {
        long level = -1L;
        boolean z = false;
        // While idle, only '#' starts collecting; while collecting, key 131 drops the last key,
        // and using it on an empty buffer returns to idle.
        if (length >= 0) {
            if (i == 131) {
                length = length > 0 ? length - 1 : -1;
            } else {
                // A sequence that fills the buffer is discarded instead of storing more keys.
                if (length != resetMark && length < buffer.length) {
                    switch (i) {
                        case 35:
                            // Matching starts again from the first collected key.
                            cursor = 0;
                            handled:
                            {
                                if (matchAt("*26")) {
                                    int i3;
                                    if (cursor < length && 51 == buffer[cursor]) {
                                        cursor++;
                                        i3 = 1;
                                    } else {
                                        i3 = 0;
                                    }
                                    // "*263" followed by one digit sets the log level
                                    if (i3 != 0) {
                                        DebugLog.assertCondition(true);
                                        int i5 = cursor + 1;
                                        parse:
                                        {
                                            // Together the two bounds require exactly one key
                                            // after "*263"; otherwise level stays -1, and -1 is
                                            // what setLogLevel receives.
                                            if (i5 <= length && i5 >= length) {
                                                long i6 = 0L;
                                                for (int i7 = cursor; i7 < i5; i7++) {
                                                    long j = buffer[cursor] - 48;
                                                    if (j > 9) {
                                                        break parse;
                                                    }
                                                    i6 = (i6 * 10) + j;
                                                }
                                                cursor = i5;
                                                level = i6;
                                            }
                                        }
                                        boolean zLogLevel = DebugLog.setLogLevel((int) level);
                                        if (zLogLevel) {
                                            DebugLog.logInfo(1, "CM+KS set log level %d", level);
                                        }
                                        if (zLogLevel) {
                                            z = true;
                                            break handled;
                                        }
                                        // When the level is rejected, cursor steps back one place
                                        // before the remaining commands are tried.
                                        cursor--;
                                    }
                                    // "*2685" followed by the configured code (letters as keypad digits) unlocks the other commands
                                    if (matchAt("85")) {
                                        // Letters in the configured code become keypad digits so
                                        // they compare with the collected keys.
                                        String strA = ConfigHost.getInstance().getString(16, 0, "");
                                        if (strA != null && strA.length() != 0) {
                                            byte[] bArr = new byte[strA.length()];
                                            for (int i8 = 0; i8 < strA.length(); i8++) {
                                                int keyCode = toKeyCode(strA.charAt(i8));
                                                if (keyCode >= 48 && keyCode <= 57) {
                                                    keyCode = (byte) ((keyCode - 48) + 48);
                                                }
                                                bArr[i8] = (byte) keyCode;
                                            }
                                            // Matches when the remaining keys begin with the code,
                                            // so extra trailing keys still unlock.
                                            z = matchAt(new String(bArr));
                                        } else {
                                            // An empty or missing configured code falls back to
                                            // "000000".
                                            z = matchAt("000000");
                                        }
                                        if (z) {
                                            unlocked = true;
                                            DebugLog.logInfo(1, "CM+KS unlocked");
                                        }
                                    } else if (unlocked) {
                                        if (matchAt("786")) {
                                            CM_App.writeRestartMarker();
                                            z = true;
                                        } else {
                                            // Only the first registered handler whose code matches
                                            // is asked, and its result decides whether the
                                            // sequence is used up. For example, "*2627123" with
                                            // handlers[0] set passes "123".
                                            for (int i9 = 0; i9 < handlerCount; i9++) {
                                                if (handlers[i9] != null && matchAt(handlerCodes[i9])) {
                                                    z = handlers[i9].handleCode(new String(buffer).substring(cursor, length));
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // An unrecognised sequence stores the '#' itself and keeps collecting,
                            // so a later '#' retries the longer sequence.
                            if (z) {
                                length = -1;
                                Sound.playTone();
                                return;
                            }
                            buffer[length++] = (byte) i;
                            return;
                        case 42:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55:
                        case 56:
                        case 57:
                            buffer[length++] = (byte) i;
                            return;
                        // Key 129 falls through to the reset below and abandons the sequence; any
                        // other key is ignored.
                        case 129:
                            break;
                        default:
                            return;
                    }
                }
                length = -1;
            }
        } else if (i == 35) {
            length = 0;
        }
    }

    /**
     * An index outside 0 to handlerCount - 1 is ignored; a new validator replaces the old one.
     */
    public static void registerHandler(Validator validator, int i) {
        if (!(i >= 0 && i < handlerCount)) {
            return;
        }
        handlers[i] = validator;
    }

    /**
     * On a match only, cursor moves past str, so successive calls consume the keys left to right.
     */
    private static boolean matchAt(String str) {
        if (!new String(buffer, 0, length).startsWith(str, cursor)) {
            return false;
        }
        cursor += str.length();
        return true;
    }

    public static void resetInstance() {
        instance = null;
    }

    public final boolean handleSequence(String str) {
        // Accepts only strings shaped "#*...#", and returns true for any such string, recognised
        // or not.
        if (str != null && str.length() >= 3 && str.charAt(0) == '#' && str.charAt(1) == '*' && str.charAt(str.length() - 1) == '#') {
            int length2 = str.length();
            // Key 129 first drops any half-entered sequence.
            handleKey(129);
            for (int i = 0; i < length2; i++) {
                // Letters map to keypad digits; characters other than '#', '*' and digits are
                // skipped.
                int keyCode = toKeyCode(str.charAt(i));
                switch (keyCode) {
                    case 35:
                        handleKey(35);
                        break;
                    case 42:
                        handleKey(42);
                        break;
                    default:
                        if (keyCode >= 48 && keyCode <= 57) {
                            handleKey((keyCode - 48) + 48);
                        }
                        break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * This relocks the commands.
     */
    public final void resetState() {
        // The buffer contents are left as they are.
        resetMark = buffer.length;
        this.unlocked = false;
        this.state = 0;
        this.timestamp = 0L;
    }
}
