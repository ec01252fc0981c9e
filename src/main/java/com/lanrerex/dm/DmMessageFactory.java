/*
 * Implements the MessageFactory hooks by building the matching DM diagnostic record for each one.
 * Every method only constructs and returns a record: none logs anything or keeps state. Arguments
 * are passed by position, so each record stores the caller's values under its own field names.
 * Nothing is written to the log until execute() is called on the returned record.
 */
package com.lanrerex.dm;

import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.mms.MessageFactory;

/**
 * Creates the DM diagnostic messages.
 */

public final class DmMessageFactory extends
    MessageFactory {
  @Override
  public final MetricRecord createSendMessage(int slot,
                                              int tick) {
    // SendTimeoutMessage receives slot and tick in that order.
    return new SendTimeoutMessage(slot, tick);
  }

  @Override
  public final MetricRecord createQueueSendMessage(int slot,
                                                   int primaryState,
                                                   int retry) {
    // primaryState goes into the from field and retry into the to field, so the log shows a move
    // from the first value to the second.
    return new RetrieveQueueMessage(slot, primaryState, retry);
  }

  @Override
  public final MetricRecord createTimedMessage(int slot,
                                               int contState,
                                               int retry,
                                               int seed) {
    // slot, contState, retry and seed become handle, timeStamp, sendRes and progress; seed is the
    // value matched to the %x specifier.
    return new SendFailMessage(slot, contState, retry, seed);
  }

  @Override
  public final MetricRecord createFullMessage(int slot,
                                              int pause,
                                              int msgCode,
                                              int version,
                                              int timeout,
                                              String secondaryContentType,
                                              String status) {
    // By position, pause becomes version, msgCode becomes primaryContentType, version becomes
    // length and timeout becomes sequence.
    return new NotifyIndMessage(
        slot, pause, msgCode, version, timeout, secondaryContentType, status);
  }

  @Override
  public final MetricRecord createNamedMessage(
      int slot, int primaryState, int sendRes, int version, String status) {
    // primaryState is stored as timeStamp, version as progress and status as the recvRes text.
    return new RetrieveFailMessage(slot, primaryState, sendRes, version, status);
  }

  @Override
  public final MetricRecord createStringMessage(int slot,
                                                int retry,
                                                int recvRes,
                                                String status) {
    // retry is logged in the time stamp position and recvRes as the failed acknowledgement's
    // result.
    return new AckFailMessage(slot, retry, recvRes, status);
  }

  @Override
  public final MetricRecord createTextMessage(int slot,
                                              int status,
                                              String contentType) {
    // status fills the integer timeStamp field and contentType fills the recvRes string.
    return new NotifyMessage(slot, status, contentType);
  }

  @Override
  public final MetricRecord createExtendedTextMessage(int slot,
                                                      int status,
                                                      String contentType,
                                                      int responseValue,
                                                      String errorMessage) {
    // contentType becomes forCreate, responseValue becomes target and errorMessage is logged as
    // the status text.
    return new ReceiveConfirmMessage(
        slot, status, contentType, responseValue, errorMessage);
  }

  @Override
  public final MetricRecord createFlaggedMessage(int slot,
                                                 int retry,
                                                 boolean flag,
                                                 int state,
                                                 int queueMode) {
    // state fills force and queueMode fills path.
    return new PushConfirmMessage(slot, retry, flag, state, queueMode);
  }

  @Override
  public final MetricRecord createAckMessage(int slot,
                                             int tick) {
    return new RetrieveTimeoutMessage(slot, tick);
  }

  @Override
  public final MetricRecord createTimedAckMessage(int slot,
                                                  int primaryState,
                                                  int retry) {
    return new SendQueryMessage(slot, primaryState, retry);
  }

  @Override
  public final MetricRecord createNamedAckMessage(int slot,
                                                  int stage,
                                                  String errorMessage) {
    // stage is logged in the time stamp position and errorMessage as the text, printed as NULL
    // when absent.
    return new DuplicateMessage(slot, stage, errorMessage);
  }

  @Override
  public final MetricRecord createStartMessage(int pause,
                                               int mark) {
    // Only this method takes no slot; pause is passed first.
    return new RetrieveAckMessage2(pause, mark);
  }

  @Override
  public final MetricRecord createStopMessage(int slot,
                                              int success) {
    // success is stored as the acknowledgement's result.
    return new AckDoneMessage(slot, success);
  }
}
