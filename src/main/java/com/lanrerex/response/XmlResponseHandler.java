/*
 * Turns server XML into result objects on a shared VttService, acting as a SAX content handler.
 * Local names become integer codes through state.codeMap, and state.fetchCount serves as the parse
 * mode. In mode 0 the root element's code picks a mode and creates the matching result; nested
 * elements switch to sub-modes, and the closing tags handled in endElement switch back. Under a
 * code-9 root, modes 3, 2, 4 and 5 mirror modes 9, 6, 7 and 8 one level deeper. startElement
 * raises depth, resets the text buffer and creates records; characters fills the buffer;
 * endElement copies the text into the current record at the expected depth.
 */
package com.lanrerex.response;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.lanrerex.auth.Strings;
import com.lanrerex.integration.diagnostics.DebugLog;

public final class XmlResponseHandler extends DefaultHandler {
  /**
   * Shared target: codeMap for lookups, fetchCount as the parse mode, debugFlag, and the result
   * fields that each mode creates.
   */
  final VttService state;
  /**
   * Record built between the start and end tags of a code-1 element in modes 9 and 3, and appended
   * to fetchedPlans on close.
   */
  MessageEntry currentMessage;
  /**
   * Record built for a code-18 element in mode 11, and appended to fetchedPrefs on close.
   */
  WordToken currentToken;
  /**
   * Holds the characters since the most recent start tag, so only an element without children sees
   * its full text here.
   */
  StringBuffer text;
  /**
   * Nesting level: 1 inside the root element, including during the root's own endElement, because
   * depth is lowered only after processing.
   */
  int depth;

  /**
   * Starts at depth 0 with no current record; the mode is read from state, so state.fetchCount
   * must already be 0 for a root element to pick a mode.
   */
  protected XmlResponseHandler(final VttService state) {
    super();
    this.depth = 0;
    this.currentMessage = null;
    this.currentToken = null;
    this.text = new StringBuffer();
    this.state = state;
  }

  /**
   * Null or unknown names give -1, which matches no case, so such elements only change depth and
   * the text buffer.
   */
  private int lookupTag(final String key) {
    final int x;
    if (key == null) {
      x = -1;
    }
    else {
      final Integer v = (Integer) (state.codeMap.get(key));
      x = (v == null) ? -1 : v.intValue();
    }
    return x;
  }

  /**
   * Closing-tag work for a status element at depth d: its own close (code 10) sets the mode to
   * next, and its direct children at depth d+1 store the timestamp (code 11) and the status code
   * (code 12). Example: handleStatus(x, 1, 0) in mode 6 returns to mode 0 when the root status
   * element closes.
   */
  private void handleStatus(final int x,
                            final int d,
                            final int next) {
    if (x == 10 && depth == d) {
      state.fetchCount = next;
    }
    else if (depth == d + 1) {
      switch (x) {
        case 11:
          // Long.parseLong has no fallback, so non-numeric timestamp text throws out of the
          // handler.
          state.subscription.timestamp = Long.parseLong(text.toString());
          break;

        case 12:
          // The fallback -1 matches the field's initial value.
          state.subscription.statusCode = Strings.parseIntOr(text.toString(), -1);
          break;
      }
    }
  }

  /**
   * Same shape for a transcription element: code 13 closing at depth d sets the mode to next, and
   * children at d+1 store confidence (14), text (15) and language (16) in accountInfo.
   */
  private void handleTranscription(final int x,
                                   final int d,
                                   final int next) {
    if (x == 13 && depth == d) {
      state.fetchCount = next;
    }
    else if (depth == d + 1) {
      switch (x) {
        case 14:
          state.accountInfo.confidence = Strings.parseIntOr(text.toString(), -1);
          break;

        case 15:
          state.accountInfo.text = text.toString();
          break;

        case 16:
          state.accountInfo.language = text.toString();
          break;
      }
    }
  }

  /**
   * Same shape for a code-1 element, with children at d+1 filling planRecord from codes 2 to 8.
   * Example: in mode 7, handleMessage(x, 2, 6) fills fields at depth 3 and returns to mode 6 when
   * the element closes at depth 2.
   */
  private void handleMessage(final int x,
                             final int d,
                             final int next) {
    if (x == 1 & depth == d) {
      state.fetchCount = next;
    }
    else if (depth == d + 1) {
      switch (x) {
        case 2:  /*Title    */
          state.planRecord.title = text.toString();
          break;

        case 3:
          state.planRecord.order = Strings.parseIntOr(text.toString(), -1);
          break;

        case 4:
          state.planRecord.label = text.toString();
          break;

        case 5:
          state.planRecord.status = text.toString();
          break;

        case 6:
          state.planRecord.detail = text.toString();
          break;

        case 7:
          state.planRecord.size = Strings.parseIntOr(text.toString(), -1);
          break;

        case 8:
          state.planRecord.url = text.toString();
          break;
      }
    }
  }

  /**
   * SAX may deliver one text node in several calls, so each chunk is appended rather than
   * replacing the buffer.
   */
  @Override
  public final void characters(final char[] ch,
                               final int offset,
                               final int len) {
    final String s;
    s = new String(ch, offset, len);
    if (state.debugFlag) {
      DebugLog.logInfo(49, "chars: " + s);
    }
    text.append(s);
  }

  @Override
  public final void endElement(final String uri,
                               final String localName,
                               final String qName) {
    final int x = lookupTag(localName);
    switch (state.fetchCount) {
      // Mode 9 (code-0 root): closing the root returns to mode 0, each code-1 child at depth 2 is
      // appended on close, and its depth-3 children fill it.
      case 9:
        if (x == 0 && depth == 1) {
          state.fetchCount = 0;
        }
        else if (x == 1 && depth == 2) {
          state.fetchedPlans.add(currentMessage);
        }
        else if (depth == 3) {
          switch (x) {
            case 2:  /*Title    */
              currentMessage.title = text.toString();
              break;

            case 3:
              currentMessage.order = Strings.parseIntOr(text.toString(), -1);
              break;

            case 4:
              currentMessage.label = text.toString();
              break;

            case 5:
              currentMessage.status = text.toString();
              break;

            case 6:
              currentMessage.detail = text.toString();
              break;

            case 7:
              currentMessage.size = Strings.parseIntOr(text.toString(), -1);
              break;

            case 8:
              currentMessage.url = text.toString();
              break;
          }
        }
        break;

      case 7:
        // Message inside a root status element: fields at depth 3, back to mode 6 on close.
        handleMessage(x, 2, 6);
        break;

      case 6:
        // The root status element closing at depth 1 returns to mode 0.
        handleStatus(x, 1, 0);
        break;

      // Root transcription element: same effect as handleTranscription(x, 1, 0).
      case 10:
        if (x == 13 && depth == 1) {
          state.fetchCount = 0;
        }
        else if (depth == 2) {
          switch (x) {
            case 14:
              state.accountInfo.confidence = Strings.parseIntOr(text.toString(), -1);
              break;

            case 15:
              state.accountInfo.text = text.toString();
              break;

            case 16:
              state.accountInfo.language = text.toString();
              break;
          }
        }
        break;

      // Mode 9 one level deeper under a code-9 root; the code-0 element closes at depth 2 back to
      // mode 1 instead of 0.
      case 3:
        if (x == 0 && depth == 2) {
          state.fetchCount = 1;
        }
        else if (x == 1 && depth == 3) {
          state.fetchedPlans.add(currentMessage);
        }
        else if (depth == 4) {
          switch (x) {
            case 2:
              currentMessage.title = text.toString();
              break;

            case 3:
              currentMessage.order = Strings.parseIntOr(text.toString(), -1);
              break;

            case 4:
              currentMessage.label = text.toString();
              break;

            case 5:
              currentMessage.status = text.toString();
              break;

            case 6:
              currentMessage.detail = text.toString();
              break;

            case 7:
              currentMessage.size = Strings.parseIntOr(text.toString(), -1);
              break;

            case 8:
              currentMessage.url = text.toString();
              break;
          }
        }
        break;

      case 5:
        // Transcription inside a nested status element: fields at depth 4, back to mode 2 on close
        // at depth 3.
        handleTranscription(x, 3, 2);
        break;

      case 2:
        // The nested status element closing at depth 2 returns to mode 1.
        handleStatus(x, 2, 1);
        break;

      case 4:
        // Message inside a nested status element: fields at depth 4, back to mode 2 on close at
        // depth 3.
        handleMessage(x, 3, 2);
        break;

      // Mode 11: each code-18 element at depth 2 is appended on close, and its depth-3 children
      // fill token (19), word (20) and confidence (21).
      case 11:
        if (x == 18 && depth == 2) {
          state.fetchedPrefs.add(currentToken);
        }
        else if (depth == 3) {
          switch (x) {
            case 19:
              currentToken.token = text.toString();
              break;

            case 20:
              currentToken.word = text.toString();
              break;

            case 21:
              currentToken.confidence = text.toString();
              break;
          }
        }
        break;

      case 8:
        // Transcription inside a root status element: fields at depth 3, back to mode 6 on close.
        handleTranscription(x, 2, 6);
        break;

      // Mode 12: the code-22 root closing at depth 1 returns to mode 0, and depth-2 children 23
      // and 24 set the media type and URL.
      case 12:
        if (x == 22 && depth == 1) {
          state.fetchCount = 0;
        }
        else if (depth == 2) {
          switch (x) {
            case 23:
              state.ratingResponse.type = text.toString();
              break;

            case 24:
              state.ratingResponse.mediaUrl = text.toString();
              break;
          }
        }
        break;
    }
    // Lowered after the switch so every check above sees the closing element's own level.
    depth -= 1;
  }

  @Override
  public final void startElement(final String uri,
                                 final String localName,
                                 final String qName,
                                 final Attributes atts) {
    if (state.debugFlag) {
      DebugLog.logInfo(49, "Start Tag: " + localName);
    }
    // Raised first, so the root element is seen at depth 1.
    depth += 1;
    text = null;
    // A fresh buffer per start tag keeps text from earlier elements out of this one.
    text = new StringBuffer();
    final int x = lookupTag(localName);
    // Modes 4, 5, 7, 8 and 12 have no start-tag work; nested tags there only change depth and
    // text.
    switch (state.fetchCount) {
      // Mode 0: the root's code picks the mode and creates the matching result, replacing any
      // earlier object on state. Example: a code-13 root sets mode 10 and puts a new
      // TranscriptionResult in accountInfo.
      case 0:
        if (depth == 1) {
          switch (x) {
            case 0:
              state.fetchCount = 9;
              state.fetchedPlans = new Vector<MessageEntry>();
              break;

            // Code 9 creates nothing itself; its children choose mode 3 or 2 in the mode-1 case.
            case 9:
              state.fetchCount = 1;
              break;

            case 10:
              state.fetchCount = 6;
              state.subscription = new ResponseStatus();
              break;

            case 13:
              state.fetchCount = 10;
              state.accountInfo = new TranscriptionResult();
              break;

            case 17:
              state.fetchCount = 11;
              state.fetchedPrefs = new Vector<WordToken>();
              break;

            case 22:
              state.fetchCount = 12;
              state.ratingResponse = new MediaInfo();
              break;
          }
        }
        break;

      case 9:
        // Only a code-1 element directly under the root starts a new record.
        if (depth == 2 && x == 1) {
          currentMessage = new MessageEntry();
        }
        break;

      case 1:
        if (depth == 2) {
          switch (x) {
            case 0:
              state.fetchCount = 3;
              state.fetchedPlans = new Vector<MessageEntry>();
              break;

            case 10:
              state.fetchCount = 2;
              state.subscription = new ResponseStatus();
              break;
          }
        }
        break;

      // Inside a root status element, depth-2 children switch to message mode 7 or transcription
      // mode 8, and a code-25 element copies its attributes into subscription.
      case 6:
        if (depth == 2) {
          switch (x) {
            case 1:
              state.fetchCount = 7;
              state.planRecord = new MessageEntry();
              break;

            case 13:
              state.fetchCount = 8;
              state.accountInfo = new TranscriptionResult();
              break;

            case 25:
              // Attributes are matched by local name through the same code map as elements;
              // unknown ones are skipped.
              for (int i = 0; i < atts.getLength(); i++) {
                final String localName2;
                localName2 = atts.getLocalName(i);
                switch (lookupTag(localName2)) {
                  case 26:
                    state.subscription.responseCode = atts.getValue(i);
                    break;

                  case 27:
                    state.subscription.errorCode = atts.getValue(i);
                    break;

                  case 28:
                    // Uses the fallback -1, like the other integer fields.
                    state.subscription.retryActionTime = Strings.parseIntOr(atts.getValue(i), -1);
                    break;

                  case 8:
                    state.subscription.errorDescription = atts.getValue(i);
                    break;
                }
              }
              
              // Null checks make a null code appear as an empty string in the log.
              if (state.debugFlag) {
                DebugLog.logInfo(
                        49,
                        "ResponseCode: "
                                + (state.subscription.responseCode == null ? ""
                                        : state.subscription.responseCode));
                DebugLog.logInfo(
                        49,
                        "ErrorCode: "
                                + (state.subscription.errorCode == null ? "" : state.subscription.errorCode));
                DebugLog.logInfo(
                        49,
                        "ErrorDescription: "
                                + (state.subscription.errorDescription == null ? ""
                                        : state.subscription.errorDescription));
                DebugLog.logInfo(49,
                        "RetryActionTime: "
                                + state.subscription.retryActionTime);
              }
              break;
          }
        }
        break;

      case 3:
        // Records start at depth 3 here, one level below mode 9.
        if (depth == 3) {
          if (x == 1) {
            currentMessage = new MessageEntry();
          }
        }
        break;

      case 10:
        // In a root transcription element, a depth-2 code-25 element supplies responseCode,
        // errorCode and comment (code 8) to accountInfo as attributes.
        if (depth == 2) {
          if (x == 25) {
            for (int i = 0; i < atts.getLength(); i++) {
              final String localName2;
              localName2 = atts.getLocalName(i);
              switch (lookupTag(localName2)) {
                case 26:
                  state.accountInfo.responseCode = atts.getValue(i);
                  break;

                case 27:
                  state.accountInfo.errorCode = atts.getValue(i);
                  break;

                case 8:
                  state.accountInfo.comment = atts.getValue(i);
                  break;
              }
            }
          }
        }
        break;

      case 2:
        // Mode 6 one level deeper: sub-modes 4 and 5 return here, and code-25 attributes go into
        // the same subscription object.
        if (depth == 3) {
          switch (x) {
            case 1:
              state.fetchCount = 4;
              state.planRecord = new MessageEntry();
              break;

            case 13:
              state.fetchCount = 5;
              state.accountInfo = new TranscriptionResult();
              break;

            case 25:
              for (int i = 0; i < atts.getLength(); i++) {
                final String localName2;   
                localName2 = atts.getLocalName(i);
                switch (lookupTag(localName2)) {
                  case 26:
                    state.subscription.responseCode = atts.getValue(i);
                    break;

                  case 27:
                    state.subscription.errorCode = atts.getValue(i);
                    break;

                  case 28:
                    state.subscription.retryActionTime = Strings.parseIntOr(atts.getValue(i), -1);
                    break;

                  case 8:
                    state.subscription.errorDescription = atts.getValue(i);
                    break;
                }
              }
              if (state.debugFlag) {
                DebugLog.logInfo(
                        49,
                        "ResponseCode: "
                                + (state.subscription.responseCode == null ? ""
                                        : state.subscription.responseCode));
                DebugLog.logInfo(
                        49,
                        "ErrorCode: "
                                + (state.subscription.errorCode == null ? "" : state.subscription.errorCode));
                DebugLog.logInfo(
                        49,
                        "ErrorDescription: "
                                + (state.subscription.errorDescription == null ? ""
                                        : state.subscription.errorDescription));
                DebugLog.logInfo(49,
                        "RetryActionTime: "
                                + state.subscription.retryActionTime);
              }
              break;
          }
        }
        break;

      case 11:
        // Starts a WordToken for each code-18 child of the root.
        if (depth == 2) {
          if (x == 18) {
            currentToken = new WordToken();
          }
        }
        break;
    }
  }
}
