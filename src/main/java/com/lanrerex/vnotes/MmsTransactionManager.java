/*
 * Drives two jobs over an MMS session: sending the oldest outbox voice note, and retrieving and
 * storing incoming ones. Each job has its own state machine: queueState for sending and state for
 * retrieval. Work is chained through events that this object posts to itself and handles in
 * handleEvent: 2949121 runs sendOldestOutbox, 2949122 runs processNextInbound and 2949123 runs a
 * free-space check. handleResult turns a result delay into an immediate step, a give-up or one of
 * these events as a timer. notifyMessage receives confirmations and PDUs from the base session,
 * and createLogs builds the objects that start and the handlers then rely on.
 */
package com.lanrerex.vnotes;

import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.app.vnotes.VnoteInfo;
import com.lanrerex.build.BuildConfig;
import com.lanrerex.features.DebugFlags;
import com.lanrerex.integration.BaseIntegrationException;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.IntegerHolder;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.h.IntHolder;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.media.MediaInfo;
import com.lanrerex.mms.AbstractMmsSession;
import com.lanrerex.mms.AckStore;
import com.lanrerex.mms.IncomingMessage;
import com.lanrerex.mms.MmsDeliveryInd;
import com.lanrerex.mms.MmsForwardRequest;
import com.lanrerex.mms.MmsLogEntry;
import com.lanrerex.mms.MmsPartInfo;
import com.lanrerex.mms.MmsRetrieveConf;
import com.lanrerex.mms.MmsSendRequest;
import com.lanrerex.mms.MmsSendRequest2;
import com.lanrerex.mms.MmsService;
import com.lanrerex.mms.MmsStateMachine;
import com.lanrerex.mms.QueueIds;
import com.lanrerex.mms.codec.QcpEvrcFile;
import com.lanrerex.netmgr.NetManager;
import com.lanrerex.prefs.PrefStore;
import com.lanrerex.core.Clock;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.IdFormatter;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.vtt.VttService;

import java.util.Vector;

public final class MmsTransactionManager extends AbstractMmsSession implements EventListener
{
    /**
     * Index of the message that was deferred for lack of space, so that processNextInbound can
     * replay it with the same index.
     */
    protected int lastIndex = 0;
    protected VnotesService outbox;
    /**
     * Set once by start, and checked by the network events 12 and 13 before they kick either state
     * machine.
     */
    protected boolean started;

    /**
     * True after callback 112 was sent with argument 1 and before it was sent with 0. It keeps the
     * 112 notifications paired.
     */
    private boolean quietHoursActive;

    /**
     * Maps a session index to a queue id by a fixed offset, so index 0 gives 12816 and index 3
     * gives 12819.
     */
    @Override
    protected final int getQueueId(int index)
    {
        return index + 12816;
    }

    @Override
    protected final void finish()
    {
        super.finish();
        // The in-flight check can match only on the first pass, because state 8 is set right after
        // it. So stopPost runs at most once, and later acks are only logged and cleared.
        while (retrievalState.hasAck())
        {
            if (state.getState() == 5)
            {
                settings.stopPost(retrievalState.recipient, 0);
                state.setState(8);
                eventDispatcher.postEvent(2949122, this, 0, 0);
            }
            DebugLog.logWarning(28, new StringBuilder().append("CM+VNM del ack ").append(retrievalState.responseStatus).append(" ").append(retrievalState.recipient).toString());
            retrievalState.clear();
        }
        while (sendHelper.hasActive())
        {
            // State 2 is set by processNextInbound just before it issues settings.getRequest, so
            // the get is stopped here once.
            if (state.getState() == 2)
            {
                settings.stopGet(sendHelper.subject, 0);
                state.setState(7);
                eventDispatcher.postEvent(2949122, this, 0, 0);
            }
            DebugLog.logWarning(28, new StringBuilder().append("CM+VNM del n ").append(sendHelper.msgId).append(" ").append(sendHelper.timestamp).append(" ").append(sendHelper.sender).append(" ").append(sendHelper.subject).toString());
            sendHelper.deleteActive();
        }
        // States 3 and 6 are the ones in which handleResult scheduled a retrieval timer, so that
        // timer is cancelled rather than left to fire.
        if ((state.getState() == 3) || (state.getState() == 6))
        {
            eventDispatcher.cancelTimers(2949122, this);
        }
        // These states have no timer and would otherwise never move on, so the matching event is
        // posted to let the handlers run once more.
        if ((state.getState() == 11) || (state.getState() == 12))
        {
            eventDispatcher.postEvent(2949122, this, 0, 0);
        }
        if (state.getState() == 13)
        {
            eventDispatcher.postEvent(2949123, this, 0, 0);
        }
        if ((state.getState() != 7) && (state.getState() != 8) && (state.getState() != 0))
        {
            state.setState(1);
        }
        // These settings carry per-message values written during retrieval (12800 holds the text
        // summary of the last incoming note), so they are cleared with the rest of the session.
        traceSink.clearSetting(12802);
        traceSink.clearSetting(12801);
        traceSink.clearSetting(12800);
    }

    /**
     * Only the ack store and the two state machines are built here. sendHelper, the dispatcher and
     * the outbox are created or looked up in createLogs, so that must run before any message
     * handling.
     */
    public MmsTransactionManager()
    {
        eventLog = new VnotesMessageFactory();
        retrievalState = new AckStore(this);
        state = new MmsStateMachine(this);
        queueState = new MmsStateMachine(this);
    }

    public static String FROM_NAME_KEY = "from-name";
    public static String DATE_CREATED_KEY = "date-created";
    public static String DATE_NOTIFIED_KEY = "date-notified";
    public static String IN_REPLY_TO_KEY = "in-reply-to";
    private EventDispatcher eventDispatcher;
    protected VttService vttService = null;
    private PrefStore prefStore;
    private Clock clock;
    private boolean firstNetUnblocked;
    protected IncomingMessage pendingMessage = null;
    protected String pendingAddress = null;

    /**
     * Undoes the registrations made in createLogs. It also stops the outbound post for currentId
     * when a send was started, since currentId stays 0 until sendOldestOutbox loads a record.
     */
    public final void release()
    {
        EventDispatcher.removeListener(2949120, this);
        if (currentId != 0)
        {
            settings.stopPost(IdFormatter.formatId(currentId & 0xffffffffL, true), 0);
        }
        settings.unregisterClient(this, 0);
        sendHelper.clearCache();
        retrievalState.clearCache();
    }

    /**
     * Called with the result of a send for an outbox note. It records the note's outbound
     * timestamp in startId, which makes sendOldestOutbox park instead of resending that note. If
     * that note is the one currently being sent, it stops the in-flight post (state 9). On success
     * it clears the send policy and posts the send event so that the next note goes out. Returns 4
     * when the record cannot be loaded and 0 otherwise.
     */
    public final int confirmSendResult(int msgId, boolean success)
    {
        int status = 0;
        IntHolder err = new IntHolder((byte) 0);
        final int subjectMsgId = msgId;

        VnoteSnapshot record = outbox.newVnoteRecord(subjectMsgId, err);
        if (err.value != 0)
        {
            status = 4;
        } else
        {
            if (record.getTimestamps()[0] == 0L)
            {
                DebugLog.logError(28, " TIMESTAMP_OUT is not set", new Object[0]);
            }
            // The outbound timestamp, cast to int, is the id used throughout: it is compared with
            // currentId and startId and formatted by IdFormatter as the transaction id.
            startId = (int)record.getTimestamps()[0];
            if (currentId == startId)
            {
                // State 2 means the post for currentId is in flight. It is stopped and parked in
                // state 9 with stoppedId, so confirmOutboxDelete can later tell that sending must
                // be resumed.
                if (queueState.getState() == 2)
                {
                    err.value = settings.stopPost(IdFormatter.formatId(currentId & 0xffffffffL, true), 0);
                    DebugLog.assertCondition((err.value == 0));
                    queueState.setState(9);
                    stoppedId = currentId;
                }
                if (success)
                {
                    queue.clearPolicy();
                    // A waiting send retry (state 3) has a pending timer on event 2949121. It is
                    // cancelled so the posted event is the only trigger for the next send.
                    if (queueState.getState() == 3)
                    {
                        eventDispatcher.cancelTimers(2949121, this);
                    }
                    queueState.setState(10);
                    eventDispatcher.postEvent(2949121, this, 0, 0);
                }
            }
        }
        return status;
    }

    /**
     * Second half of the handshake opened by confirmSendResult. It returns the store error if the
     * record is not in directory 1, and 4 if its timestamp is not the one recorded in startId.
     * Otherwise it clears startId, and if this note's send had been stopped, it clears stoppedId
     * and resumes with the next oldest note.
     */
    public final int confirmOutboxDelete(int msgId)
    {
        int status = 0;
        IntHolder err = new IntHolder((byte) 0);
        outbox.getVnoteStore(msgId, 1, err);
        if (err.value != 0)
        {
            status = err.value;
        } else
        {
            VnoteSnapshot record = outbox.newVnoteRecord(msgId, err);
            if (record.getTimestamps()[0] == 0L)
            {
                DebugLog.logError(28, " TIMESTAMP_OUT is not set", new Object[0]);
            }
            if (record.getTimestamps()[0] != startId)
            {
                status = 4;
            } else
            {
                startId = 0;
                // Only in this case was a send parked. Without sendOldestOutbox here, the queue
                // would stay in state 9 with nothing to restart it.
                if (record.getTimestamps()[0] == stoppedId)
                {
                    DebugLog.assertCondition((queueState.getState() == 9));
                    DebugLog.assertCondition((currentId == stoppedId));
                    stoppedId = 0;
                    sendOldestOutbox();
                }
            }
        }
        return status;
    }

    /**
     * Turns a retrieved message into a stored note: snapshot fields first, then the overflow
     * deferral, media conversion and file naming, then an ack status of 129 saved for
     * processNextInbound to send. Notifications from the configured service addresses are handed
     * to the VTT or multi-line parser instead of being stored. Each path that finishes ends by
     * deleting the active notification, releasing any deferred copy and moving to the next inbound
     * item, so the retrieval machine keeps running.
     */
    private void handleIncomingMessage(int index, IncomingMessage msg)
    {
        DebugLog.assertCondition((msg.transactionId != null));
        DebugLog.assertCondition(((msg.status == 0) || (msg.status == 128)));

        VnoteSnapshot snapshot = new VnoteSnapshot();

        snapshot.getTimestamps()[1] = ((long)msg.date);
        // Slot 1 always gets the delivery date. Slot 0 gets the created date when present, so a
        // message with createdDate 0 and date 5000 has both slots set to 5000.
        snapshot.getTimestamps()[0] = ((msg.createdDate != 0) ? msg.createdDate : msg.date);
        snapshot.setFlags(msg.flags);
        snapshot.setDirId(3);
        String name = msg.fromName;
        boolean mms2SenderName = ((name != null) && (name.length() > 0));
        if (mms2SenderName)
        {
            snapshot.setSenderName(name);
        }
        if (msg.fromType != null)
        {
            // Only an '@' after the first character marks an email. So "a@b" is stored as an
            // email, while "@b" or a plain number is stored as an MDN.
            if (msg.fromType.indexOf('@') > 0)
            {
                snapshot.setSenderEmail(msg.fromType);
            } else
            {
                snapshot.setSenderMdn(msg.fromType);
            }
        }
        if (msg.subject != null)
        {
            snapshot.setRecipientMdns(msg.subject);

            // With shared lines, the first comma-separated entry of the recipient list names the
            // line. For example, "5551,5552" gives "5551", which is added to the outbox lines
            // unless a line with that exact name already exists.
            if (VnoteManager.sharedLinesEnabled == true)
            {
                String strLine = null;
                String line = msg.subject;
                int idxComma = line.indexOf(',');
                if (idxComma == -1)
                {
                    strLine = msg.subject;
                } else
                {
                    strLine = msg.subject.substring(0, idxComma);
                }
                Vector lines = this.outbox.getLines();
                boolean extraLine = true;
                if (lines != null)
                {
                    int size = lines.size();
                    for (int i = 0; i < size; i++)
                    {
                        VnoteInfo l = (VnoteInfo) lines.get(i);
                        if (l.getName().equals(strLine) == true)
                        {
                            extraLine = false;
                            break;
                        }
                    }
                }

                if (extraLine == true)
                {
                    this.outbox.addLine(strLine);
                }
            }
        }
        if (msg.distribution != null)
        {
            snapshot.setSubject(msg.distribution);
        }
        if (msg.addresses != null)
        {
            snapshot.setPreviousSender(msg.addresses[0].name);
        }
        snapshot.setGuid(msg.transactionId);

        // The text summary is published through setting 12800. The quiet-period checks in
        // handleResult and handleEvent compare it, with compareStrings, against settings 12801 and
        // 12802.
        String mms2FileName = snapshot.getTxtSummary();
        traceSink.putSetting(12800, 0, mms2FileName);

        if (msg.inReplyTo != null)
        {
            snapshot.setInReplyToGuid(msg.inReplyTo);
        }
        snapshot.setUri(sendHelper.subject);
        boolean isVttNotification = false;
        if (msg.vttId != null)
        {
            snapshot.setVttId(msg.vttId);
            snapshot.setMimeGuid(msg.transactionId);
            isVttNotification = true;
        }
        // These two prefixes, matched case-insensitively from the start of the sender email or
        // MDN, mark an asynchronous notification. They count only when a VttService exists.
        String vttNewEventsServer = "vtt_notifications@";
        String newEventsServerNumber = "+19997775214";
        boolean isAsyncNotification = false;

        if ((vttService != null) &&
                (((snapshot.getSenderEmail() != null) && (snapshot.getSenderEmail().regionMatches(true, 0, vttNewEventsServer, 0, vttNewEventsServer.length()))) ||
                        ((snapshot.getSenderMdn() != null) && (snapshot.getSenderMdn().regionMatches(true, 0, newEventsServerNumber, 0, newEventsServerNumber.length())))))
        {
            isAsyncNotification = true;
        }

        // VTT and async notifications skip the space check, because they are parsed and deleted
        // rather than stored as notes.
        if ((isVttNotification == true) || (isAsyncNotification == true))
        {
        } else
        {
            IntHolder errorHolder = new IntHolder((byte) 0);
            if (outbox.shouldAutoDelete(errorHolder))
            {
                // When processNextInbound replays the deferred message, msg is already
                // pendingMessage, so no second copy is made. A fresh message is copied because its
                // parts are changed below.
                if (pendingMessage != msg)
                {
                    pendingMessage = MmsService.copyPdu(msg);
                }
                final int indexSubject = index;
                lastIndex = indexSubject;
                // The part file is renamed to the fixed overflow name so that it survives until
                // the replay. Setting 13 and posting 2949123 with sendHelper.msgId hands the size
                // to the free-space check in handleEvent.
                if ("VN-OVERFLOW".compareToIgnoreCase(msg.parts[0].name) != 0)
                {
                    FileOperations.getInstance();
                    if (FileOperations.renameFile(msg.parts[0].name, "VN-OVERFLOW") != 0)
                    {
                        DebugLog.assertWithMessage((false), "CM+VNM unable to rename to overflow");
                        DebugLog.logError(28, "CM+VNM unable to rename to overflow", new Object[0]);
                    }
                }
                state.setState(13);
                eventDispatcher.postEvent(2949123, this, sendHelper.msgId, 0);
                return;
            }
        }

        // Status 255 skips purgeMatching. The only other statuses accepted by the assert above are
        // 0 and 128.
        if (msg.status != 255)
        {
            sendHelper.purgeMatching();
        }

        DebugLog.assertCondition((msg.partCount == 1));
        DebugLog.assertCondition((msg.parts != null));
        DebugLog.assertCondition((msg.parts[0].offset != 0));
        DebugLog.assertCondition((msg.parts[0].length != 0));
        DebugLog.assertCondition((msg.parts[0].name != null));

        IntHolder errorHolder = new IntHolder((byte) 0);
        if ((msg.partCount != 0) && (msg.parts != null))
        {
            // Parts of these two types are converted by encodeToQcp, which also rewrites the
            // subtype and size holders. The part is switched to the new file only when a name and
            // a non-zero size come back. Otherwise the original part is kept.
            if ((msg.parts[0].offset == 131073) || (msg.parts[0].offset == 131074))
            {
                IntegerHolder size = new IntegerHolder(msg.parts[0].length);
                IntegerHolder subType = new IntegerHolder(msg.parts[0].offset);
                String qcpEvrcFile = QcpEvrcFile.encodeToQcp(msg.parts[0].name, subType, size);
                if ((qcpEvrcFile != null) && (size.value != 0))
                {
                    msg.parts[0].offset = subType.value;
                    msg.parts[0].length = size.value;
                    msg.parts[0].name = qcpEvrcFile;
                }
            }
            int fileType;
            // Maps the part's content type code to the note file type. sendOldestOutbox maps back
            // with the inverse table, except for file type 2, which has no outbound entry. Unknown
            // codes become 0.
            switch (msg.parts[0].offset)
            {
                case 0:
                    fileType = 0;
                    DebugLog.assertCondition(false);
                    break;
                case 524289:
                    fileType = 1;
                    break;
                case 524290:
                    fileType = 2;
                    break;
                case 131082:
                    fileType = 19;
                    break;
                case 131083:
                    fileType = 20;
                    break;
                case 131081:
                    fileType = 18;
                    break;
                case 131084:
                    fileType = 22;
                    break;
                case 131085:
                    fileType = 21;
                    break;
                case 131073:
                    fileType = 12;
                    break;
                case 131075:
                    fileType = 17;
                    break;
                case 131074:
                    fileType = 11;
                    break;
                case 131080:
                    fileType = 10;
                    break;
                case 131077:
                    fileType = 13;
                    break;
                case 131078:
                    fileType = 16;
                    break;
                case 131079:
                    fileType = 14;
                    break;
                case 131076:
                    fileType = 15;
                    break;
                default:
                    fileType = 0;
            }
            snapshot.setFileType(fileType);
            snapshot.setFileSize(msg.parts[0].length);
            String mms2FileName2;
            try
            {
                mms2FileName2 = VnotesService.generateVnoteFilename(snapshot.getFileType(), errorHolder);
            } catch (BaseIntegrationException ex)
            {
                ex.printStackTrace();
                retrievalState.saveAck(sendHelper.msgType, 129, sendHelper.sender);
                outbox.checkWelcomeActivation(snapshot);
                sendHelper.deleteActive();
                releasePendingMessage();
                processNextInbound();
                return;
            }
            snapshot.setFilename(mms2FileName2);
            FileOperations.getInstance();
            // After this rename the file carries the note's own name. A failure is only logged,
            // and processing continues with the generated name.
            if (FileOperations.renameFile(msg.parts[0].name, mms2FileName2) != 0)
            {
                DebugLog.assertWithMessage((false), "CM+VNM unable to rename file");
                DebugLog.logError(28, "CM+VNM unable to rename file", new Object[0]);
            }
            snapshot.setDuration(getMediaDuration(mms2FileName2, snapshot.getFileType()));
        } else
        {
            DebugLog.logError(28, "CM+VNM no msg info", new Object[0]);
        }
        // The ack is saved before the notification branches below. Bridged VTT and multi-line
        // notifications are therefore acked the same way as stored notes.
        retrievalState.saveAck(sendHelper.msgType, 129, sendHelper.sender);

        if (vttService != null)
        {
            if (isAsyncNotification)
            {

                DebugLog.logDebug(28, new StringBuilder().append("Bridging async VTT notification from: ").append(snapshot.getSenderEmail())
                        .append(" to VTT service").toString());
                if (vttService != null)
                {
                    DebugLog.assertCondition(snapshot.getFilename() != null);
                    if (snapshot.getFileType() == 1)
                    {
                        DebugLog.logError(28, new StringBuilder().append("VTT file type is not text/xml. File type: ")
                                .append(snapshot.getFileType()).toString(), new Object[0]);
                    }

                    if ((snapshot.getFileType() == 2) || (snapshot.getFileType() == 1))
                    {
                        String vttFileName = snapshot.getFilename();
                        DebugLog.logDebug(28, new StringBuilder().append("Processing VTT Async Notification msg, xml file name =")
                                .append(vttFileName).toString());
                        vttService.parseResponse(vttFileName);
                        FileOperations.getInstance();
                        FileOperations.deleteFile(vttFileName);
                    }
                }
                sendHelper.deleteActive();
                releasePendingMessage();
                processNextInbound();
                return;
            } else if ((snapshot.getSenderMdn() != null) && (snapshot.getSenderMdn().regionMatches(true, 0, "+19997775212", 0, "+19997775212".length())))
            {
                snapshot.setSenderEmail("vtt_expiry_notice@notices.example");
                snapshot.setSenderName("Trial expires in 2 days");
                snapshot.setSenderMdn("");
            }
        } else if (VnoteManager.sharedLinesEnabled == true)
        {
            String vvmEventsServerNumber = "+19997775215";
            String newEventsServerEmail = "vvm_multiline_notifications@";

            // The && binds tighter than ||, so this is true when either the email prefix matches
            // or the MDN prefix matches.
            boolean isVvmAndroidNotification = ((snapshot.getSenderEmail() != null) &&
                    (snapshot.getSenderEmail().regionMatches(true, 0, newEventsServerEmail, 0, newEventsServerEmail.length()))) ||
                    (snapshot.getSenderMdn() != null) &&
                            (snapshot.getSenderMdn().regionMatches(true, 0, vvmEventsServerNumber, 0, vvmEventsServerNumber.length()));

            if (isVvmAndroidNotification == true)
            {

                DebugLog.logDebug(28, new StringBuilder().append("Bridging async VVM Multiline notification from: ").append(snapshot.getSenderEmail())
                        .append(" to VVM Multiline service").toString());
                DebugLog.assertCondition(snapshot.getFilename() != null);
                if (snapshot.getFileType() == 1)
                {
                    DebugLog.logError(28, new StringBuilder().append("VVM Multiline file type is not text/xml. File type: ")
                            .append(snapshot.getFileType()).toString(), new Object[0]);
                }

                // File types 1 and 2 are the ones parsed as server parameters. Any other type is
                // only logged, and the file is not deleted here.
                if ((snapshot.getFileType() == 2) || (snapshot.getFileType() == 1))
                {
                    String vvmAndroidFileName = snapshot.getFilename();
                    DebugLog.logDebug(28, new StringBuilder().append("Processing VVM Multiline Async Notification msg, xml file name =")
                            .append(vvmAndroidFileName).toString());
                    this.outbox.parseServerParam(vvmAndroidFileName);
                    FileOperations.getInstance();
                    FileOperations.deleteFile(vvmAndroidFileName);
                } else
                {
                    DebugLog.logDebug(28, "*** VVM Multiline Async Notification msg not processed.");
                }

                sendHelper.deleteActive();
                releasePendingMessage();
                processNextInbound();
                return;
            }
        }


        // The file was already renamed to the note's name. If storing fails, it is deleted so that
        // no orphan file stays behind.
        outbox.createVnote(snapshot, errorHolder);
        if (errorHolder.value == 0)
        {
            outbox.checkWelcomeActivation(snapshot);
        } else
        {
            FileOperations.getInstance();
            FileOperations.deleteFile(snapshot.getFilename());
        }
        sendHelper.deleteActive();
        releasePendingMessage();
        processNextInbound();
    }

    /**
     * Removes the oldest note from the outbox (directory 1) after its send ended, either by
     * success or by giving up. A non-zero msgId first raises callback 107. A successful delete
     * raises callback 101 with that note's id. It does nothing but log when the outbox is empty.
     */
    private void sendFromOutbox(int msgId)
    {
        if (msgId != 0)
        {
            outbox.notifyCallback(107, msgId, 0);
        }

        IntHolder errorHolder = new IntHolder((byte) 0);
        if ((outbox.countDirVnotes(1, errorHolder) <= 0) || (errorHolder.value != 0))
        {
            DebugLog.logError(28, "Outbox is empty", new Object[0]);
            return;
        }
        final int outMsgId = outbox.getFirstDirVnoteId(errorHolder);

        if (errorHolder.value == 0)
        {
            VnoteRecord2 record = outbox.getVnoteStore(outMsgId, 1, errorHolder);
            record.deleteVnote(false, errorHolder);
            if (errorHolder.value == 0)
            {
                outbox.notifyCallbackTimed(101, 1, outMsgId);
            } else
            {
                DebugLog.logError(28, "Error del outbox", new Object[0]);
            }
        }
    }

    private void sendOldestOutbox()
    {
        if (queueState.getState() == 3)
        {
            eventDispatcher.cancelTimers(2949121, this);
            int errcode = queue.getStatusCode();
            if ((errcode == 400) || (errcode == 403) || (errcode == 404))
            {
                ConfigHost.resetConfig();
            }
        }
        IntHolder err = new IntHolder((byte) 0);
        if ((outbox.countDirVnotes(1, err) == 0) || (err.value != 0))
        {
            queueState.setState(1);
            return;
        }
        final int oldest = outbox.getFirstDirVnoteId(err);
        if (err.value != 0)
        {
            DebugLog.logError(28, " err ret oldest v fr obox", new Object[0]);
            return;
        }
        final VnoteRecord2 sendingRecord = new VnoteRecord2();
        sendingRecord.loadFromDb(oldest, err);
        if (err.value != 0)
        {
            return;
        }
        if (sendingRecord.getTimestamps()[0] == 0L)
        {
            DebugLog.logError(28, " TIMESTAMP_OUT is not set", new Object[0]);
        }
        // currentId keeps the outbound timestamp of the note being sent. handleResult later
        // subtracts it from the clock to get the time since this attempt.
        currentId = (int)sendingRecord.getTimestamps()[0];
        if (currentId == startId)
        {
            queueState.setState(9);
            stoppedId = currentId;
            return;
        }
        queueState.setState(2);
        MetricRecord.submit(new SendLog());

        int result;
        String msgId = IdFormatter.formatId(currentId & 0xffffffffL, true);
        if (sendingRecord.getUri().equals(""))
        {
            MmsSendRequest2 req = new MmsSendRequest2();
            req.transactionId = msgId;
            req.date = (int)sendingRecord.getTimestamps()[0];
            // The mask 8448 (0x2100) lets only flag bits 0x2000 and 0x100 reach the request.
            req.flags = (int)(sendingRecord.getFlags() & 8448L);
            req.priority = traceSink.getIntValue(0);
            req.from = sendingRecord.getSenderName();
            // Recipients are MDNs then emails, joined by a single comma only when both are
            // present. For example, "5551,5552" and "a@b" give "5551,5552,a@b".
            StringBuilder recipients = new StringBuilder();
            boolean hasMdns = (sendingRecord.getRecipientMdns() != null) && (sendingRecord.getRecipientMdns().length() != 0);
            if (hasMdns)
            {
                recipients.append(sendingRecord.getRecipientMdns());
            }
            boolean hasEmails = (sendingRecord.getRecipientEmails() != null) && (sendingRecord.getRecipientEmails().length() != 0);
            if (hasEmails)
            {
                if (hasMdns)
                {
                    recipients.append(',');
                }
                recipients.append(sendingRecord.getRecipientEmails());
            }
            req.subject = recipients.toString();
            req.bcc = sendingRecord.getSubject();
            req.inReplyTo = (!"".equals(sendingRecord.getInReplyToGuid()) ? sendingRecord.getInReplyToGuid() : null);
            MmsPartInfo p = new MmsPartInfo();
            // A non-empty previous sender becomes the single address entry, with start 1 and end
            // set to the delivery timestamp in slot 1.
            if ((sendingRecord.getPreviousSender() != null) && (!sendingRecord.getPreviousSender().equals("")))
            {
                req.addressCount = 1;
                p.start = 1;
                p.end = ((int)sendingRecord.getTimestamps()[1]);
                p.name = sendingRecord.getPreviousSender();
                req.addresses = new MmsPartInfo[1];
                req.addresses[0] = p;
            }
            req.mode = 1;
            MmsLogEntry entry = new MmsLogEntry();
            int vnotesType;
            switch ((int)sendingRecord.getFileType())
            {
                case 1:
                    vnotesType = 524289;
                    break;
                case 17:
                    vnotesType = 131075;
                    break;
                case 12:
                    vnotesType = 131073;
                    break;
                case 11:
                    vnotesType = 131074;
                    break;
                case 10:
                    vnotesType = 131080;
                    break;
                case 13:
                    vnotesType = 131077;
                    break;
                case 16:
                    vnotesType = 131078;
                    break;
                case 14:
                    vnotesType = 131079;
                    break;
                case 15:
                    vnotesType = 131076;
                    break;
                case 19:
                    vnotesType = 131082;
                    break;
                case 20:
                    vnotesType = 131083;
                    break;
                case 18:
                    vnotesType = 131081;
                    break;
                case 22:
                    vnotesType = 131084;
                    break;
                case 21:
                    vnotesType = 131085;
                    break;
                default:
                    vnotesType = -1;
                    DebugLog.assertCondition(false);
            }
            entry.offset = vnotesType;
            entry.length = ((int)sendingRecord.getFileSize());
            entry.name = sendingRecord.getFilename();

            // Outbound parts of the two QCP types are decoded to EVRC. As on the inbound side, the
            // entry switches to the new file only when a name and a non-zero size come back.
            if ((entry.offset == 131084) || (entry.offset == 131085))
            {
                IntegerHolder size = new IntegerHolder(entry.length);
                IntegerHolder subType = new IntegerHolder(entry.offset);
                String evrcFile = QcpEvrcFile.decodeQcpToEvrc(entry.name, subType, size);
                if ((evrcFile != null) && (size.value != 0))
                {
                    entry.offset = subType.value;
                    entry.length = size.value;
                    entry.name = evrcFile;
                }
            }

            req.partCount = 1;
            req.parts = new MmsLogEntry[1];
            req.parts[0] = entry;
            result = settings.postRequest(req, 0);
            DebugLog.assertWithMessage((result == 0), "kMmsSuccess == Send_MSendReq");
        } else
        {
            // A note with a URI is sent as a forward. The URI goes in the recipients field, and
            // the joined MDN and email list goes in subject.
            MmsForwardRequest req = new MmsForwardRequest();
            req.transactionId = msgId;
            req.date = (int)sendingRecord.getTimestamps()[0];
            req.flags = (int)(sendingRecord.getFlags() & 8448L);
            req.priority = traceSink.getIntValue(0);
            req.from = sendingRecord.getSenderName();

            DebugLog.assertCondition(sendingRecord.getTimestamps()[1] != 0L);
            DebugLog.assertCondition(sendingRecord.getPreviousSender() != null);

            StringBuilder recipients = new StringBuilder();
            boolean hasMdns = (sendingRecord.getRecipientMdns() != null) && (sendingRecord.getRecipientMdns().length() != 0);
            if (hasMdns)
            {
                recipients.append(sendingRecord.getRecipientMdns());
            }
            boolean hasEmails = (sendingRecord.getRecipientEmails() != null) && (sendingRecord.getRecipientEmails().length() != 0);
            if (hasEmails)
            {
                if (hasMdns)
                {
                    recipients.append(',');
                }
                recipients.append(sendingRecord.getRecipientEmails());
            }
            req.subject = recipients.toString();
            req.recipients = sendingRecord.getUri();
            result = settings.forwardRequest(req);
            DebugLog.assertWithMessage((result == 0), "kMmsSuccess == Send_MForwardReq");
        }

        // A failed post is handed to queue.advanceState with the same result code. This is the
        // only follow-up; queueState stays at 2.
        if (result != 0)
        {
            queue.advanceState(result, 0, 0);
        }
    }

    @Override
    protected final void handleResult(int delay, int state, int msgId)
    {
        switch (state)
        {
            case 0:
            case 1:
                if (queueState.getState() == 3)
                {
                    eventDispatcher.cancelTimers(2949121, this);
                }
                if (delay < 0)
                {
                    // Giving up on a send deletes the oldest note (with callback 107 for a
                    // non-zero msgId) and then moves on to the next one.
                    sendFromOutbox(msgId);
                    sendOldestOutbox();
                    break;
                }
                if (delay == 0)
                {
                    sendOldestOutbox();
                    break;
                }
                queueState.setState(3);
                eventDispatcher.scheduleTimer(2949121, delay, this);
                // sendingEnabled is set by handleSendFailure. Once a new delay is scheduled,
                // callback 104 is sent once for a non-zero msgId, and the overdue check below is
                // skipped.
                if ((sendingEnabled == true) || (queue.getPolicy().isDue()))
                {
                    sendingEnabled = false;

                    if (msgId != 0)
                    {
                        outbox.notifyCallback(104, msgId, 0);
                        break;
                    }
                }
                long curTime = Clock.now();
                // For example, with the default limit 86400 from setting 12809, a gap of 90000
                // passes. The upper bound 0x40000000 excludes huge gaps. A note whose flag bit
                // 65536 is clear then gets markRead and callback 105 with the send status code and
                // the gap.
                long lastAttemptInSeconds = (curTime - currentId);
                long hoursLimitSeconds = traceSink.getIntSetting(12809, 0, 86400);
                if ((lastAttemptInSeconds >= hoursLimitSeconds) && (lastAttemptInSeconds <= 0x40000000L))
                {
                    IntHolder err = new IntHolder((byte) 0);
                    if ((outbox.countDirVnotes(1, err) > 0) && (err.value == 0))
                    {
                        int outMsgId = outbox.getFirstDirVnoteId(err);
                        if (err.value == 0)
                        {
                            VnoteRecord2 record = outbox.getVnoteStore(outMsgId, 1, err);
                            if ((record.getFlags() & 65536L) == 0L)
                            {
                                record.markRead(err);
                                outbox.notifyCallback(105, queue.getStatusCode(), lastAttemptInSeconds);
                            }
                        }
                    }
                }
                break;
            case 2:
            case 3:
                if (this.state.getState() == 3)
                {
                    eventDispatcher.cancelTimers(2949122, this);
                }
                if (delay < 0)
                {
                    outbox.notifyCallback(109, retry.getStatusCode(), 0);
                    processNextInbound();
                    break;
                }
                if (delay == 0)
                {
                    processNextInbound();
                    break;
                }
                this.state.setState(3);
                eventDispatcher.scheduleTimer(2949122, delay, this);
                // Callback 112 with 1 is sent once per waiting spell. It is skipped when the
                // summary in 12800 compares below 12801 and 12802 does not compare above 12801,
                // using the length-first order of compareStrings.
                if (!quietHoursActive && (msgId != 0))
                {
                    String startQuiet = traceSink.getStringSetting(12801);
                    String endQuiet = traceSink.getStringSetting(12802);
                    if ((compareStrings(traceSink.getStringSetting(12800), startQuiet) < 0) && (compareStrings(endQuiet, startQuiet) <= 0))
                    {
                        break;
                    }
                    outbox.notifyCallback(112, 1, 0);
                    quietHoursActive = true;
                }
                break;
            case 4:
                if (this.state.getState() == 6)
                {
                    eventDispatcher.cancelTimers(2949122, this);
                }
                if (delay < 0)
                {
                    outbox.notifyCallback(109, retry.getStatusCode(), 0);
                    processNextInbound();
                    break;
                }
                if (delay == 0)
                {
                    processNextInbound();
                    break;
                }
                this.state.setState(6);
                eventDispatcher.scheduleTimer(2949122, delay, this);
                if (!quietHoursActive && (msgId != 0))
                {
                    String startQuiet = traceSink.getStringSetting(12801);
                    String endQuiet = traceSink.getStringSetting(12802);
                    if ((compareStrings(traceSink.getStringSetting(12800), startQuiet) < 0) && (compareStrings(endQuiet, startQuiet) <= 0))
                    {
                        break;
                    }
                    outbox.notifyCallback(112, 1, 0);
                    quietHoursActive = true;
                }
                break;
            default:
                DebugLog.assertCondition(false);
        }
    }

    /**
     * Dispatches session PDUs by type: 1 and 6 are send confirmations, 2 a retrieve confirmation,
     * 3 an incoming message and 7 a signal to continue retrieval. Types 4, 5, 8 and 9 are ignored,
     * and any other type only asserts.
     */
    @Override
    protected final void notifyMessage(int index, int type, Object pdu)
    {
        switch (type)
        {
            case 1:
            case 6:
            {
                MmsSendRequest conf = (MmsSendRequest) pdu;
                QcpEvrcFile.clearEvrcTemp();
                // Expiry 128 is the success path: an optional contentType and subject pair is
                // saved, the sent note is removed and the next one is sent. Control then falls
                // through to the retrieval kick below.
                if (conf.expiry == 128)
                {
                    DebugLog.assertCondition((conf.from != null));
                    if (conf.contentType != null)
                    {
                        PrefStore.save(conf.contentType, conf.subject);
                    }
                    sendFromOutbox(0);
                    sendOldestOutbox();
                } else if ((conf.expiry == 194) || (conf.expiry == 228))
                {
                    IntHolder err = new IntHolder((byte) 0);
                    int outMsgId = outbox.getFirstDirVnoteId(err);
                    if (err.value == 0)
                    {
                        VnoteRecord2 record = outbox.getVnoteStore(outMsgId, 1, err);
                        if (err.value == 0)
                        {
                            record.setSafe("");
                            record.saveToDb(err);
                            MetricRecord.submit(new SendFailLog(outMsgId, currentId, record.getUri()));
                        }
                    }
                    retry.clearPolicy();
                    queue.clearPolicy();
                    sendOldestOutbox();
                    break;
                }
                // When retrieval is waiting on a timer, the timer is replaced with a delay of 1,
                // so retrieval resumes right after a send ends.
                if ((state.getState() != 3) && (state.getState() != 6))
                {
                    break;
                }
                DebugLog.logDebug(28, "CM+VNM send ok - kick retrv");
                eventDispatcher.cancelTimers(2949122, this);
                eventDispatcher.scheduleTimer(2949122, 1, this);
                break;
            }
            case 2:
            {
                MmsRetrieveConf conf = (MmsRetrieveConf) pdu;
                // Status 401 on the retrieval side leaves everything as it is until the handlers
                // are triggered again.
                if (retry.getStatusCode() == 401)
                {
                    DebugLog.logDebug(28, "CM+VNM waiting pwd");
                    break;
                }
                // While retrieval is idle, a read confirmation only marks it as waiting (state 3),
                // and any other confirmation starts the next inbound step.
                if (state.getState() == 1)
                {
                    if (conf.isRead)
                    {
                        state.setState(3);
                        break;
                    }
                    processNextInbound();
                    break;
                }
                boolean retryPending = (state.getState() == 3) || (state.getState() == 6);
                if (conf.isRead && retryPending)
                {
                    break;
                }
                MetricRecord.submit(new RetrieveStatusLog(state.getState(), retry.getStatusCode()));
                if ((state.getState() != 3) && (state.getState() != 6))
                {
                    break;
                }
                eventDispatcher.cancelTimers(2949122, this);
                processNextInbound();
                break;
            }
            case 3:
                handleIncomingMessage(index, (IncomingMessage) pdu);
                break;
            case 4:
            case 5:
            case 8:
            case 9:
                break;
            case 7:
                DebugLog.assertCondition((pdu == null));
                DebugLog.assertCondition((index == 0));
                processNextInbound();
                break;
            default:
                DebugLog.assertCondition(false);
                break;
        }
    }

    /**
     * Acts only while a send waits on its retry timer (state 3). It retries at once and sets
     * sendingEnabled, so the next scheduled delay in handleResult raises callback 104.
     */
    public final void handleSendFailure()
    {
        MetricRecord.submit(new RetrySendLog(queueState.getState(), queue.getStatusCode()));
        if (queueState.getState() == 3)
        {
            eventDispatcher.cancelTimers(2949121, this);
            sendingEnabled = true;
            sendOldestOutbox();
        }
    }

    /**
     * Restarts the send queue only when it is idle (state 1). A send in flight or waiting is left
     * alone.
     */
    public final void resumeSending()
    {
        if (queueState.getState() == 1)
        {
            sendOldestOutbox();
        }
    }

    /**
     * May run only once, with both machines still in state 0. If the network was not yet
     * unblocked, nothing is sent here, and events 12 or 13 start the machines later because
     * started is now true.
     */
    public final void start()
    {
        DebugLog.assertCondition(!started);
        DebugLog.assertCondition((state.getState() == 0));
        DebugLog.assertCondition((queueState.getState() == 0));
        MetricRecord.submit(new StartLog());
        started = true;
        if (firstNetUnblocked)
        {
            sendOldestOutbox();
            processNextInbound();
        }
    }

    /**
     * Removes the files left by the deferred copy and forgets it, so the next processNextInbound
     * does not replay it.
     */
    private void releasePendingMessage()
    {
        if (pendingMessage != null)
        {
            MmsService.deleteStaleFiles(pendingMessage);
            pendingMessage = null;
        }
    }

    /**
     * Picks the next inbound step in a fixed order: replay the deferred overflow message, send a
     * saved ack (state 5), fetch the active notification (state 2), or go idle (state 1). A
     * waiting retry is cancelled first, and the config host is reset after status 400, 403 or 404.
     */
    protected final void processNextInbound()
    {
        if ((state.getState() == 3) || (state.getState() == 6))
        {
            eventDispatcher.cancelTimers(2949122, this);

            int errcode = retry.getStatusCode();
            if ((errcode == 400) || (errcode == 403) || (errcode == 404))
            {
                ConfigHost.resetConfig();
            }
        }

        // try to process any stored pdu.
        if (pendingMessage != null)
        {
            // handleIncomingMessage renamed the deferred part file to this name, so the copy is
            // pointed at it before the replay.
            pendingMessage.parts[0].name = "VN-OVERFLOW";
            handleIncomingMessage(lastIndex, pendingMessage);
        } else if (retrievalState.hasAck())
        {
            state.setState(5);
            MmsDeliveryInd ind = new MmsDeliveryInd();
            ind.contentId = retrievalState.recipient;
            ind.status = retrievalState.messageId;
            ind.expiry = retrievalState.responseStatus;
            if (logging)
            {
                ind.uri = retry.readContent();
            }
            MetricRecord.submit(new AckRetrieveMessage(ind.contentId));
            int result = settings.notifyRespInd(ind, 0);
            DebugLog.assertWithMessage((result == 0), "kMmsSuccess == Send_MNotifyRespInd");
            if (result != 0)
            {
                // A failed send of the ack is reported through retry.advanceState with code 4. The
                // 2 used after a failed get matches the case numbers in handleResult.
                retry.advanceState(result, 0, 4);
            }
        } else if (sendHelper.hasActive())
        {
            IntHolder err = new IntHolder((byte) 0);
            // A notification above 700000 is refused: status 255 is saved as its ack and the
            // notification is deleted. State 12 plus a posted 2949122 runs this method again to
            // send that ack.
            if (sendHelper.msgId > 700000)
            {
                DebugLog.logError(28, new StringBuilder().append("CM+VNM n-ind msg size ").append(sendHelper.msgId).toString(), new Object[0]);
                state.setState(12);
                retrievalState.saveAck(sendHelper.msgType, 255, sendHelper.sender);
                retry.clearPolicy();
                sendHelper.deleteActive();
                eventDispatcher.postEvent(2949122, this, 0, 0);
                return;
            }
            // When the notification does not fit in the free space after the cushion, retrieval
            // enters state 13 and the posted event passes the size to the free-space check in
            // handleEvent.
            if (sendHelper.msgId > outbox.getFreeSpaceAfterCushion())
            {
                state.setState(13);
                eventDispatcher.postEvent(2949123, this, sendHelper.msgId, 0);
                return;
            }
            state.setState(2);
            MetricRecord.submit(new RetrieveLog(sendHelper.subject));
            int result = settings.getRequest(sendHelper.subject, 0);
            DebugLog.assertWithMessage((result == 0), "kMmsSuccess == Send_GetRequest");
            if (result != 0)
            {
                retry.advanceState(result, 0, 2);
            }
        } else
        {
            state.setState(1);
            // Going idle ends any quiet period announced with callback 112 by sending 112 with 0.
            if (quietHoursActive)
            {
                outbox.notifyCallback(112, 0, 0);
                quietHoursActive = false;
            }
        }
    }

    /**
     * Continues retrieval after the auto-delete started in handleEvent, which parks the machine in
     * state 4. Calls in any other state do nothing.
     */
    public final void resumeIdle()
    {
        if (state.getState() == 4)
        {
            processNextInbound();
        }
    }

    /**
     * Orders strings by length first, then lexicographically, with null lowest. So "900" is below
     * "1000" (3 < 4 characters), "0800" is below "0900", and two nulls are equal. Returns only -1,
     * 0 or 1 for the length and null cases, and the compareTo sign otherwise.
     */
    private static int compareStrings(String a, String b)
    {
        int result = -1;
        if ((a == null) && (b == null))
        {
            result = 0;
        } else if (a == null)
        {
            result = -1;
        } else if (b == null)
        {
            result = 1;
        } else
        {
            int m = a.length();
            int n = b.length();
            result = (m < n) ? -1 : (m > n) ? 1 : a.compareTo(b);
        }
        return result;
    }

    @Override
    public final void handleEvent(int event, Object target, int arg1, int arg2)
    {
        switch (event)
        {
            case 13:
                if ((arg1 == 0) || (arg1 == QueueIds.queueCodes[0]))
                {
                    if (started == true)
                    {
                        if (queueState.getState() == 0)
                        {
                            sendOldestOutbox();
                        }
                        if (state.getState() == 0)
                        {
                            processNextInbound();
                        }
                        // Status 30 is the one case where event 13 retries a waiting send or
                        // retrieval at once instead of waiting for its timer.
                        switch (queue.getStatusCode())
                        {
                            case 30:
                                if (queueState.getState() == 3)
                                {
                                    DebugLog.logDebug(28, "CM+VNM net-connectivity retry send");
                                    eventDispatcher.cancelTimers(2949121, this);
                                    sendOldestOutbox();
                                }
                                if ((state.getState() == 3) || (state.getState() == 6))
                                {
                                    DebugLog.logDebug(28, "CM+VNM net-connectivity retry recv");
                                    eventDispatcher.cancelTimers(2949122, this);
                                    processNextInbound();
                                }
                                break;
                        }
                    }
                }
                break;
            case 12:
                if ((arg1 == 0) || (arg1 == QueueIds.queueCodes[0]))
                {
                    // firstNetUnblocked is only set here. It lets start begin work at once after
                    // the first event with arg2 1.
                    if (arg2 == 1)
                    {
                        if (!firstNetUnblocked)
                        {
                            firstNetUnblocked = true;
                            DebugLog.logDebug(28, new StringBuilder().append("CM+VNM 1st net unblk").toString());
                        }
                    }
                    if (started == true)
                    {
                        if (queueState.getState() == 0)
                        {
                            sendOldestOutbox();
                        }
                        if (state.getState() == 0)
                        {
                            processNextInbound();
                        }
                        if (queueState.getState() == 3)
                        {
                            NetManager.getInstance();
                            // A waiting send is retried early only when NetManager.requestNetType
                            // accepts the last status code. Otherwise the timer keeps running.
                            if (NetManager.requestNetType(QueueIds.queueCodes[0], queue.getStatusCode()))
                            {
                                DebugLog.logDebug(28, "CM+VNM net-unblk retry send");
                                eventDispatcher.cancelTimers(2949121, this);
                                sendOldestOutbox();
                            }
                        }
                        if ((state.getState() == 3) || (state.getState() == 6))
                        {
                            NetManager.getInstance();
                            if (NetManager.requestNetType(QueueIds.queueCodes[0], retry.getStatusCode()))
                            {
                                DebugLog.logDebug(28, "CM+VNM net-unblk retry recv");
                                eventDispatcher.cancelTimers(2949122, this);
                                processNextInbound();
                            }
                        }
                    }
                }
                break;
            case 14:
                if (logging && (arg1 != 0) && (arg1 == QueueIds.queueCodes[0]))
                {
                }
                break;
            case 53:
                if ((arg1 == 2) && (arg2 == 4928))
                {
                    MetricRecord.submit(new RetryLastErrLog());
                    // After this event, a waiting item with a transient status is retried at once.
                    // A send or retrieval that is in flight is instead marked unauthorized on its
                    // policy.
                    if ((queueState.getState() == 3) && (queue.isTransient()))
                    {
                        eventDispatcher.cancelTimers(2949121, this);
                        sendOldestOutbox();
                    } else if (queueState.getState() == 2)
                    {
                        queue.setUnauthorized();
                    }
                    if (((state.getState() == 3) || (state.getState() == 6)) && (retry.isTransient()))
                    {
                        eventDispatcher.cancelTimers(2949122, this);
                        processNextInbound();
                    } else if ((state.getState() == 2) || (state.getState() == 5))
                    {
                        retry.setUnauthorized();
                    }
                } else if ((arg1 == 2) && (arg2 == 4896))
                {
                    finish();
                } else if ((arg1 == 2) && (arg2 == 12801))
                {
                    // A change to setting 12801 ends the quiet period (112 with 0) when 12801
                    // compares above 12800 and not below 12802.
                    if (quietHoursActive)
                    {
                        String startQuiet = traceSink.getStringSetting(12801);
                        String endQuiet = traceSink.getStringSetting(12802);
                        String baseTime = traceSink.getStringSetting(12800);
                        if ((compareStrings(startQuiet, baseTime) > 0) && (compareStrings(startQuiet, endQuiet) >= 0))
                        {
                            outbox.notifyCallback(112, 0, 0);
                            quietHoursActive = false;
                        }
                    }
                } else if ((arg1 == 2) && (arg2 == 12802))
                {
                    // A change to setting 12802 starts a quiet period (112 with 1) when a
                    // notification is active and 12802 compares above both 12800 and 12801.
                    if (quietHoursActive == false)
                    {
                        String startQuiet = traceSink.getStringSetting(12801);
                        String endQuiet = traceSink.getStringSetting(12802);
                        String baseTime = traceSink.getStringSetting(12800);
                        if (sendHelper.hasActive())
                        {
                            if ((compareStrings(endQuiet, baseTime) > 0) && (compareStrings(endQuiet, startQuiet) > 0))
                            {
                                outbox.notifyCallback(112, 1, 0);
                                quietHoursActive = true;
                            }
                        }
                    }
                }
                break;
        }
        if (target == this)
        {
            switch (event)
            {
                case 2949121:
                    sendOldestOutbox();
                    break;
                case 2949122:
                    processNextInbound();
                    break;
                case 2949123:
                {
                    // arg1 is the size posted by processNextInbound or handleIncomingMessage. For
                    // example, size 50000 with 20000 free enters state 4 and asks autoDelete for
                    // 30000. A message that fits but still meets shouldAutoDelete asks for 0.
                    // Otherwise retrieval simply continues.
                    long msgSize = arg1;
                    DebugLog.assertCondition((state.getState() == 13));
                    IntHolder err = new IntHolder((byte) 0);
                    long spaceFree = outbox.getFreeSpaceAfterCushion();
                    if (msgSize > spaceFree)
                    {
                        state.setState(4);
                        outbox.autoDelete(msgSize - spaceFree);
                    } else if (outbox.shouldAutoDelete(err))
                    {
                        state.setState(4);
                        outbox.autoDelete(0L);
                    } else
                    {
                        processNextInbound();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns a duration for a media file, or 0 for file types 1 and 2. AMR files are measured by
     * counting frames and QCP files through QcpEvrcFile. When that gives 0 or less, or the type is
     * another kind, MediaInfo is tried. If MediaInfo throws, the earlier value is returned.
     */
    public static long getMediaDuration(final String fileName, final long fileType)
    {
        long duration = 0;
        if ((fileType != 1) && (fileType != 2))
        {
            if (fileType == 18) // AMR
            {
                long totalFrames = 0;
                boolean validFrames = true;

                FileOperations.getInstance();
                FileHolder handle = new FileHolder();
                IntegerHolder bytesRead = new IntegerHolder();
                int ret = FileOperations.openFile(fileName, handle);                // 	Open the file
                if (ret == 0)
                {
                    ret = FileOperations.getFileSize(handle, bytesRead);                // 	Get the size of the file
                    // The whole file is read into one buffer sized from its length, and bytesRead
                    // then holds the count actually read.
                    final int curBufferSize = bytesRead.value;
                    byte[] buffer = new byte[curBufferSize];
                    if ((ret == 0) &&                                                                      // 	Slurp the file data into the buffer...
                            (ret = FileOperations.readFile(handle, buffer, bytesRead)) == 0)    // 	...all at one go
                    {
                        // 	Get the number of file bytes read
                        final int numXmitBytes = bytesRead.value;
                        // 	Check for leading ASCII magic cookie
                        if ((buffer[0] == '#')
                                && (buffer[1] == '!')
                                && (buffer[2] == 'A')
                                && (buffer[3] == 'M')
                                && (buffer[4] == 'R')
                                && (buffer[5] == 10))
                        {
                            // 	Frame size per frame type; a higher type makes the file invalid
                            final int SIZES[] = {13, 14, 16, 18, 20, 21, 27, 32, 6};
                            // Frames start right after the 6-byte header.
                            int startPos = 6;
                            // 	Count the frames in the file
                            while (startPos < numXmitBytes)
                            {
                                // Each frame begins with a header byte whose bits 3 to 6 select
                                // the frame type.
                                final byte headerByte = buffer[startPos];

                                // 	Get the index into the block size table from the header bits
                                final int idx = ((headerByte & 0x78) >> 3);
                                // The type can reach 15 but the table has 9 entries, so type 9 or
                                // higher stops the count and makes the result -1, which leads to
                                // the MediaInfo fallback.
                                if (idx >= SIZES.length)
                                {
                                    validFrames = false;
                                    break;
                                }
                                totalFrames++;
                                // The table entry is the full frame length, header byte included.
                                // For example, 50 frames of type 0 span 650 bytes after the
                                // header.
                                startPos += SIZES[idx];
                            }
                        }
                        // Each AMR frame lasts 20 ms, so 50 frames give 1000. A file without the
                        // header leaves the count at 0, which also leads to the MediaInfo
                        // fallback.
                        duration = validFrames ? totalFrames * 20L : -1L;
                    }
                    // 	Close the input file
                    FileOperations.closeFile(handle);
                }
            } else if ((fileType == 21) || (fileType == 22)) // QCP
            {
                duration = QcpEvrcFile.getDuration(fileName, fileType);
            }
            if (duration <= 0)
            {
                try
                {
                    duration = MediaInfo.getDuration(fileName);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }

    @Override
    protected final int getType()
    {
        return 0;
    }

    @Override
    public final void createLogs()
    {
        super.createLogs();

        eventDispatcher = EventDispatcher.getInstance();
        outbox = VnotesService.getInstance();
        if (BuildConfig.upgradeCheckActive == true)
        {
            vttService = VttService.getInstance();
        }
        prefStore = PrefStore.getInstance();
        clock = Clock.getInstance();
        firstNetUnblocked = false;
        started = false;
        currentId = startId = stoppedId = 0;
        quietHoursActive = false;

        eventDispatcher.addListener(2949120, this);

        sendHelper = new SessionCallback(this);
        ((SessionCallback) sendHelper).tick();

        retrievalState.open((short) 24730);

        state.setMode(0);
        queueState.setMode(1);

        settings.registerClient(this, 0);

        IntHolder err = new IntHolder((byte) 0);
        // Under the debug flag, an ack with status 252 is saved only when setting 12814 is 1,
        // setting 12801 is 0 (it defaults to 1) and there is no notification, ack or outbox note.
        if (DebugFlags.forceAck &&
                (traceSink.getIntSetting(12814, 0, 0) == 1) &&
                (
                        traceSink.getIntSetting(12801, 0, 1) == 0 &&
                                !sendHelper.hasActive() && !retrievalState.hasAck() &&
                                outbox.countDirVnotes(1, err) == 0))
        {	/* outbox empty */
            DebugLog.logDebug(28, "CM+VNM force ack");
            retrievalState.saveAck(0, 252, "0");
        }
        QcpEvrcFile.clearEvrcTemp();
        QcpEvrcFile.clearQcpTemp();
        FileOperations.getInstance();
        FileOperations.deleteFile("VN-OVERFLOW");
    }
}
