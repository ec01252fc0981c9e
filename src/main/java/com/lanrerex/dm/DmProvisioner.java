/*
 * Runs one DM provisioning session on top of the MMS session base by driving two state machines:
 * queueState for sending and state for retrieval. sendNextMessage either posts a fixed one-part
 * message written to a file, when the session's slot is active, or posts the next journal record
 * of phone number and optional text. advance downloads notified messages and sends their acks
 * first. handleResult and notifyMessage react to request outcomes, while handleEvent reacts to
 * network changes, trace clears and this object's own timers and posted events. bind must run
 * before start, and stop and finish tear the session down.
 */
package com.lanrerex.dm;

import com.lanrerex.core.Clock;
import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.runtime.IdFormatter;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.database.CmDatabase;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.file.FileOperations;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.holders.ObjectRef;
import com.lanrerex.integration.message.OutgoingMessage;
import com.lanrerex.integration.message.SmsSender;
import com.lanrerex.mms.AbstractMmsSession;
import com.lanrerex.mms.AckStore;
import com.lanrerex.mms.MmsDeliveryInd;
import com.lanrerex.mms.MmsErrorCodes;
import com.lanrerex.mms.MmsLogEntry;
import com.lanrerex.mms.MmsSendRequest;
import com.lanrerex.mms.MmsSendRequest2;
import com.lanrerex.mms.IncomingMessage;
import com.lanrerex.mms.QueueIds;
import com.lanrerex.netmgr.NetManager;

import java.io.FileOutputStream;
import java.io.IOException;

public final class DmProvisioner extends AbstractMmsSession implements EventListener {

  /**
   * Shared counter that bind copies into index and then increments; stop resets it to zero, so the
   * next bind starts again at index 0.
   */
  protected static int instanceCount = 0;
  /**
   * Indexed by index, e.g. index 1 gives 3; the value is the type reported by getType, the key for
   * settings registration and the number shown in logs.
   */
  protected static final int sessionIds[] = {2, 3, 4};
  public static String dateNotifiedKey = "date-notified";

  protected final String senderAddress;

  /**
   * Indexed by sessionId on the slot path of sendNextMessage, which only reaches that lookup for
   * sessionId 0 or 1.
   */
  protected final String senderAddresses[] = {
      "activate@provisioning.example",
      "",
      ""
  };

  /**
   * Queue for this sessionId taken from the service; its computeSize and isBatchFull decide in
   * advance and on event 327683 whether there is room to download.
   */
  protected BatchSender buffer;
  protected SmsSender messageCenter;
  protected Clock clock;
  /**
   * Journal for this sessionId whose records are sent when the slot is inactive; commitSession
   * verifies and rewinds it after each finished send.
   */
  protected Journal connection;
  protected EventDispatcher dispatcher;
  protected DmService manager;

  protected int index;
  protected int sessionId;
  /**
   * Set the first time event 12 arrives with arg2 equal to 1; start only sends and retrieves at
   * once if this is already set.
   */
  protected boolean netUnblocked;
  /**
   * Set by start; events 12 and 13 change nothing before it is set.
   */
  protected boolean started;

  /**
   * state drives retrieval and queueState drives sending; bind later configures them with modes 0
   * and 1.
   */
  public DmProvisioner() {
    senderAddress = "dm@dm-host.example";
    eventLog = new DmMessageFactory();
    retrievalState = new AckStore(this);
    state = new WorkflowState(this);
    queueState = new WorkflowState(this);
  }

  /**
   * E.g. sessionId 1 gives "DM-PRO-1"; the same name is written in sendNextMessage and deleted in
   * commitSession and bind.
   */
  private String buildFileName() {
    StringBuffer sb = new StringBuffer();
    sb.append("DM-PRO-");
    sb.append(sessionId);

    return sb.toString();
  }

  /**
   * Closes out a finished send: on the slot path the message file is deleted and any delete
   * failure ignored; on the journal path the journal must hold records, is verified only when
   * commit is nonzero, and is always rewound.
   */
  private void commitSession(int commit) {
    if (manager.getSlots().isSlotActive(sessionId)) {
      try {
        FileOperations.getInstance().deleteFile(buildFileName());
      } catch(Exception e) {
        // no-op
      }
    } else {
      DebugLog.assertCondition(0 != connection.getCount());

      if (0 != commit) {
        connection.verify();
      }
      connection.rewind();
    }
  }

  /**
   * The retry timer is cancelled first so a waiting retry cannot fire after this direct send, and
   * status 400, 403 or 404 reloads the configuration. The method ends in queueState 9 when the
   * next id equals startId, in 2 when a request is posted, and on the journal path in 1 or 14 when
   * nothing can be sent.
   */
  private void sendNextMessage() {
    if (queueState.getState() == 3) {
      EventDispatcher.cancelTimers(327681, this);
      int localVar = queue.getStatusCode();
      if (localVar == 400 ||
          localVar == 403 ||
          localVar == 404) {
        ConfigHost.reload();
      }
    }
    if (manager.getSlots().isSlotActive(sessionId)) {
      // For any sessionId outside 0 and 1 only the assertion runs: nothing is posted and
      // queueState is left as it was.
      if (!(sessionId >= 0 && sessionId < 2)) {
        DebugLog.assertCondition(false);
      } else {
        SlotTable slotTable = manager.getSlots();
        // A missing slot entry falls back to currentId 0.
        if (sessionId >= slotTable.entries.size()) {
          DebugLog.assertCondition(false);
          currentId = 0;
        } else {
          currentId = ((SlotRecord) slotTable.entries.elementAt(sessionId)).version;
        }

        // Reaching startId stops the send loop in state 9 and records the id in stoppedId instead
        // of posting.
        if (currentId == startId) {
          queueState.setState(9);
          stoppedId = currentId;
        } else {
          queueState.setState(2);
          DebugLog.logInfo(26, "CM+DMM%d send %d", sessionIds[index], currentId);
          // Masking with 0xffffffffL reads the int as unsigned before formatting, e.g. -1 becomes
          // 4294967295.
          String coId = IdFormatter.format(0xffffffffL & currentId, true);
          MmsSendRequest2 request = new MmsSendRequest2();
          request.transactionId = coId;
          request.priority = traceSink.getIntValue(0);
          request.subject = senderAddresses[sessionId];

          request.partCount = 1;
          MmsLogEntry[] entry = new MmsLogEntry[1];
          String messageString = "This is a dm provisioning message";
          byte[] message = messageString.getBytes();
          int messageLength = message.length;
          // A write failure is only printed; the request below is still posted with the file's
          // name.
          try {
            FileOutputStream fos =
                FileStreams.openOutput(buildFileName());
            fos.write(message);
            fos.close();
           } catch (IOException e) {
             e.printStackTrace();
          }
          entry[0] = new MmsLogEntry();
          entry[0].offset = 524289;
          entry[0].length = messageLength;
          entry[0].name = buildFileName();
          request.parts = entry;
          // send it
          int errorCode = settings.postRequest(request, sessionIds[index]);
          DebugLog.assertCondition(errorCode == 0);
          if (errorCode != 0) {
            queue.advanceState(errorCode, 0, 0);
          }
        }
      }
   } else {
     // An empty journal leaves sending idle in state 1 until retry() calls this method again.
     if (0 == connection.getCount()) {
       queueState.setState(1);
     } else if (connection.isComplete() &&
        connection.isDirty()) {
       queueState.setState(14);
     } else {
       // loadRecord returns its five values through these holders; newIdRef starts at the current
       // id and comes back with the record's id.
       ObjectRef phoneNumberRef = new ObjectRef(null);
       ObjectRef dmMessageRef = new ObjectRef(null);
       ObjectRef phoneNumberSizeRef = new ObjectRef(0);
       ObjectRef dmMessageSizeRef = new ObjectRef(0);
       ObjectRef newIdRef = new ObjectRef(currentId);
       connection.loadRecord(phoneNumberRef, dmMessageRef,
           phoneNumberSizeRef, dmMessageSizeRef, newIdRef);
       String phoneNumber = (String) phoneNumberRef.value;
       String dmMessage = (String) dmMessageRef.value;
       int phoneNumberSize = (Integer) phoneNumberSizeRef.value;
       int dmMessageSize = (Integer) dmMessageSizeRef.value;
       currentId = (Integer) newIdRef.value;
        // verify that the buffer has a phone number, message, and ids
      DebugLog.assertCondition(phoneNumber != null &&
                phoneNumber.length() != 0 &&
                phoneNumberSize != 0);
      // The XOR checks that the message text is present exactly when its size is nonzero.
      DebugLog.assertCondition((dmMessage == null ||
              dmMessage.length() == 0) ^
                (dmMessageSize != 0));
      DebugLog.assertCondition(currentId != 0);
      if (currentId == startId) {
        queueState.setState(9);
        stoppedId = currentId;
     } else {
        queueState.setState(2);
        MetricRecord.submit(new SendMessage(sessionIds[index],
            currentId));
        String coId = IdFormatter.format(0xffffffffL & currentId, true);
        MmsSendRequest2 request = new MmsSendRequest2();
        request.transactionId = coId;
        request.priority = traceSink.getIntValue(0);
        request.subject = senderAddress;
        request.from = ""; // as an outbox note with no sender name: the server fills in the phone
        // Two parts when text is present, otherwise one; the array always has two slots, and the
        // second stays null when dmMessage is null.
        request.partCount = (dmMessage != null && dmMessage.length() != 0) ?
            2 : 1;
        MmsLogEntry[] logEntries = new MmsLogEntry[2];
        logEntries[0] = new MmsLogEntry();
        logEntries[0].offset = 65539;
        logEntries[0].length = phoneNumberSize;
        logEntries[0].name = phoneNumber;
        if (dmMessage != null) {
          logEntries[1] = new MmsLogEntry();
          logEntries[1].offset = 65538;
          logEntries[1].length = dmMessageSize;
          logEntries[1].name = dmMessage;
        }
        request.parts = logEntries;
        // send it
        int errorCode = settings.postRequest(request, sessionIds[index]);
        DebugLog.assertCondition(errorCode == 0);
        if (errorCode != 0) {
          queue.advanceState(errorCode, 0, 0);
        }
      }
    }
  }
  }

    
  /**
   * E.g. index 0 gives type 2.
   */
  @Override
  protected final int getType() {
    return sessionIds[index];
  }

  @Override
  protected final int getQueueId(int slot) {
    // E.g. slot 1 gives queue id 5393.
    return (slot + 5392);
  }

  /**
   * Event codes 0 and 1 carry send results, 2 and 3 retrieve results and 4 ack results. For each,
   * a positive result is the delay for a retry timer; zero or negative moves on at once, and a
   * negative send result first commits the session.
   */
  @Override
  protected final void handleResult(int result, int eventCode, int commit) {
    switch (eventCode) {
    case 0:
    case 1:
      if (queueState.getState() == 3) {
        EventDispatcher.cancelTimers(327681, this);
      }
      if (result < 0) {
        commitSession(commit);
        sendNextMessage();
      } else if (result == 0) {
        sendNextMessage();
      } else {
        // schedule another send attempt
        queueState.setState(3);
        dispatcher.scheduleTimer(327681, result, this);
        // The journal is verified here only once, while sendingEnabled is set or the queue policy
        // is due, because sendingEnabled is cleared.
        if (sendingEnabled || queue.getPolicy().isDue()) {
          sendingEnabled = false;
          if (commit != 0) {
            connection.verify();
          }
        }
      }
      break;
    case 2:
    case 3:
      if (state.getState() == 3) {
        EventDispatcher.cancelTimers(327682, this);
      }
      if (result < 0) {
        advance();
      } else if (result == 0) {
        advance();
      } else {
        // schedule another retrieve attempt
        state.setState(3);
        dispatcher.scheduleTimer(327682, result, this);
      }
      break;
    case 4:
      if (state.getState() == 6) {
        EventDispatcher.cancelTimers(327682, this);
      }
      if (result < 0) {
        advance();
      } else if (result == 0) {
        advance();
      } else {
        // schedule another ack attempt
        state.setState(6);
        dispatcher.scheduleTimer(327682, result, this);
      }
      break;
    default:
      DebugLog.assertCondition(false);
    }
  }

  @Override
  protected final void notifyMessage(int commit, int messageType, Object params) {
    switch (messageType) {
    case 1:
    case 6:
    {
      MmsSendRequest args = (MmsSendRequest) params;
      // Only a confirmation whose expiry is 128 finishes the send and starts the next one.
      if (args.expiry == 128) {
        DebugLog.assertCondition(args.from != null);

        // The subject becomes SMS text and contentType its recipient.
        if (args.subject != null) {
          OutgoingMessage outMessage = new OutgoingMessage();
          outMessage.setText(args.subject);
          outMessage.addRecipient(args.contentType);
          SmsSender.send(outMessage);
        }
        SlotTable slotCollector = manager.getSlots();
        // The slot state is read before commitSession: an inactive slot reports journal totals
        // before the journal is rewound, and an active slot is set to 2 after its file is deleted.
        boolean slotCollectorState = slotCollector.isSlotActive(sessionId);
        if (!slotCollectorState) {
          connection.reportTotals();
        }
        commitSession(commit);
        if (slotCollectorState) {
          slotCollector.updateSlot(sessionId, 2);
        }
        sendNextMessage();
      }

      // A successful send reschedules a waiting retrieve with a delay of 1 instead of waiting out
      // its timer.
      if (state.getState() == 3 || state.getState() == 6) {
         // a retrieve is waiting for a retry; restart it now
        DebugLog.logInfo(26, "CM+DMM%d send ok - kick retrv",
            sessionIds[index]);
        EventDispatcher.cancelTimers(327682, this);
        dispatcher.scheduleTimer(327682,
            1, this);
      }
    }
    break;
    case 2:
      // Status 401 is only logged, leaving retrieval where it is until a later message.
      if (retry.getStatusCode() == 401) {
        DebugLog.logDebug(26, "CM+DMM%d waiting pwd",
            sessionIds[index]);
      } else if (state.getState() == 1) {
        advance();
      } else {
        MetricRecord.submit(new RetryRetrieveMessage(sessionIds[index], state.getState(),
            retry.getStatusCode()));
        if (state.getState() == 3 || state.getState() == 6) {
          EventDispatcher.cancelTimers(327682, this);
          advance();
        }
      }
      break;
    case 3:
      IncomingMessage args = (IncomingMessage) params;
      // Any status other than 0xff purges matching notifications first.
      if (args.status != 0xff) {
        sendHelper.purgeMatching();
      }
      DebugLog.assertCondition(args.transactionId != null);
      DebugLog.assertCondition(args.status == 0x0 || args.status == 0x80);
      DebugLog.assertCondition(args.partCount != 0);
      DebugLog.assertCondition(args.partCount < 3);
      DebugLog.assertCondition(args.parts != null);
      if (args.partCount != 0 && args.parts != null) {
        DebugLog.assertCondition(args.parts[0].offset == 65539);
        DebugLog.assertCondition(args.parts[0].length != 0);
        DebugLog.assertCondition(args.parts[0].name != null &&
                      args.parts[0].name.length() != 0);
      }
      if (args.partCount == 2 && args.parts != null) {
        DebugLog.assertCondition(args.parts[1].offset == 65538);
        DebugLog.assertCondition(args.parts[1].length != 0);
        DebugLog.assertCondition(args.parts[1].name != null &&
                    args.parts[1].name.length() != 0);
      }
      // Invalid part info skips submitRequest, but the ack is still saved and the notification
      // deleted, so retrieval moves past the message.
      if (args.partCount == 0 || args.parts == null ||
          args.partCount >= 3) {
        DebugLog.logError(26, "CM+DMM%d bad msg info",
            new Object[] { sessionIds[index] });
      } else {
        // Both branches of the first choice pass parts[0].name; the second argument is null for
        // one part and parts[1].name for two.
        manager.submitRequest((args.partCount == 1) ?
            args.parts[0].name :
            args.parts[0].name,
              (args.partCount == 1) ? null :
            args.parts[1].name, sessionId);
      }
      // Saving an ack with status 129 makes the advance below send that ack before any further
      // download.
      retrievalState.saveAck(sendHelper.msgType,
          129, sendHelper.sender);
      // Message retrieved; remove its notification.
      sendHelper.deleteActive();
      advance();
      break;
    case 7:
      DebugLog.assertCondition(params == null);
      DebugLog.assertCondition(commit == 0);
      advance();
      break;
    case 4:
    case 5:
    case 8:
    case 9:
      break;
    default:
      DebugLog.assertCondition(false);
      break;
    }
  }

  @Override
  public final void handleEvent(int sender, Object params, int arg1, int arg2) {
    switch (sender) {
    case 12:
      // arg1 of 0 applies the event to every queue.
      if (arg1 == 0 ||
          QueueIds.queueCodes[sessionIds[index]] == arg1) {
        if (arg2 == 1 && !netUnblocked) {
          netUnblocked = true;
          DebugLog.logInfo(26, "CM+DMM%d 1st net-unblk",
              sessionIds[index]);
        }
        if (started) {
          if (queueState.getState() == 0) {
            sendNextMessage();
          }
          if (state.getState() == 0) {
            advance();
          }
          // A waiting send retries early only when NetManager grants the network type for the
          // queue's last status code.
          if (queueState.getState() == 3) {
            NetManager net = NetManager.getInstance();
            if (net
                .requestNetType(QueueIds.queueCodes[sessionIds[index]],
                    queue.getStatusCode())) {
              DebugLog.logInfo(26, "CM+DMM%d net-unblk retry send",
                  sessionIds[index]);
              EventDispatcher.cancelTimers(327681, this);
              sendNextMessage();
            }
          }
          if (state.getState() == 3 || state.getState() == 6) {
            NetManager net = NetManager.getInstance();
            if (net
                .requestNetType(QueueIds.queueCodes[sessionIds[index]],
                    retry.getStatusCode())) {
              DebugLog.logInfo(26, "CM+DMM%d net-unblk retry recv",
                  sessionIds[index]);
              EventDispatcher.cancelTimers(327682, this);
              advance();
            }
          }
        }
      }
      return;
    case 13:
      if (arg1 == 0 ||
          QueueIds.queueCodes[sessionIds[index]] == arg1) {
        if (started) {
          if (queueState.getState() == 0) {
            sendNextMessage();
          }
          if (state.getState() == 0) {
            advance();
          }
          // For event 13, waiting requests are retried early only when the queue's status code is
          // 30.
          int queueCode = queue.getStatusCode();
          switch (queueCode) {
          case 30:
            if (queueState.getState() == 3) {
              DebugLog.logInfo(26, "CM+DMM%d net-unblk retry send",
                  sessionIds[index]);
              EventDispatcher.cancelTimers(327681, this);
              sendNextMessage();
            }
            if (state.getState() == 3 || state.getState() == 6) {
              DebugLog.logInfo(26, "CM+DMM%d net-unblk retry recv",
                  sessionIds[index]);
              EventDispatcher.cancelTimers(327682, this);
              advance();
            }
            break;
          default:
            break;
          }
        }
      }
      break;
    case 53:
      // arg2 is sessionIds[index] plus 4928 for a retry or plus 4896 for finish, the same offsets
      // bind clears on reset.
      if (arg1 == 2 && arg2 == sessionIds[index] + 4928) {
        MetricRecord.submit(new RetryMessage(sessionIds[index]));
        if (queueState.getState() == 3) {
          if (queue.isTransient()) {
            EventDispatcher.cancelTimers(327681, this);
            sendNextMessage();
          }
        } else if (queueState.getState() == 2) {
          // Outstanding request; refresh its idle time.
          queue.setUnauthorized();
        }
        if (state.getState() == 3 || state.getState() == 6) {
          if (retry.isTransient()) {
            EventDispatcher.cancelTimers(327682, this);
            advance();
          }
        } else if (state.getState() == 2 || state.getState() == 5) {
          // Outstanding request; refresh its idle time.
          retry.setUnauthorized();
        }
      } else if (arg1 == 2 && arg2 == sessionIds[index] + 4896) {
        finish();
      }
      return;
    default:
      break;
    }
    // Timers and posted events carry this object as params: 327681 runs a send, 327682 a retrieval
    // step and 327683 a room check.
    if (params == this) {
      switch (sender) {
      case 327681:
        sendNextMessage();
        break;
      case 327682:
        advance();
        break;
      case 327683:
        DebugLog.assertCondition(state.getState() == 13);
        // arg1 is the msgId posted by advance; if it still does not fit, retrieval parks in state
        // 4 until resume() calls advance.
        if (arg1 > buffer.computeSize() || buffer.isBatchFull()) {
          state.setState(4);
        } else {
          advance();
        }
        break;
      }
    }
  }

  /**
   * Each bind takes the next index, wires the services, zeroes all ids and, when the trace value
   * at sessionId plus 5536 is nonzero, clears stored trace values, database types, the slot file
   * and the slot state. It then registers for events, creates the notification handler and loads
   * its oldest entry, registers with settings, opens the ack store and configures both state
   * machines.
   */
  public final void bind(DmService service, int sessionId) {
    // Holds only while fewer than two instances have been bound since the last stop.
    DebugLog.assertCondition(instanceCount < (sessionIds.length - 1));
    manager = service;
    index = instanceCount++;
    this.sessionId = sessionId;
    super.createLogs();
    dispatcher = EventDispatcher.getInstance();
    messageCenter = SmsSender.getInstance();
    clock = Clock.getInstance();
    buffer = service.getQueue(sessionId);
    connection = service.getBuffer(sessionId);
    netUnblocked = false;
    started = false;
    stoppedId = startId = currentId = 0;

    if (traceSink.readValue(sessionId + 5536, 0, 0) != 0) {
      DebugLog.logInfo(26, "CM+DMM%d reset",
          sessionIds[index]);
      traceSink.clearValue(sessionIds[index] + 4896);
      traceSink.clearValue(sessionIds[index] + 4928);

      traceSink.clearValue(getLogId());
      CmDatabase db = CmDatabase.getInstance();
      // These database types match getPort and the id given to retrievalState.open below.
      db.deleteType((short) (index + 4144));
      db.deleteType((short) (index + 4160));

      SlotTable slots = manager.getSlots();
      if (slots.isSlotActive(sessionId)) {
        try {
          FileOperations.getInstance().deleteFile(buildFileName());
        } catch(Exception e) {
          // no-op
        }
      }
      slots.updateSlot(sessionId, 0);
    }
    dispatcher.cancelEvent(327680, this);
    dispatcher.addListener(327680, this);
    sendHelper = new NotifyHandler(this);
    ((NotifyHandler) sendHelper).startSync();
    settings.registerClient(this, sessionIds[index]);
    retrievalState.open((short) (index + 4160));
    ((WorkflowState) state).configure(index, 0);
    ((WorkflowState) queueState).configure(index, 1);
  }

  /**
   * E.g. index 1 gives 4145; NotifyHandler uses this as its database id.
   */
  protected final short getPort() {
    return (short) (index + 4144);
  }


  public final void stop() {
    EventDispatcher.cancelTimers(327680, this);
    EventDispatcher.removeListener(327680, this);
    // A currentId of 0 means no send is outstanding, so there is no post to stop.
    if (currentId != 0) {
      settings.stopPost(IdFormatter.format(0xffffffffL & currentId, true),
                  sessionIds[index]);
    }
    settings.unregisterClient(this, sessionIds[index]);
    sendHelper.clearCache();
    retrievalState.clearCache();
    // Resetting the counter lets a later bind start again at index 0.
    instanceCount = 0;
  }

  public final void resume() {
    if (state.getState() == 4) {
      advance();
    }
  }

  public final void retry() {
    if (queueState.getState() == 1 ||
        queueState.getState() == 14) {
      sendNextMessage();
    }
  }

  /**
   * Requires fresh state machines; without a network unblock first, events 12 and 13 start the
   * work once it arrives.
   */
  public final void start() {
    DebugLog.assertCondition(!started);
    DebugLog.assertCondition(state.getState() == 0);
    DebugLog.assertCondition(queueState.getState() == 0);
    MetricRecord.submit(new StartServiceMessage(sessionIds[index]));
    started = true;
    if (netUnblocked) {
      sendNextMessage();
      advance();
    }
  }

  /**
   * Retrieval steps in priority order: send a pending ack (state 5), go idle with no notification
   * (1), drop an expired one (11), reject one whose msgId exceeds buffer.getTimeout() (12), wait
   * for room (13), or download (2).
   */
  protected final void advance() {
    if (state.getState() == 3 || state.getState() == 6) {
      EventDispatcher.cancelTimers(327682, this);

      int queueResult = retry.getStatusCode();
      if (queueResult == 400 ||
        queueResult == 403 ||
        queueResult == 404) {
        ConfigHost.reload();
      }
    }
    if (retrievalState.hasAck()) {
      // An ack is pending; send it first.
      state.setState(5);

      MmsDeliveryInd deliveryInd = new MmsDeliveryInd();
      deliveryInd.contentId = retrievalState.recipient;
      deliveryInd.status = retrievalState.messageId;
      deliveryInd.expiry = retrievalState.responseStatus;
      // The content URI is read from retry only when logging is set.
      if (logging) {
        deliveryInd.uri = retry.readContent();
      }

      MetricRecord.submit(new RetrieveAckMessage(sessionIds[index], retrievalState.recipient));
      int error
        = settings.notifyRespInd(deliveryInd, sessionIds[index]);
      DebugLog.assertCondition(error == 0);
      if (error != 0) {
        retry.advanceState(error, 0, 4);
      }
    } else if (!sendHelper.hasActive()) {
      state.setState(1);
    } else if (Clock.now() > sendHelper.timestamp) {
      // The pending notification has expired; drop it.
      DebugLog.assertCondition(false);
      DebugLog.logWarning(26, "CM+DMM%d exp n-ind %s",
          sessionIds[index], sendHelper.subject);

      state.setState(11);
      retrievalState.saveAck(sendHelper.msgType,
          MmsErrorCodes
          .messageTooBig, sendHelper.sender);
      retry.clearPolicy();
      sendHelper.deleteActive();
      // Posting 327682 to this object makes handleEvent call advance again later, so the next
      // notification is handled after the ack just saved.
      dispatcher.postEvent(327682, this,
              0, 0);
    } else if (sendHelper.msgId > buffer.getTimeout()) {
      DebugLog.logError(26, "CM+DMM%d n-ind msg size %d",
          new Object[] { sessionIds[index], sendHelper.msgId });
      state.setState(12);
      retrievalState.saveAck(sendHelper.msgType,
          255, sendHelper.sender);
      retry.clearPolicy();
      sendHelper.deleteActive();
     dispatcher.postEvent(327682, this,
             0, 0);
    } else if (sendHelper.msgId > buffer.computeSize() ||
                buffer.isBatchFull()) {
      // Not enough room yet; wait for the slot event.
      state.setState(13);
      dispatcher.postEvent(327683, this,
          sendHelper.msgId, 0);
    } else {
      // Download the next message pending in the queue.

      state.setState(2);
      MetricRecord.submit(new RetrieveMessage(sessionIds[index], sendHelper.subject));
      int error
        = settings.getRequest(sendHelper.subject,
                                               sessionIds[index]);
      DebugLog.assertWithMessage(error == 0,
                                    "kMmsSuccess == Send_GetRequest");
      if (error != 0) {
        retry.advanceState(error, 0, 2);
      }
    }
  }

  /**
   * Stops and drops every pending ack and unprocessed notification, cancels retrieval timers and
   * posted events for the current state, and then leaves retrieval in state 1. States 7, 8 and 0
   * are kept instead, so an event already posted for a stopped request can still run advance.
   */
  @Override
  protected final void finish() {
    super.finish();
    // Only the first pass can find state 5; after that the state is 8, so at most one post is
    // stopped.
    while (retrievalState.hasAck()) {
      // Cancel a pending ack and drop it.
      if (state.getState() == 5) {
        settings.stopPost(retrievalState.recipient, sessionIds[index]);
        state.setState(8);
        dispatcher.postEvent(327682, this,
            0, 0);
      }
      DebugLog.logWarning(26, "CM+DMM%d del ack %x %s",
          sessionIds[index],
          (byte) retrievalState.responseStatus,
          retrievalState.recipient);
      retrievalState.clear();
    }
    // Delete all messages not yet processed.
    while (sendHelper.hasActive()) {
      // Only an outstanding download in state 2 is stopped, once, by moving to state 7.
      if (state.getState() == 2) {
        settings.stopGet(sendHelper.subject,
            sessionIds[index]);
        state.setState(7);
        dispatcher.postEvent(327682, this,
            0, 0);
      }
      DebugLog.logWarning(26, "CM+DMM%d del n %d %x %s %s",
          sessionIds[index], sendHelper.msgId,
          sendHelper.timestamp, sendHelper.sender,
          sendHelper.subject);
      sendHelper.deleteActive();
    }
    if (state.getState() == 3 || state.getState() == 6) {
      EventDispatcher.cancelTimers(327682, this);
    }
    if (state.getState() == 11 || state.getState() == 12) {
      EventDispatcher.cancelEvent(327682, this);
    }
    if (state.getState() == 13) {
      EventDispatcher.cancelEvent(327683, this);
    }
    if (state.getState() != 7 &&
        state.getState() != 8 &&
        state.getState() != 0) {
      state.setState(1);
    }
  }
}
