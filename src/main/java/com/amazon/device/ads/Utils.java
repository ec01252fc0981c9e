/*
 * Static helpers used across the SDK for orientation lookup, hashing, URL encoding, lenient
 * parsing and launching AsyncTasks with the executor suited to the Android version. The only
 * mutable state is a static flag that lets the WebView cache database probe run until it succeeds
 * once. The orientation table is fixed in the static initializer.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebViewDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Utils {
    public static final String LOG_TAG = Utils.class.getSimpleName();
    /**
     * Set once the probe opens the cache database; after that, isWebViewDatabaseUsable returns
     * true without probing.
     */
    private static boolean webViewDatabaseChecked = false;
    /**
     * Two rows of four entries, indexed by rotation 0 to 3; row 0 is used when the natural
     * orientation is not landscape, row 1 when it is.
     */
    private static int[][] rotationOrientations;

    private Utils() {
    }

    static {
        rotationOrientations = new int[][]{{1, 0, 9, 8}, {0, 9, 8, 1}};
    }

    /**
     * Returns the entry of rotationOrientations for the current rotation, taking the row from whether the device's
     * natural orientation is landscape.
     */
    public static int getScreenOrientation(Activity activity) {
        // A configuration orientation of 1 with rotation 0 or 2, or of 2 with rotation 1 or 3,
        // means the natural orientation is not landscape; any other configuration value also falls
        // back to row 0.
        boolean naturalOrientationIsLandscape;
        int rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        switch(activity.getResources().getConfiguration().orientation) {
        case 1:
            if(rotation == 0 || rotation == 2) {
                naturalOrientationIsLandscape = false;
            } else {
                naturalOrientationIsLandscape = true;
            }
            break;
        case 2:
            if(rotation == 1 || rotation == 3) {
                naturalOrientationIsLandscape = false;
            } else {
                naturalOrientationIsLandscape = true;
            }
            break;
        default:
            naturalOrientationIsLandscape = false;
        }

        // rotation must be 0 to 3; e.g. landscape-natural at rotation 1 gives rotationOrientations[1][1] = 9.
        return naturalOrientationIsLandscape ?rotationOrientations[1][rotation]:rotationOrientations[0][rotation];
    }

    /**
     * Integer division truncates toward zero, so 1,999,999 ns gives 1 ms and -1,500,000 ns gives
     * -1 ms.
     */
    public static final long convertNanosToMillis(long nanos) {
        return nanos / 1000000L;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 40 lowercase hex
     * characters; a null input throws, and if SHA-1 is unavailable the result is an empty string.
     */
    public static String sha1(String rawString) {
        String hexString;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(rawString.getBytes());
            byte[] bytes = digest.digest();
            StringBuilder stringBuilder = new StringBuilder();

            for(int i = 0; i < bytes.length; ++i) {
                // OR-ing with 256 forces three hex digits so substring(1) keeps a leading zero;
                // byte 0x0a gives 10a, then 0a.
                stringBuilder.append(Integer.toHexString((bytes[i] & 255) | 256).substring(1));
            }

            hexString = stringBuilder.toString();
        } catch(NoSuchAlgorithmException e) {
            hexString = "";
        }

        return hexString;
    }

    /**
     * From Honeycomb on, the task runs on the shared thread pool rather than the serial executor
     * execute() uses there; older versions call execute() directly.
     */
    public static final void executeAsyncTask(AsyncTask asyncTask, Object... params) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }

    }

    /**
     * The probe runs only on Froyo or older and only until it first succeeds; newer versions and
     * later calls return true. A null WebViewDatabase gives false. A successful open closes the
     * database, sets the flag and returns true.
     */
    public static boolean isWebViewDatabaseUsable(Context context) {
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO && !webViewDatabaseChecked) {
            if(WebViewDatabase.getInstance(context) == null) {
                return false;
            }

            SQLiteDatabase cacheDb;
            try {
                cacheDb = context.openOrCreateDatabase("webviewCache.db", 0, null);
            } catch(SQLiteException e) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    return e instanceof SQLiteDatabaseLockedException;
                }

                // A lock is detected from the message text: a locked database counts as usable but
                // leaves the flag unset, so the next call probes again, while any other SQLite
                // error gives false.
                String errMsg = e.getMessage();
                return errMsg != null && errMsg.contains("database is locked");
            }

            if(cacheDb != null) {
                cacheDb.close();
            }

            webViewDatabaseChecked = true;
            return true;
        } else {
            return true;
        }
    }

    /**
     * Any input Integer.parseInt rejects, such as null, empty, 12a or a value beyond the int
     * range, gives 0, so a real 0 and a bad input look the same.
     */
    public static int parseIntOrZero(String str) {
        int output = 0;

        try {
            output = Integer.parseInt(str);
        } catch(NumberFormatException e) {
        }

        return output;
    }

    /**
     * Converts URLEncoder's form encoding to percent encoding: a space's + becomes %20, * becomes
     * %2A and %7E goes back to ~, so a b* gives a%20b%2A. A literal + is already %2B and stays
     * that way. Null comes back as null, and on an encoding error the raw string is returned.
     */
    public static final String getURLEncodedString(String s) {
		String replace = s;
        if(s != null) {
            try {
                replace = URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
            } catch(UnsupportedEncodingException e) {
                android.util.Log.d(LOG_TAG, String.format("getURLEncodedString threw: %s", new Object[]{e}));
            }
        }

        return replace;
    }

    /**
     * trim() strips only characters up to U+0020, so spaces, tabs and newlines count as blank but
     * other Unicode spaces do not.
     */
    public static final boolean isNullOrWhitespace(String s) {
        return s == null || s.equals("") || s.trim().equals("");
    }
}
