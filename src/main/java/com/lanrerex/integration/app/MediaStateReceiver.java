/*
 * Mirrors external storage mount state into the notes content provider: a mount broadcast writes
 * mounted=1 and posts message 137 to the app's main handler, while unmount or eject writes
 * mounted=0 and posts 138. Each branch first rechecks Environment.getExternalStorageState(), so a
 * broadcast that disagrees with the current state changes nothing.
 */
package com.lanrerex.integration.app;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;

import com.lanrerex.util.StringUtil;

final class MediaStateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent i) {
        final String action = i.getAction();
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            final String status = Environment.getExternalStorageState();
            // isBlank guards the comparison, and only an exact MEDIA_MOUNTED state counts, so for
            // example a read-only mount leaves the stored flag untouched.
            if (!StringUtil.isBlank(status) && status.equals(Environment.MEDIA_MOUNTED)) {
                final ContentValues cv = new ContentValues();
                final ContentResolver cr = context.getContentResolver();
                cv.put("mounted", Integer.valueOf(1));
                // Null selection and arguments, so the update applies to whatever rows the URI
                // itself addresses.
                cr.update(VnotesUris.VNOTES_SDCARD_MOUNTED_EXTERNAL_URI, cv, null, null);
                // mainHandler is checked because it may be null; in that case only the provider
                // row changes and no message is posted.
                if (CM_App.mainHandler != null) {
                    final Message m = CM_App.mainHandler.obtainMessage();
                    m.what = 137;
                    CM_App.mainHandler.sendMessage(m);
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            final String status = Environment.getExternalStorageState();
            if (!StringUtil.isBlank(status) && status.equals(Environment.MEDIA_UNMOUNTED)) {
                final ContentValues cv = new ContentValues();
                final ContentResolver cr = context.getContentResolver();
                cv.put("mounted", Integer.valueOf(0));
                cr.update(VnotesUris.VNOTES_SDCARD_MOUNTED_EXTERNAL_URI, cv, null, null);
                if (CM_App.mainHandler != null) {
                    final Message m = CM_App.mainHandler.obtainMessage();
                    m.what = 138;
                    CM_App.mainHandler.sendMessage(m);
                }
            }
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            final String status = Environment.getExternalStorageState();
            // Eject takes the unmount path only when storage already reports MEDIA_UNMOUNTED; if
            // it still reports mounted when the eject arrives, nothing is written here.
            if (!StringUtil.isBlank(status) && status.equals(Environment.MEDIA_UNMOUNTED)) {
                final ContentValues cv = new ContentValues();
                final ContentResolver cr = context.getContentResolver();
                cv.put("mounted", Integer.valueOf(0));
                cr.update(VnotesUris.VNOTES_SDCARD_MOUNTED_EXTERNAL_URI, cv, null, null);
                if (CM_App.mainHandler != null) {
                    final Message m = CM_App.mainHandler.obtainMessage();
                    m.what = 138;
                    CM_App.mainHandler.sendMessage(m);
                }
            }
        }
    }
}
