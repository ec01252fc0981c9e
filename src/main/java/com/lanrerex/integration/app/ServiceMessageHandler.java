/*
 * Handles intents delivered as Message.obj on the service's looper and routes each by action.
 * Lifecycle actions start or stop the service. Every other action first starts the service if it
 * is not running, then runs processing, forwards SMS text to the sender's filter, queues storage
 * events, wakes the service, or offers the intent to the registered IntentHandler listeners.
 * Filter calls, event queueing and the listener scan all hold CM_Service.instance's monitor, and
 * any exception escaping a branch stops the service.
 */
package com.lanrerex.integration.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanrerex.core.EventManager;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.message.OutgoingMessage;
import com.lanrerex.integration.message.SmsSender;

public final class ServiceMessageHandler extends Handler {

    final CM_Service service;

    /**
     * public constructor
     * 
     * @param service
     *            the service whose intents this Handler processes.
     * @param looper
     *            the looper this Handler runs on.
     */
    public ServiceMessageHandler(final CM_Service service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    /**
     * Dispatches the intent carried by the message according to its action.
     */
    @Override
    public final void handleMessage(final Message msg) {

        // The wake lock is taken before anything else, even for a null intent that is then
        // dropped.
        service.acquireWakeLock();

        Logger.logDebug(23, msg.toString());

        // obj must be an Intent or null; any other type fails this cast before the try block is
        // reached.
        final Intent intent = (Intent) msg.obj;

        if (intent == null) {
            Logger.logError(23, "Ignore null intent", new Object[0]);
            return;
        }

        final String action = intent.getAction();

        try {

            if ("com.lanrerex.app.vnotes.APP_STARTED".equals(action)) {
                CM_Service.onAppStarted(service);
            } else if ("com.lanrerex.app.vnotes.APP_STOPPED".equals(action)) {
                CM_Service.onAppStopped(service);
            } else if ("com.lanrerex.app.vnotes.START_NOW".equals(action)) {
                // START_NOW is ignored while the service is running, unlike APP_STARTED, which
                // calls onAppStarted every time.
                if (!CM_Service.serviceStarted) {
                    // Queued what=1 messages are dropped before the service is started directly.
                    CM_Service.handler.removeMessages(1);
                    CM_Service.onAppStarted(service);
                }

            } else {

                // start the engine if it is not already started.
                if (!CM_Service.serviceStarted) {
                    Logger.logDebug(23, "start Lifecycle by" + action);
                    CM_Service.handler.removeMessages(1);
                    CM_Service.onAppStarted(service);
                }

                if ("com.lanrerex.app.vnotes.SERVICE_DOPROCESS".equals(action)) {
                    CM_Service.doProcess(service);

                } else if ("com.lanrerex.app.vnotes.SERVICE_SMS_RECEIVE".equals(action)) {

                    final Bundle b = intent.getExtras();

                    String text = null;

                    // A config flag picks the extra key: fake SMS carry their text under "String",
                    // real ones under "sms_message_body".
                    if (ConfigStore.getInstance().isFakeSmsEnabled()) {
                        text = b.getString("String");
                    } else {
                        text = b.getString("sms_message_body");
                    }
                    // A missing body is only logged, and nothing reaches the filter.
                    if (text == null) {
                        Logger.logDebug(23, "Sms Text Is Null");
                    } else {
                        Logger.logDebug(23, "SMS : " + text);

                        final OutgoingMessage msgOut = new OutgoingMessage();
                        msgOut.setText(text);
                        // applyFilter runs under the service instance's monitor, like the other
                        // shared-state calls in this handler.
                        synchronized (CM_Service.instance) {
                            SmsSender.getInstance().applyFilter(msgOut);
                        }
                    }
                } else if ("com.lanrerex.app.vnotes.STORAGE_STATE".equals(action)) {
                    // Both extras default to 0 when absent and become the two int arguments of
                    // event 79.
                    final int freespaceInKb = intent.getIntExtra("Data1", 0);
                    final int storageState = intent.getIntExtra("Data2", 0);
                    final EventManager em = EventManager.getInstance();

                    synchronized (CM_Service.instance) {

                        em.queueEvent(79, null, freespaceInKb, storageState);
                    }
                    // wakeUp is called only after the monitor has been released.
                    service.wakeUp();

                } else if ("com.lanrerex.app.nab.CONTACTS_PHONE_BOOK_CORP_MOVED_CHANGED".equals(action)) {
                    // nothing to do for this action

                } else if ("com.lanrerex.app.vnotes.FILE_SPACE_FREED".equals(action)) {

                    final EventManager em = EventManager.getInstance();

                    // Removing and then requeueing keeps repeated FILE_SPACE_FREED intents from
                    // stacking several event 52 entries.
                    synchronized (CM_Service.instance) {

                        // clean up the old event if it is already there
                        EventManager.removeEvents(52, (Object) null);
                        // queue the event again
                        em.queueEvent(52, null, 0, 0);
                    }
                    service.wakeUp();

                } else if ("com.lanrerex.app.vnotes.SERVICE_WAKEUP".equals(action)) {
                    service.wakeUp();
                } else {

                    // Listeners are tried in list order, and the first accept() that returns true
                    // ends the scan; the service is woken only when some listener claimed the
                    // intent.
                    boolean wokeup = false;

                    // Unknown action: offer it to the listeners until one
                    // handles it.
                    synchronized (CM_Service.instance) {
                        for (int i = 0; i < service.listeners.size(); ++i) {
                            if (((IntentHandler) service.listeners.get(i)).accept(intent)) {
                                wokeup = true;
                                break;
                            }
                        }
                    }

                    if (wokeup) {
                        service.wakeUp();
                    }
                }
            }
        } catch (Exception ex) {

            ex.printStackTrace();

            Logger.logError(23, "Exiting service because of uncaught exception.", new Object[0]);

            // The stop attempt has its own catch, so a second failure is logged and the message is
            // otherwise dropped.
            try {
                CM_Service.onAppStopped(service);
            } catch (Exception ex2) {
                ex2.printStackTrace();

                Logger.logError(23, "Exception in shutdown. Exiting.", new Object[0]);
            }
        }
    }
}
