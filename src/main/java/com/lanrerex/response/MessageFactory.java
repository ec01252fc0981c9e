/*
 * Overrides the base http MessageFactory so that each creation call returns a new command object
 * built from its arguments. One class serves a bare type code, one a type code with an argument,
 * and one a type code with a retry count.
 */
package com.lanrerex.response;

import com.lanrerex.integration.diagnostics.MetricRecord;

public final class MessageFactory extends com.lanrerex.http.MessageFactory {

  @Override
  public final MetricRecord createMessage(final int typeCode) {
    return (new SendInSecondsCommand(typeCode));
  }

  @Override
  public final MetricRecord createMessageWithArg(final int typeCode, 
                                                 final int arg) {
    return (new SendQueueCommand(typeCode, arg));
  }

  @Override
  public final MetricRecord createRetryMessage(final int typeCode, 
                                               final int retryCount) {
    return (new SendFailCommand(typeCode, retryCount));
  }

}
