/*
 * Sends one REST request at a time over an HttpConnection and hands the outcome to a
 * ResponseHandler. A start method records the URL, request kind, body and slot, marks the request
 * active and posts event 3932161. handleEvent then resolves the domain, adds identity headers,
 * optional credentials and the body, and queues the request with this object as listener. transfer
 * receives each status and data chunk, keeps a connection-failure timer and the stored domain up
 * to date, saves any auth challenge, and either feeds data to the handler or releases the request
 * and calls finishTransfer. init must run before any start call; cancel unregisters and persists
 * the auth tokens.
 */
package com.lanrerex.http;

import com.lanrerex.build.BuildFlags;
import com.lanrerex.core.Clock;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventQueue;
import com.lanrerex.integration.HttpListener;
import com.lanrerex.integration.codec.Base64;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.diagnostics.MetricRecord;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.net.AuthChallenge;
import com.lanrerex.auth.HttpConnection;
import com.lanrerex.trace.TraceContext;
import com.lanrerex.trace.TraceFormatter;

/* REST 요청 하나를 보내고 그 응답을 처리한다. */
public final class HttpRequest implements EventHandler, HttpListener {

  /**
   * Set by every start method and cleared only by releaseRequest; abort does nothing while it is
   * false.
   */
  private boolean active;
  /**
   * Passed to client.open: 0 for GET, 1 for POST and multipart, 3 for startRaw, 4 for startPut;
   * OpenEvent tags only 0 as 'g' and every other kind as 'p'.
   */
  private int requestKind;
  private String url;
  private byte[] body;
  private MultipartPart multipart;

  private HttpConnection client;
  private ResponseHandler responseHandler;
  private Clock clock;
  private EventQueue eventQueue;
  private ConfigHost settings;

  /**
   * Indexes authTokens and offsets settings keys 6176, 6208 and store slot 33; most start methods
   * assert it is zero, matching the one-element authTokens array.
   */
  private int requestSlot;
  private int pendingCount;
  private AuthChallenge authTokens[] = new AuthChallenge[1];
  private static String locatorUrl;
  /**
   * Running total of bytes the handler accepted; the request is released once it equals the offset
   * reported by transfer.
   */
  private int sentBytes;
  /**
   * Set when status 42 triggers an automatic GET; the next final status clears it, and success on
   * that retry is reported as 42.
   */
  private boolean sendTimeout;
  TraceContext traceContext;

  /**
   * Returns to idle without touching requestSlot, requestKind, traceContext or sendTimeout, so the
   * status-42 retry can reuse the slot and trace after release. Cancelling 3932161 stops a start
   * event that is still queued from opening a connection.
   */
  private void releaseRequest() {
    DebugLog.logDebug(50, "Release Http request");

    if (client != null) {
      client.release();
      client = null;
    }

    url = null;
    body = null;
    multipart = null;
    sentBytes = 0;

    EventQueue.cancelEvent(3932161, null);

    active = false;
    MetricRecord.submit(new ReleaseEvent());
  }

  /**
   * Returns the bytes consumed: on success whatever receiveData returned, otherwise the incoming
   * delta unchanged.
   */
  @Override
  public final int transfer(int state, String queryCommand, int offset, byte[] data, int dataStartIndex, int bytesReceivedDelta) {
    boolean retry = true;
    
    MetricRecord.submit(new TransferEvent(state, bytesReceivedDelta, offset, queryCommand));
    DebugLog.assertCondition(state != 60);

    // 연결 실패가 오래 이어지면 저장된 서버 도메인을 지운다.
    if (state == 30 || state == 31) {
      // The first 30 or 31 stamps Clock.now() truncated to int; later ones compare elapsed time
      // with key 6146, default 0xa8c0 (43200). With a stamp of 1000 and a now of 44300, 43300
      // exceeds 43200, so the stamp and the slot's domain are dropped and the next open falls back
      // to key 6144 or locatorUrl.
      int stampedTime = settings.getInt(6145, 0, 0);
      int appTime = (int) (Clock.now());
      if (stampedTime > 0) {
        int timeoutSetting = settings.getInt(6146, 0, 0x0000a8c0);
        if (appTime - stampedTime > timeoutSetting) {
          settings.clear(6145);
          settings.remove(6176 + requestSlot);
        }
      } else {
        settings.setInt(6145, appTime);
      }
    } else {
      settings.clear(6145);
    }

    // Status 503 and 300 to 307 take the redirect branch at the end.
    if (state != 503 && (state < 300 || state > 307))  {
      if (state == 42) {
        DebugLog.assertCondition(sendTimeout==false);
        releaseRequest();
        sendTimeout=true;
        DebugLog.logWarning(50, "CM+RST handle sending timeout");
        // The retry is always a GET whose URL is RestDefaults.typeCodes for the slot, whatever the
        // original kind was.
        startGet(RestDefaults.typeCodes[requestSlot], requestSlot, traceContext);
      } else {
        if (state == 401 || state == 200) {
          // For 401 and 200 a challenge from the connection replaces the slot's token and is
          // persisted; a stale one turns the result into -1 with stale=true. A 200 then goes on to
          // the success path below.
          AuthChallenge authToken = client.getAuthChallenge();
          int resultState = state;
          boolean stale = false;
          if (authToken != null) {
            authTokens[requestSlot] = authToken;
            authTokens[requestSlot].saveToStore(requestSlot + 33);
            if (authTokens[requestSlot].isStale()) {
              resultState = -1;
              stale = true;
            }
          }

          // A 401 ends the request here; during a timeout retry a non-stale 401 is reported as 42.
          if (state == 401) {
            releaseRequest();
            if (sendTimeout) {
              sendTimeout=false;
              if (!stale) {
                resultState = 42;
              }
            }

            responseHandler.finishTransfer(resultState, stale);
            return bytesReceivedDelta;
          }
        }
        if (state == 500) {
          DebugLog.logError(50, "server error", new Object[]{
          });
          releaseRequest();
          if (sendTimeout) {
            sendTimeout=false;
          }

          responseHandler.finishTransfer(state, false);
        } else if (state >= 400 && state <= 417) {
          releaseRequest();
          if (sendTimeout) {
            sendTimeout=false;
          }
          responseHandler.finishTransfer(state, false);
        } else if (state >= 60 && (state == 200 || state == 201 || state == 204)) {
          // A success that answers a timeout retry drops its data so the caller sees 42.
          if (sendTimeout) {
            releaseRequest();
            sendTimeout = false;
            DebugLog.logWarning(50,"CM+RST handle sending timeout, get " + state);
            responseHandler.finishTransfer(42, false);
          } else if (state != 200 && state > 204) {
            releaseRequest();
            DebugLog.logError(50, "Other http error status: " + state, new Object[]{
              
            });
            responseHandler.finishTransfer(state, false);
          } else { // 200, 201, 204
            // No finishTransfer is called on this path. With offset 1000 and chunks of 600 and 400
            // accepted, release happens after the second chunk.
            bytesReceivedDelta =responseHandler.receiveData(data, dataStartIndex, bytesReceivedDelta, offset);
            sentBytes+= bytesReceivedDelta;
            DebugLog.assertCondition(sentBytes > offset ? false : retry);

            if (sentBytes ==offset) {
              releaseRequest();
            }
          }
        } else {
          // Every other status releases the request; status 1 ends it without a handler callback.
          releaseRequest();
          if (sendTimeout) {
            sendTimeout=false;
          }
          if (state != 1) {
            responseHandler.finishTransfer(state, false);
          }
        }
      }
    } else {
      // queryCommand is reused to hold the Retry-After header.
      queryCommand = client.getResponseHeader("Retry-After");
      DebugLog.logDebug(50, "CM+RST  RetryAfter " +
                         (queryCommand!=null? queryCommand :
                         "null"));

      if (state == 301) {
        String location = client.getResponseHeader("Location");
        MetricRecord.submit(new RedirectEvent(location));
        String locationVal;
        if (location != null && location.indexOf(url) >= 0) {
          int urlIndex = location.indexOf(url);
          locationVal = location.substring(0, urlIndex);
          String lastDomain =
              settings.getString(6176 + requestSlot, 0, "");
          boolean lastDomainPermanent =  !lastDomain.equals("");

          settings.storeValue(6176 + requestSlot, 0, locationVal, lastDomainPermanent);
        }

        // retry stays true only for a 301 without Retry-After; 503 and the other 3xx codes always
        // pass false.
        boolean retyAfterValid = queryCommand != null &&
            queryCommand.length() > 0;
        if (retyAfterValid) {
          retry = false;
        }
      } else {
        retry = false;
      }

      releaseRequest();
      responseHandler.finishTransfer(state, retry);
    }
    return bytesReceivedDelta;
  }
 
  @Override
  public void reset() {
  }

  /**
   * Reports reason through finishTransfer only while a request is active.
   */
  public final void abort(int reason) {
    if (active) {
      releaseRequest();
      responseHandler.finishTransfer(reason, false);
    }
  }

  @Override
  public final void handleEvent(int msgType, Object obj, int destSlot, int eventId) {
    switch (msgType) {
      case 3932161:
        int lastDomainPermanent = 0;

        // Only relative URLs are accepted; a null or absolute URL ends the request with status 10.
        if (url!=null && url.indexOf("http://") ==-1 && url.indexOf("https://") ==-1) {
          int serverDomainKey = 6176 + requestSlot;
          // The slot's stored domain wins, then key 6144, then locatorUrl; using a fallback sets
          // lastDomainPermanent, which suppresses credentials.
          String domain = settings.getString(serverDomainKey, 0, "");
          if (domain.equals("")) {
            domain = settings.getString(6144, 0, locatorUrl);
            lastDomainPermanent = 1;
          }
          String domainGetUrl= domain + url;
          MetricRecord.submit(new OpenEvent((requestKind == 0) ? 'g' : 'p', domainGetUrl));
          DebugLog.assertCondition(client==null);
          client = new HttpConnection();

          // A nonzero open status is passed straight to the handler as the result.
          int openStatus= client.open(requestKind, domainGetUrl);
          if (openStatus != 0) {
            DebugLog.logError(46, "REST http init fail " + openStatus, new Object[]{
            });
            releaseRequest();
            responseHandler.finishTransfer(openStatus, false);
            return;
          }
          String versionStr;
          // MDN, MEID and MSID come from keys 0, 18 and 15; NAI-1 joins keys 4 and 6 with '@'.
          String ref= settings.getString(0, 0, "");
          versionStr=   settings.getString(18, 0, "");
          String msid = settings.getString(15, 0, "");
          String carrier=  settings.getString(17, 0, "ExampleCarrier");
          String userId=    settings.getString(4, 1, "")+
              '@'+settings.getString(6, 1, "");
          String esn = settings.getString(14, 0, "");
          client.addRequestHeader("Carrier", carrier);
          client.addRequestHeader("ESN", esn);
          client.addRequestHeader("MEID", versionStr);
          client.addRequestHeader("MSID", msid);
          client.addRequestHeader("NAI-1", userId);
          client.addRequestHeader("MDN", ref);
          client.addRequestHeader("SM-REST", "1");
          client.addRequestHeader("Q-ID", RestDefaults.typeCodes[requestSlot]);
          client.addRequestHeader("AND-MDN", ConfigHost.getPhoneNumber());
          // Credentials are sent only when the slot has a saved challenge and its own stored
          // domain was used.
          if (authTokens[requestSlot] != null && lastDomainPermanent == 0) {
            String pwKey = null;
            if (ref != null) {
              String startCodeStr= settings.getString(6208 + requestSlot, 0, null);
              if (startCodeStr == null) {
                DebugLog.logWarning(50, "CM+RST no pwd key");
              } else {
                int length= startCodeStr.length();
                if (startCodeStr.length() == 0) {
                  DebugLog.logWarning(50, "CM+RST empty pwd key");
                } else {
                  // Predicts the length of the double Base64 encoding, 4*ceil(4*ceil(n/3)/3), and
                  // refuses 64 or more. A 33-character key gives 11, then 15, then 60 and passes;
                  // a 34-character key gives 12, then 16, then 64 and is refused.
                  int bufCount = (length+ 2) / 3;
                  if (64 <= (4 * bufCount + 2) / 3 * 4) {
                    DebugLog.logError(50, "CM+RST pwd key too big", new Object[]{});
                  } else { //base64로 두번 인코딩
                    byte imgData[] =startCodeStr.getBytes();
                    byte[] buf = Base64.encode(imgData);
                    buf = Base64.encode(buf);
                    pwKey = new String(buf);
                    if (pwKey.length() > 64) {
                      pwKey = pwKey.substring(0, 64);
                    }
                  }
                }
              }
            }
            if (pwKey != null) {
              client.setCredentials(authTokens[requestSlot], ref, pwKey);
            }
          }
          int contentLength;
          // A non-empty url-encoded body wins over multipart; a zero-length body counts as none.
          if (body != null) {
            contentLength = body.length;
          } else {
            contentLength = 0;
          }
          if (contentLength > 0) {
            client.setContentLength(contentLength, "application/x-www-form-urlencoded");
            client.setRequestBody(body, contentLength);
          } else if (multipart != null) {
             // multipart.status is the data length; with a positive length the client's head, that
             // many bytes of multipart.body and the client's trailer are joined into one buffer of
             // client.multipartLength bytes, so that length must equal the three parts' sum.
             client.setMultipartBody(multipart.contentType, multipart.url, multipart.status);            
            if (multipart.status > 0) {
              //그 부분들을 하나의 버퍼로 연결한다.
              int dataLen = client.multipartLength;
              byte[] tmpBuf = new byte[dataLen];

  
              DebugLog.logDebug(50, "Total length: " + dataLen);
              DebugLog.logDebug(50, "First Body: \n" +client.multipartBody.toString());

              int curPos = 0;
              System.arraycopy(client.multipartBody, 0, tmpBuf, curPos, client.multipartBody.length);
              curPos = curPos + client.multipartBody.length;
              DebugLog.logDebug(50, "position after first part: " +curPos);

              System.arraycopy(multipart.body, 0, tmpBuf, curPos, multipart.status);

              curPos =curPos + multipart.status;
              DebugLog.logDebug(50, "position after audio part: " +curPos );

              System.arraycopy(client.multipartTrailer.getBytes(), 0, tmpBuf, curPos, client.multipartTrailer.length());

              DebugLog.logDebug(50, "Send buffer length: " + tmpBuf.length);
  
              client.setRequestBody(tmpBuf, dataLen);
            }
          }

          if (traceContext != null) {
            String dynaTrace = TraceFormatter.formatCommand(traceContext, ref, (int) (Clock.now()));
            if (dynaTrace != null && dynaTrace.length()>0) {
              client.addRequestHeader("dynaTrace", dynaTrace);
            }
          }

          // The listener and timeout (key 4864, default 30) are set before queueing so that every
          // transfer callback reaches this object.
          client.setListener(this, false);
          client.setTimeout(settings.getInt(4864, 0, 30));
          MetricRecord.submit(new QueuedEvent());
          client.queueRequest();
        } else {
          releaseRequest();
          responseHandler.finishTransfer(10, false);
        }
    }
  }

  /**
   * Asserts the object is idle and the slot is zero; the connection opens later, when the event
   * queue delivers 3932161 to handleEvent.
   */
  public final boolean startGet(String domain, int requestSlot, TraceContext cmReq) {
    DebugLog.assertCondition(domain != null);
    DebugLog.assertCondition(RestDefaults.isZero(requestSlot));
    DebugLog.assertCondition(active == false);
    DebugLog.assertCondition(url == null);
    MetricRecord.submit(new GetRequestEvent(requestSlot, domain));

    this.requestSlot = requestSlot;
    requestKind = 0;
    this.url = domain;
    multipart = null;
    this.traceContext = cmReq;

    active = true;

    eventQueue.post(3932161, null, 0, 0);
    return true;
  }

  /**
   * Uses kind 1 like startPost but leaves body null, so handleEvent takes the multipart branch.
   */
  public final boolean startMultipart(String domain, MultipartPart domainGetRSt, int requestSlot, TraceContext cmReq) {
    DebugLog.assertCondition(domain!=null);
    DebugLog.assertCondition(domainGetRSt!=null);
    DebugLog.assertCondition(RestDefaults.isZero(requestSlot));
    DebugLog.assertCondition(active == false);
    DebugLog.assertCondition(url == null);
    DebugLog.assertCondition(body == null);
    DebugLog.assertCondition(multipart == null);

    MetricRecord.submit(new PostRequestEvent(requestSlot, domainGetRSt.status,domainGetRSt.contentType, domainGetRSt.url));
    // 초기화한다.
    this.requestSlot = requestSlot;
    requestKind = 1;
    this.url = domain;
    multipart = domainGetRSt;
    body = null;
    this.traceContext = cmReq;
    active = true;

    eventQueue.post(3932161, null, 0, 0);
    return true;
  }

  /**
   * The buffer is sent as a url-encoded body when it is non-empty.
   */
  public final boolean startRaw(String url, byte[] buffer, int requestSlot, TraceContext cmReq) {
		boolean startPost=true;
    // 초기화한다.
    this.requestSlot = requestSlot;
    this.url = url;
    this.requestKind = 3;
    body = buffer;
    multipart = null;
    this.traceContext = cmReq;
    active = true;

    eventQueue.post(3932161, null, 0, 0);
    return startPost;
  }

  /**
   * Must run before any start method: it picks the locator, caches the singletons, registers for
   * event group 3932160 and restores saved tokens.
   */
  public final void init() {
    if (BuildFlags.useLocator1) {
      locatorUrl = "https://locator1.service.example:443/locator/";
    } else {
      locatorUrl = "https://locator2.service.example:443/locator/";
    }

    settings = ConfigHost.getInstance();
    eventQueue = EventQueue.getInstance();
    responseHandler = ResponseHandler.getInstance();
    clock = Clock.getInstance();

    active = false;
    url = null;
    client = null;
    body = null;
    pendingCount = 0;
    multipart = null;
    sendTimeout = false;
    sentBytes = 0;
    eventQueue.register(3932160, this);

    for (int i = 0; i <=0; ++i) {
      // A token is restored only when the slot has a stored domain, and a failed restore leaves
      // the slot null.
      String authChallengeStr= settings.getString(6176 + i, 0, "");
      if (authChallengeStr != null &&!authChallengeStr.equals("")) {
        authTokens[i] = new AuthChallenge();
        if (!authTokens[i].restore(33 + i)) {
          authTokens[i] = null;
        }
      }
    }
  }

  /**
   * Sends no body, since both body and multipart are cleared.
   */
  public final boolean startPut(String sProp, int actionId, TraceContext traceMessage) {
    this.requestSlot = actionId;
    requestKind = 4;
    this.url = sProp;
    body = null;
    multipart = null;
    this.traceContext = traceMessage;
    active = true;

    eventQueue.post(3932161, null, 0, 0);
    return true;
  }
  /* Verify all parameters. Update state. Request call back to start processing
    request.
     */
  public final boolean startPost(String domain, byte[] xmlByteArray, int actionId, TraceContext requestData) {
    DebugLog.assertCondition(domain!=null);
    DebugLog.assertCondition(xmlByteArray!=null);
    DebugLog.assertCondition(RestDefaults.isZero(actionId));

    DebugLog.assertCondition(active == false);
    DebugLog.assertCondition(url == null);
    DebugLog.assertCondition(body == null);
    DebugLog.assertCondition(multipart == null);
    MetricRecord.submit(new PostRequestEvent(actionId, xmlByteArray.length));
    // 초기화한다.
    this.requestSlot = actionId;
    requestKind = 1;
    this.url = domain;
    body = xmlByteArray;
    multipart = null;
    this.traceContext = requestData;
    active = true;
    // 프로세싱을 위한 콜백을 스케쥴한다.
    eventQueue.post(3932161, null, 0, 0);
    return true;
  }
  
  /**
   * Persists each token to store slot 33+i, then aborts any live connection with reason 1204.
   */
  public final void cancel() {
    EventQueue.unregister(3932160, this);
    for (int i = 0; i <=0; ++i) {
      if (authTokens[i] != null) {
        authTokens[i].saveToStore(33 + i);
      }
    }
    if (client != null) {
      abort(1204);
    }
  }
}
