package com.lanrerex.sms2;

import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.message.OutgoingMessage;
import com.lanrerex.integration.message.OutgoingSms;
import com.lanrerex.integration.message.SmsSender;
import com.lanrerex.sms.ServerConfig;
import com.lanrerex.sms.SessionListener;
import com.lanrerex.sms.SmsConnection;

import java.util.Vector;

/**
 * Establishes a connection with a CoreSMS server from an application
 *
 */
public final class SmsService implements SessionListener, com.lanrerex.integration.message.MessageFilter {
    private static SmsService instance = null;

    public static SmsService getInstance() {
        if (instance == null) {
            DebugLog.logForcedDebug(29, "Creating SMSService instance");
            instance = new SmsService();
        }
        return instance;
    }

    /**
     * Sends specified Text to the specified Phone Number. This interface is to send the SMS
     * outbound, not inbound to application.
     * 
     * @param sms_text SMS Text
     * @param phone_number Phone Number
     */
    public static void sendSms(String sms_text, String phone_number) {
        if (sms_text == null || sms_text.length() == 0 || phone_number == null) {
            DebugLog.logError(29, "Unable to send sms");
            return;
        }

        OutgoingMessage msg = new OutgoingMessage();
        msg.setText(sms_text);
        msg.addRecipient(phone_number);

        if (SmsSender.getInstance() != null) {
            SmsSender.getInstance().send(msg);
        } else {
            DebugLog.logError(29, "Unable to get CM_SMSManager instance");
        }

        DebugLog.logDebug(29, "Successfully sent SMS");
    }

    /**
     * Handles an incoming SMS message
     *
     * @param sms_text SMS message text
     * @return success or fail if the query was handled
     */
    private boolean handleIncoming(String sms_text) {

        try {
            DebugLog.logDebug(29, "Received SMS %s " + (sms_text == null ? "null" : sms_text));

            // re-decode the text as UTF-8
            byte[] ba = sms_text.getBytes();
            sms_text = new String(ba, "utf-8");
        } catch (Exception e) {
            DebugLog.logError(29, "Exception in convert String to utf-8: %s", e.toString());
        }

        final String tail = "//CM";
        if (sms_text.endsWith(tail)) {
            CmSms msg = CmSms.parse(sms_text);

            if (msg == null) {
                // bad sms
                return false;
            }

            // allow listeners to filter the sms
            int count = listeners.size();
            if (count > 0) {
                for (int i = count - 1; i >= 0; --i) {
                    MessageFilter listener = (MessageFilter) listeners
                            .elementAt(i);
                    // dispatch the message to the filter
                    int result = listener.handle(msg);

                    // 1 means the listener claimed the message
                    if (result == 1) {
                        CM_Service.wakeUp();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * add a listener to receive CM SMS messages
     */
    public final void addListener(MessageFilter l) {
        for (int i = 0; i < listeners.size(); ++i) {
            MessageFilter lsnr = (MessageFilter) listeners.elementAt(i);
            if (lsnr == l) {
                return;
            }
        }

        listeners.addElement(l);
    }

    /**
     * remove the listener
     */
    public final void removeListener(MessageFilter l) {
        for (int i = 0; i < listeners.size(); ++i) {
            MessageFilter lsnr = (MessageFilter) listeners.elementAt(i);
            if (lsnr == l) {
                listeners.remove(i);
                return;
            }
        }
    }

    /**
     * clear all listeners
     */
    public final void clearListeners() {
        listeners.clear();
    }

    // connections to the CoreSMS servers, kept for retries
    private SmsConnection[] connections = null;
    private ServerConfig[] configs;
    private int retryLimit = 2;

    private int enabled = 0; // CoreSMS service enabled

    private Vector listeners = new Vector();

    /**
     * Initializes the Sms Service and connects to the configured CoreSMS servers
     */
    public final void start() {
        // read config
        enabled = ConfigHost.getInstance().readInt(1028, 0, 0);
        if (enabled != 0) {

            // read list of configured servers
            int i = 0;
            while (ConfigHost.getInstance().readInt(1029, i, 0) != 0) {
                int port = ConfigHost.getInstance().readInt(1030, i, 0);
                if (port != 0) {
                    ++i;
                } else {
                    // failed to find a config
                    break;
                }
            }

            if (i > 0 && connections == null) {
                connections = new SmsConnection[i];
                configs = new ServerConfig[i];
                for (i = 0; i < connections.length; ++i) {
                    configs[i] = new ServerConfig();
                    int hostName = ConfigHost.getInstance().readInt(1029, i, 0);
                    configs[i].host = ConfigHost.formatIpv4(hostName);
                    configs[i].port = ConfigHost.getInstance().readInt(1030, i, 0);
                    configs[i].pingSeconds = ConfigHost.getInstance().readInt(1032, i,
                            configs[i].pingSeconds);
                    configs[i].retryInterval = retryLimit;
                }
            } else {
                // no config
                enabled = 0;
            }
        }

        if (enabled == 1)
            connect();

        // init CM_SMSManager as well
        SmsSender.getInstance().setFilter(this);
    }

    /**
     * Connects to the Server
     */
    private void connect() {
        for (int i = 0; i < connections.length; ++i) {
            if (connections[i] != null) {
                DebugLog.logDebug(29, 
                                  "CoreSMS[%d] currently %s ",
                                  i, 
                                  (connections[i].isConnected()) ? "connected"
                                                                 : "disconnected");

                // one connection and it's already been shut down
                if (connections[i].isStopped()) {
                    DebugLog.logDebug(29, "CoreSMS[%d] has been shut down",
                                      i);
                    return;
                } else if (!connections[i].isConnected()) {
                    DebugLog.logDebug(29, "CoreSMS[%d] Shutdown conn and re-start", i);
                    connections[i].shutdown();
                    connections[i] = null;
                }
            }
        }
        
        // get our own mdn
        String mdn = ConfigHost.getInstance().readValue(0, 0, "");
        if (mdn.length() == 0) {
            DebugLog.logDebug(29, "MDN is empty, not connecting to CoreSMSC");
        } else {
            // start connections for the empty slots
            for (int i = 0; i < connections.length; ++i) {
                if (connections[i] == null) {
                    DebugLog.logDebug(29, "CoreSMS[%d] Connecting to server", i);
                    connections[i] = new SmsConnection(configs[i], mdn, this);
                    connections[i].start();
                }
            }
        }
    }

    /**
     * @see SessionListener#sessionConnected(String, int, String)
     * @param sms_server Host of the Server
     * @param port_number Port of Server
     * @param sms_identifier A Message Identifier
     */
    @Override
    public final void onConnected(String sms_server, int port_number,
            String sms_identifier) {
        DebugLog.logDebug(29, "sessionConnected  " + sms_server + ":"
                + port_number + ":" + sms_identifier);
    }

    /**
     * @see SessionListener#sessionDisconnected(String, int, String, String)
     */
    @Override
    public final void onDisconnected(String sms_server, int port_number,
            String sms_identifier, String sms_mdn) {
        DebugLog.logDebug(29, "sessionDisconnected  " + sms_server + ":"
                + port_number + ":" + sms_identifier + ":" + sms_mdn);
    }

    /**
     * @see SessionListener#sessionTerminated(String, int, String, String)
     * @param sms_server The hostname of the Server
     * @param port_number The port number for the server request
     * @param sms_identifier A message identifier
     * @param sms_mdn The MDN
     */
    @Override
    public final void onError(String sms_server, int port_number,
            String sms_identifier, String sms_mdn) {
        // retry it
        DebugLog.logError(29, "re-try as sessionTerminated  " + sms_server + ":"
                + port_number + ":" + sms_identifier + ":" + sms_mdn);
        connect();

    }

    /**
     * Disconnects the associated CoreSMSC connection(s)
     */
    public final void disconnect() {
        DebugLog.logDebug(29, "disconnect");
        // disconnect CM_SMSManager
        if (SmsSender.getInstance() != null) {
            SmsSender.getInstance().setFilter(null);
        }
        // disconnect connection(s)
        if (connections != null) {
            for (int i = 0; i < connections.length; ++i) {
                if (connections[i] != null) {
                    connections[i].shutdown();
                    connections[i] = null;
                }
            }
        }
    }

    /**
     * Reconnects the associated CoreSMSC connection(s)
     */
    public final void reconnect() {
        DebugLog.logDebug(29, "CM_SMSService recoonect called");
        // retryAll connection(s)
        int i;
        for (i = 0; i < connections.length; ++i) {
            if (connections[i] != null) {
                connections[i].reconnect();
            }
        }
    }

    /**
     * handle the CM SMS, implement the SmsFilter interface
     */
    @Override
    public final boolean accept(OutgoingMessage AckMessage) {
        String msg = new String(AckMessage.getText());

        OutgoingSms dst = new OutgoingSms();
        dst.setAddress(msg);
        return handleIncoming(AckMessage.getText());
    }

    public final void reset() {
        instance = null;
        connections = null;
    }

}
