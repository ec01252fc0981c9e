// Stand-in for the C2DM push client library's base receiver (the push service is not rebuilt).
// Called members only: it hands each intent the push service would deliver to the subclass's
// callbacks: onRegistered, onUnregistered, onError and onMessage.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

    public C2DMBaseReceiver(String name) {
        super(name);
    }

    public abstract void onRegistered(String registrationId);

    public abstract void onUnregistered();

    protected abstract void onMessage(Intent intent);

    public abstract void onError(String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String error = intent.getStringExtra("error");
            String id = intent.getStringExtra("registration_id");
            if (error != null) {
                onError(error);
            } else if (intent.getStringExtra("unregistered") != null) {
                onUnregistered();
            } else if (id != null) {
                onRegistered(id);
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(intent);
        }
    }
}
