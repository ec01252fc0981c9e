/*
 * Mirrors external storage mount changes into the provider and into the app message queue. Each of
 * the three media broadcasts first rechecks the current storage state. Only when that state
 * matches the action does it write a mounted flag of 1 or 0, then post code 137 for mounted or 138
 * otherwise to CM_App.messages, which AppHandler passes on to notes.
 */
package com.lanrerex.integration.app;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Message;

import com.lanrerex.auth.Strings;

final class StorageStateReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equals("android.intent.action.MEDIA_MOUNTED")) {
            String storageState = Environment.getExternalStorageState();
            if(Strings.isBlank(storageState)) {
                return;
            }

            // Rechecking guards against a stale broadcast: if storage no longer reads mounted when
            // this runs, neither the provider nor the queue is touched.
            if(!storageState.equals("mounted")) {
                return;
            }

            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            values.put("mounted", Integer.valueOf(1));
            resolver.update(ProviderUris.VNOTES_SDCARD_MOUNTED_EXTERNAL_URI, values, null, null);
            // The provider write has already happened even when CM_App.messages is null, so the
            // stored flag stays current and only the queue message is skipped.
            if(CM_App.messages == null) {
                return;
            }

            Message message =  CM_App.messages.obtainMessage();
            message.what = 137;
            CM_App.messages.sendMessage(message);
        }
        else if(action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
            String storageState = Environment.getExternalStorageState();
            if(Strings.isBlank(storageState)) {
                return;
            }

            if(!storageState.equals("unmounted")) {
                return;
            }

            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            values.put("mounted", Integer.valueOf(0));
            resolver.update(ProviderUris.VNOTES_SDCARD_MOUNTED_EXTERNAL_URI, values, null, null);
            if(CM_App.messages == null) {
                return;
            }

            Message message = CM_App.messages.obtainMessage();
            message.what = 138;
            CM_App.messages.sendMessage(message);
        }
        else if(action.equals("android.intent.action.MEDIA_EJECT")) {
            String storageState = Environment.getExternalStorageState();
            if(Strings.isBlank(storageState)) {
                return;
            }

            // An eject takes effect only once the state already reads unmounted. If storage still
            // reports mounted when the eject arrives, nothing is written here.
            if(!storageState.equals("unmounted")) {
                return;
            }

            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            values.put("mounted", Integer.valueOf(0));
            resolver.update(ProviderUris.VNOTES_SDCARD_MOUNTED_EXTERNAL_URI, values, null, null);
            if(CM_App.messages == null) {
                return;
            }

            Message message = CM_App.messages.obtainMessage();
            message.what = 138;
            CM_App.messages.sendMessage(message);
        }
    }
}
