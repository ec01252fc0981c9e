package com.lanrerex.util;

import com.lanrerex.blocking.NetActivator;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.core.NumberCodec;
import com.lanrerex.integration.ServiceListener;
import com.lanrerex.integration.StreamHandler;
import com.lanrerex.integration.ValueStore;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * The <code>HttpConnection</code> class runs a single HTTP or HTTPS request, including the transfer of the
 * request and response bodies.
 * <p>
 * State values: 0 idle, 1 prepared, 2 connecting, 4 request sent, 5 sending body, 6 waiting for the next body
 * segment, 7 closing, 8 receiving, 9 flushing, 10 done, 11 error.
 * <p>
 * Event ids: 786432 handler registration, 786433 buffered data to deliver, 786434 timeout.
 */
public final class HttpConnection implements EventHandler, ServiceListener, Listener {

    /**
     * The <code>responseHandler</code> receives the response status and body data.
     */
    StreamHandler responseHandler;

    /**
     * The <code>callback</code> is notified about the network status and readiness of the request.
     */
    private ActionHandler callback = null;

    /**
     * The <code>state</code> indicates the current state of this HTTP connection.
     */
    int state;

    /**
     * The <code>statusCode</code> http/state code
     * is read from response.
     */
    protected int statusCode;

    /**
     * The <code>password</code> to authenticate the session.
     */
    private String password = null;

    /**
     * The <code>userName</code> to identify the session.
     */
    private String userName = null;

    /**
     * The <code>authenticator</code> builds the Authorization header of the request.
     */
    private DigestAuth authenticator = null;

    /**
     * The <code>response</code> last received response.
     */
    Challenge response;

    /**
     * The <code>responseHeaders</code> is a map that holds incoming HTTP response headers.
     */
    Hashtable responseHeaders;

    /**
     * The <code>responseBuffer</code> collects the whole response in memory.
     */
    ByteArrayOutputStream responseBuffer;

    /**
     * The <code>formBytes</code> cached multi-part form body.
     */
    public byte[] formBytes = null;

    /**
     * The <code>formTrailer</code> cached multi-part form boundary.
     */
    public String formTrailer = null;

    /**
     * The <code>formLength</code> of the multi-part form content.
     */
    public int formLength = 0;

    /**
     * The <code>responseContentType</code> response body mimetype.
     */
    String responseContentType;

    /**
     * The <code>scheduler</code> network activator used to schedule the request.
     */
    NetActivator scheduler;

    /**
     * The <code>transport</code> object is the socket transport of the current request.
     */
    HttpTransport transport;

    /**
     * The <code>bodySegment</code> referenced cached POST request body.
     */
    byte[] bodySegment;

    /**
     * The <code>segmentLength</code> current readable byte count in the cached POST request body.
     */
    int segmentLength;

    /**
     * The <code>segmentOffset</code> is the current read offset in the writing byte array.
     */
    int segmentOffset;

    /**
     * The <code>retryCount</code> indicates number of attempts for current HTTP Request.
     */
    int retryCount;

    /**
     * The <code>authAttempts</code> indicates number of authorization challenges for current HTTP Request.
     */
    int authAttempts;

    /**
     * The <code>redirectCount</code> indicates number of redirection attempts for current HTTP Request.
     */
    int redirectCount;

    /**
     * The <code>responseLength</code> indicates none, part, or all the response body length.
     */
    int responseLength;

    /**
     * The <code>priority</code> indicates the priority for current HTTP Request.
     */
    int priority;

    /**
     * The <code>headers</code> contain all the request headers associated with current HTTP request.
     */
    Hashtable headers;

    /**
     * The <code>timeoutSeconds</code> define the network I/O timeout in seconds.
     */
    int timeoutSeconds;

    /**
     * The <code>bytesSent</code> count are submitted for upload per HTTP request.
     */
    int bytesSent;

    /**
     * The <code>bytesRead</code> count are accepted for download per HTTP request.
     */
    int bytesRead;

    /**
     * The <code>contentLength</code> byte count is reserved for upload per HTTP request.
     */
    int contentLength;

    /**
     * The {@link #method} indicates the HTTP method type.
     */
    int method;

    /**
     * The <code>httpVersion</code> exchanged with the peer through a numerical version field.
     */
    int httpVersion;

    /**
     * The <code>eventBus</code> event notification service handle.
     */
    EventManager eventBus;

    /**
     * The <code>paused</code> flags that the network is currently suspended for the HTTP request.
     */
    boolean paused;

    /**
     * The <code>url</code> for the HTTP request.
     */
    String url;

    /**
     * Shared buffer for the received response data.
     */
    ReadBuffer ioBuffer;

    /**
     * Reference count of the pending asynchronous calls.
     */
    int refCount;

    /**
     * HTTP config and settings.
     */
    ValueStore settings;

    /**
     * Create an instance of the HttpConnection object that creates the connection to
     * HTTPServer and transmit/Receive data.
     *
     * @param caller the object that needs to be notified for that network events.
     * @param stream the stream handle.
     */
    public HttpConnection(final ActionHandler caller, final StreamHandler stream) {
	this.callback = caller;
	this.responseHandler = stream;

	this.state = 0;

	this.responseBuffer = null;
	this.paused = false;

	this.scheduler = new NetActivator();

	this.transport = null;
	this.refCount = 1;

	this.settings = ConfigStore.getInstance();
	this.eventBus = EventManager.getInstance();
	this.ioBuffer = new ReadBuffer(this);
	this.eventBus.addHandler(786432, this);

	this.headers = new Hashtable();
	this.responseHeaders = null;
    }

    /**
     * Collecting the multi-part body.
     */
    private static StringBuffer buildPart(String boundary, String fileName, String name, String contentType,
	    String charset, String encode) {
	// Each part starts with "--" and the boundary. The header-ending blank line is written only
	// when a content type is given.
	StringBuffer form = new StringBuffer("--").append(boundary).append("\r\n");
	if (StringUtil.isBlank(fileName) || StringUtil.isBlank(contentType)) {
	    form.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n");
	} else {
	    form.append("Content-Disposition: form-data; name=\"").append(name + "\"").append(
		    "; filename=\"" + fileName + "\"").append("\r\n");
	}

	// Set Content-type
	if (!StringUtil.isBlank(contentType)) {
	    form.append("Content-Type: ").append(contentType).append("; charset=\"").append(charset)
		    .append("\"\r\n");
	    form.append("Content-Transfer-Encoding: ").append(encode).append("\r\n\r\n");
	}
	return form;
    }

    public static String buildUserAgent(boolean debug) {
	ValueStore cfgCache = ConfigStore.getInstance();
	StringBuilder agent = new StringBuilder();
	// Config values 12, 24 and 13 form a prefix like "A-B/C " only when value 12 is set; "CM-Lib/"
	// and the library version always follow.
	String s = cfgCache.replaceString(12, 0, null);
	if (s != null && s.length() > 0) {
	    agent.append(s);
	    s = cfgCache.replaceString(24, 0, null);
	    if (s != null && s.length() > 0) {
		agent.append('-').append(s);
	    }
	    s = cfgCache.replaceString(13, 0, null);
	    if (s != null && s.length() > 0) {
		agent.append('/').append(s);
	    }
	    agent.append(' ');
	}

	agent.append("CM-Lib/").append(CM_App.getVersionString());

	if (!debug) {
	    // Outside debug the value of config entry 1536 is appended after "#"; when it is missing
	    // only a warning is logged.
	    s = cfgCache.replaceString(1536, 0, null);
	    if (s != null && s.length() > 0) {
		agent.append('#').append(s);
	    } else {
		Logger.logWarning(12, "No Push Notification ID");
	    }
	}
	return agent.toString();
    }

    /**
     * Maps a network result code to an internal status code.
     */
    private static int mapErrorCode(int HttpErr) {
	// Unknown result codes map to 8, like code 11.
	int status = 3;
	switch (HttpErr) {
	case 0:
	    status = 0;
	    break;
	case 1:
	case 2:
	case 5:
	    status = 3;
	    break;
	case 3:
	    status = 2;
	    break;
	case 4:
	    status = 2;
	    break;
	case 6:
	    status = 4;
	    break;
	case 7:
	    status = 5;
	    break;
	case 8:
	    status = 6;
	    break;
	case 9:
	    status = 7;
	    break;
	case 10:
	    status = 9;
	    break;
	case 11:
	    status = 8;
	    break;
	default:
	    status = 8;
	    break;
	}
	return status;
    }

    /**
     * Finished covers flushing (9), done (10), error (11) and idle (0 or below); closed excludes
     * 9, so a flushing request still reacts to timeouts and delivery events.
     */
    private boolean isFinished() {
	return this.state >= 9 || this.state <= 0;
    }

    private boolean isClosed() {
	return this.state >= 10 || this.state <= 0;
    }

    /**
     * Removing first keeps at most one timeout pending per connection. The closing phase always
     * gets 60 seconds, while restartTimer uses the configured timeout.
     */
    private void startTimer() {
	this.eventBus.removeTimers(786434, this);
	this.eventBus.scheduleTimer(786434, 60, this);
    }

    private void restartTimer() {
	this.eventBus.removeTimers(786434, this);
	this.eventBus.scheduleTimer(786434, this.timeoutSeconds, this);
    }

    private void cancelTimer() {
	this.eventBus.removeTimers(786434, this);
    }

    /**
     * Writes the rest of the current body segment. On a socket error it sets state 11 and returns
     * without pumping; callers check for state 11 and pump themselves.
     */
    private void sendBodySegment() {
	int written;
	if (this.state == 5) {

	    // An absent or empty segment ends the upload and moves straight to closing.
	    if ((this.bodySegment == null) || (this.segmentLength == 0)) {
		this.state = 7;
		this.transport.close();
		startTimer();
		return;
	    }

	    Logger.assertTrue(this.segmentOffset <= this.segmentLength);
	    int remaining = this.segmentLength - this.segmentOffset;
	    int idx = this.segmentOffset;

	    written = this.transport.send(this.bodySegment, idx, remaining);
	    // Zero bytes means the socket would block; the request timeout restarts and the offset
	    // stays put.
	    if (written == 0) {
		restartTimer();
		Logger.logDebug(12, "CM+HT send wouldblock");

	    } else if (written < 0) {
		// socket failure: abort
		Logger.logError(12, "CM+HT Post err ");
		this.statusCode = 40;
		this.state = 11;
		return;
	    } else {
		cancelTimer();
	    }

	    this.segmentOffset += written;
	    Logger.assertTrue(this.segmentOffset <= this.segmentLength);

	    if (this.segmentOffset == this.segmentLength) {
		this.segmentOffset = 0;
		// bytesSent counts bytes handed in through setBodySegment, not bytes written, so the
		// upload ends once the segments given add up to the declared content length.
		if (this.bytesSent >= this.contentLength) {
		    this.state = 7;
		    this.transport.close();
		    startTimer();
		    return;
		} else {
		    this.bodySegment = null;
		    this.segmentLength = 0;

		    // call back for next segment
		    this.state = 6;
		}
	    }

	    this.transport.flush();
	}
    }

    /**
     * Delivers buffered response data and the final status to the response handler, then settles
     * the state. Only states 8 and above may reach the delivery code; state 0 means the connection
     * is already released.
     */
    private void pump() {
	if (this.state == 0) {
	    return;
	}
	if (this.state < 8) {
	    Logger.assertTrue(false);
	} else {
	    // Holds an extra reference for the duration of the handler calls, so a release() made from
	    // inside a callback cannot tear the connection down mid-delivery; the release() at the end
	    // drops it again.
	    this.refCount++;
	    int offset = 0;
	    int filled = 0;

	    if (this.state == 8 || this.state == 9) {
		filled = this.ioBuffer.filled();
		if (filled != 0) {
		    offset = this.ioBuffer.offset;
		    int total = this.bytesRead + filled;
		    // Responses of unknown length carry Integer.MAX_VALUE here and never reach this
		    // cut-off; they end when the peer closes.
		    if (total >= this.responseLength && this.responseLength > 0) {
			this.state = 9;
			if (total > this.responseLength) {
			    Logger.logError(12, "CM+HT got extra bytes"
				    + (total - this.responseLength));
			    // Bytes past the announced length are dropped, e.g. responseLength 100, bytesRead
			    // 90, filled 15 gives total 105 and delivers only 10.
			    filled = this.responseLength - this.bytesRead;
			}
		    }
		    if (this.responseBuffer != null) {
			// A chunk that would take the in-memory copy to 65520 bytes or more is skipped whole,
			// not partially copied; the length check in the short-response block then logs the
			// mismatch.
			if ((this.responseBuffer.size() + filled) < 65520) {
			    this.responseBuffer.write(this.ioBuffer.data, offset, filled);
			    // Clear input buffer as soon as data is copied...
			    for (int i = 0; i < filled; i++) {
				this.ioBuffer.data[offset + i] = 0;
			    }
			    Logger.logDebug(12, "CM+HT app " + filled + " bytes to simple resp c");
			} else {
			    Logger.logError(12, "CM+HT resp c too big, ig " + filled + " bytes");
			}
		    }
		}
	    }

	    if (this.statusCode != 200) {
		// For any status other than 200 the length reported to the handler becomes what has
		// arrived so far, so it treats this delivery as the last one.
		this.responseLength = this.bytesRead + filled;
		if ((this.statusCode == 30)
			|| (this.statusCode == 31)
			|| (this.statusCode == 40)
			|| (this.statusCode == 41)
			|| (this.statusCode == 42)
			|| (this.statusCode == 43)) {
		    // a lost network turns the failure into a network error
		    if ((this.scheduler != null)
			    && (this.scheduler.isConnected() == false)) {
			this.statusCode = 8;
		    }
		}
	    }

	    int recvTotal;
	    if ((this.responseHandler != null) && (this.responseBuffer == null)) {
		Logger.logDebug(12, "CM+HT >cb " + this.statusCode + " " + filled + " "
			+ this.responseLength + " "
			+ ((this.responseContentType != null) ? this.responseContentType : "null"));

		// The handler returns how many of the filled bytes it accepted; the rest stay buffered for
		// a later delivery.
		recvTotal = this.responseHandler.transfer(this.statusCode,
			(this.responseContentType != null) ? this.responseContentType : null, this.responseLength,
			this.ioBuffer.data, offset, filled);

		Logger.logDebug(12, "CM+HT <cb " + recvTotal);
	    } else {
		recvTotal = filled;
	    }

	    if ((this.state == 8) || (this.state == 9)) {
		this.bytesRead += recvTotal;
		if (this.responseLength > 0) {
		    Logger.assertTrue(this.bytesRead <= this.responseLength);

		    if (this.bytesRead == this.responseLength) {
			this.state = 10;
		    }
		}
	    }

	    // Short response body complete?
	    if ((this.responseHandler != null) && (this.responseBuffer != null) && isClosed()) {
		int total = this.responseBuffer.size();
		if (this.responseLength != total) {
		    Logger.logError(12, "CM+HT ig hdr c-len " + this.responseLength);
		}
		Logger.logDebug(12, "CM+HT >cb " + this.statusCode + " " + total + " "
			+ ((this.responseContentType != null) ? this.responseContentType : "null"));

		// The whole in-memory body is handed over in one call, only once the state is 10 or later;
		// an empty body is passed as null with length 0.
		recvTotal = this.responseHandler.transfer(this.statusCode,
			(this.responseContentType != null) ? this.responseContentType : null, total,
			(total > 0) ? this.responseBuffer.toByteArray() : null, 0, total);

		Logger.logDebug(12, "CM+HT <cb " + recvTotal);
	    }

	    if (isFinished()) {
		cancelTimer();
	    }

	    this.ioBuffer.clear();
	    // keep the bytes the receiver did not accept for the next delivery
	    int shift = filled - recvTotal;
	    if (shift > 0) {
		// Moves the unaccepted tail to the buffer position, e.g. filled 100 and recvTotal 60 carry
		// 40 bytes over; event 786433 then retries the delivery.
		do {
		    this.ioBuffer.data[this.ioBuffer.position++] = this.ioBuffer.data[offset + recvTotal++];
		} while (--shift > 0);

		this.eventBus.queueEvent(786433, this, 0, 0);
	    }

	    CM_Service.getInstance();
	    CM_Service.wakeUp();
	    release();
	}
    }

    /**
     * <code>receiveData</code> reads as much response data as the buffer and the announced length allow.
     */
    private void receiveData() {
	// Reads at most the free buffer space and at most the bytes still owed under a known length,
	// e.g. length 5000, bytesRead 4000, 600 buffered and 1024 free give a read of 400.
	if (this.ioBuffer.free() > 0) {
	    int length = this.ioBuffer.free();
	    if (this.responseLength > 0) {
		length = this.responseLength - this.bytesRead - this.ioBuffer.filled();
		Logger.assertTrue(length >= 0);
		if (length >= this.ioBuffer.free()) {
		    length = this.ioBuffer.free();
		}
		// Everything announced is already read or buffered, so the response only needs flushing.
		if (length == 0) {
		    this.state = 9;
		    return;
		}
	    }

	    int received = this.transport.recv(this.ioBuffer.data, this.ioBuffer.position, length);
	    if (received > 0) {
		this.ioBuffer.position += received;
		cancelTimer();

	    } else {
		if (received == 0) {
		    restartTimer();
		    Logger.logDebug(12, "CM+HT recv wouldblock");

		} else if (received == -2) {
		    cancelTimer();
		    // connection closed: without a content length the body ends here
		    if (responseLength == Integer.MAX_VALUE) {
			this.responseLength = this.bytesRead + this.ioBuffer.filled();
			Logger.logDebug(12, "CM+HT http done recv no c-len ");
		    }
		    this.state = (this.responseLength == 0) ? 10 : 9;
		    return;

		} else {
		    cancelTimer();
		    // On another read error the request fails as a socket error; the bytes already buffered
		    // are delivered and the next pump finishes the response at state 9.
		    this.statusCode = 40;
		    this.responseLength = this.bytesRead + this.ioBuffer.filled();
		    Logger.logError(12, "CM+HT http recv err ");
		    this.state = (this.responseLength == 0) ? 10 : 9;
		    return;
		}
	    }

	    this.transport.awaitIo();

	}
    }

    /**
     * <code>start</code> method specifies the URL and prepares an HTTP request to the given URL using the specified HTTP
     * method.
     *
     * @param method the HTTP method to use, such as GET or POST.
     * @param url    the URL for the resource to be obtained.
     * @param scheme the priority handed to the network activator.
     * @return always 0.
     */
    public final int open(final int method, final String url, final int scheme) {
	Logger.assertTrue(this.state == 0);
	Logger.logDebug(12, "CM+HT " + method + " 272");

	// Must be set before the setHeader calls below, which accept only states 1 and 2.
	this.state = 1;

	int bufferSize = this.settings.readInt(5120, 0, 10240);
	Logger.assertTrue(bufferSize > 0);
	this.ioBuffer.allocate(bufferSize);

	this.method = method;
	this.httpVersion = 272;
	this.url = url;
	this.priority = scheme;

	this.bytesSent = 0;
	this.segmentLength = 0;
	this.contentLength = 0;
	this.bytesRead = 0;
	this.responseLength = 0;
	this.segmentOffset = 0;
	this.timeoutSeconds = 60;
	this.redirectCount = 0;
	this.authAttempts = 0;
	this.retryCount = 0;

	// Always true here because httpVersion was set just above, so every request asks the server to
	// close the connection after the response.
	if (this.httpVersion >= 272) {
	    setHeader("Connection", "Close");
	}

	setHeader("User-Agent", buildUserAgent(false));

	return 0;
    }

    /**
     * <code>getHeader</code> value for the specified HTTP response header field name.
     *
     * @param key the name of the header whose value is desired. This is not case sensitive.
     * @return the actual value for the header field. The ReturnValue is null if not header is set for this key or the key
     *         is null.
     */
    public final String getHeader(final String key) {
	String retVal = null;
	if (this.responseHeaders != null && key != null) {
	    // Response header names are looked up in lower case, so the map must store them that way.
	    retVal = (String) this.responseHeaders.get(key.toLowerCase());
	}
	return retVal;
    }

    @Override
    public final void onConnect() {
	// Called when the transport is ready to read. A request still in states 4 to 6 is moved to
	// closing.
	synchronized (CM_Service.getInstance()) {
	    if ((this.transport == null) || this.isFinished()) {
		return;
	    }
	    if ((this.state >= 4) && (this.state <= 6)) {
		this.state = 7;
	    }
	    Logger.assertTrue(this.state == 7
		    || this.state == 8);
	    if (this.state == 7) {
		this.transport.close();
		startTimer();
	    } else {
		// Try receive anyway
		receiveData();

		if (this.state != 0) {
		    Logger.assertTrue(this.state == 7
			    || this.state == 8
			    || this.state == 9
			    || this.state == 10
			    || this.state == 11);

		    // carry on with data if the request is complete
		    if (this.isFinished() || this.ioBuffer.filled() > 0) {
			// Pumps only when something can be delivered or the request has just finished;
			// otherwise it waits for more input.
			pump();
		    }
		    if (this.isFinished() == false) {
			this.transport.awaitIo();
		    }
		}
	    }
	}
    }

    /**
     * <code>onStarted</code> called by the network activator with the result of starting the network.
     */
    @Override
    public final void onStarted(final int result) {
	Logger.assertTrue(this.transport == null);
	// Results 1 to 6 are only reported to the callback and leave the state unchanged; the switch
	// below therefore sees only 0 and results from 7 upward.
	if ((result > 0) && (result < 7)) {
	    callback.onEvent(mapErrorCode(result));
	    return;
	}

	int err = mapErrorCode(result);
	switch (err) {
	case 0:
	    if (this.state == 0) {
		callback.isReady();
		Logger.assertTrue(this.bytesSent <= this.contentLength);
	    }

	    this.state = 2;

	    // The transport takes the timeout in milliseconds, e.g. the default 60 seconds becomes
	    // 60000.
	    this.transport = new HttpTransport(this.url, this.method, (this.timeoutSeconds * 1000), this);

	    this.transport.start();
	    restartTimer();
	    break;
	case 2:
	// Of the results reaching this switch, only 10 maps to 9 and pauses; 3 and 4, which map to 2,
	// return above.
	case 9:
	    this.paused = true;
	    break;
	default:
	    Logger.assertTrue(this.state == 1);
	    Logger.logDebug(12, "CM+HT blocked " + result);
	    // Every unlisted result, including 7, 8, 9, 11 and unknown codes, ends the request with
	    // the mapped status.
	    this.statusCode = err;
	    this.state = 11;
	    pump();
	    break;
	}
    }

    /**
     * <code>onEvent</code> event handler, notifies timeout and transport events.
     */
    @Override
    public final void handleEvent(int event, Object client, int argWord, int source) {
	switch (event) {
	case 786434:
	    if (client == this) {
		if (isClosed()) {
		    Logger.logError(12, "CM+HT timeout " + this.state);

		} else {
		    Logger.logError(12, "CM+HT timeout");

		    // A paused request times out as a network error; otherwise the status names the phase
		    // that stalled: 31 connecting, 52 state 3, 42 sending the body, 43 any later phase.
		    if (this.paused) {
			this.statusCode = 8;
		    } else {
			if (this.state == 2) {
			    this.statusCode = 31;
			} else if (this.state == 3) {
			    this.statusCode = 52;
			} else {
			    if (this.state == 5) {
				this.statusCode = 42;
			    } else {
				this.statusCode = 43;
			    }
			}
		    }
		    this.state = 11;
		    pump();
		}
	    }
	    break;
	case 786433:
	    // Delivery events arriving after the connection is done or released are ignored.
	    if (client == this && !isClosed()) {
		Logger.assertTrue(
			this.state == 8 || 
			this.state == 9);
		// drain what might have been buffered in previous callback
		if (this.ioBuffer.filled() > 0) {
		    pump();
		}
	    }
	}
    }

    /**
     * <code>setContentInfo</code> defines the request body length and type.
     *
     * @param length request body length
     * @param type   MIME type for the request body (aka. Content-Type)
     */
    public final void setContentInfo(final int length, final String type) {
	setHeader("Content-Length", NumberCodec.formatInt(length, false));
	if (type != null) {
	    setHeader("Content-Type", type);
	}
	// Also governs the upload: sendWithBody announces this length and sendBodySegment stops once
	// bytesSent reaches it.
	this.contentLength = length;
	Logger.logDebug(12, "CM+HT req c " + this.contentLength + " " + type);
    }

    /**
     * <code>setAuthenticator</code> expects an authenticator class with username and password.
     *
     * @param mda authenticator
     * @param user user-name
     * @param pwd password
     */
    public final void setAuthenticator(final DigestAuth mda, final String user, final String pwd) {
	this.authenticator = mda;
	this.userName = user;
	this.password = pwd;
    }

    @Override
    public final void onChallenge(final Challenge power) {
	synchronized (CM_Service.getInstance()) {

	    if ((this.transport == null) || isClosed()) {
		return;
	    }
	    cancelTimer();

	    this.response = power;

	    this.statusCode = power.statusCode;
	    this.responseHeaders = power.attributes;
	    // A response without headers ends the request with status 44.
	    if ((this.responseHeaders == null) || this.responseHeaders.isEmpty()) {
		this.statusCode = 44;
		this.state = 11;
		pump();
		return;
	    }

	    this.responseContentType = getHeader("Content-Type");
	    if (this.responseContentType != null) {
		Logger.logDebug(12, "CM+HT resp c-typ " + this.responseContentType);
	    } else {
		Logger.logDebug(12, "CM+HT no resp c-typ");
	    }

	    String charset = getHeader("Content-Length");
	    if (charset != null) {
		// An unparsable Content-Length counts as zero.
		this.responseLength = StringUtil.parseIntOrDefault(charset, 0);
		Logger.logDebug(12, "CM+HT resp c-len " + this.responseLength);
	    } else {
		// unknown length: read until the connection is closed
		this.responseLength = Integer.MAX_VALUE;
		Logger.logWarning(12, "CM+HT no resp c-len");
	    }

	    // A GET announced with length zero is still read, into the in-memory buffer, until the
	    // peer closes.
	    if ((this.responseLength == 0) && (this.method == 0)) {
		this.responseBuffer = new ByteArrayOutputStream();
		this.responseLength = Integer.MAX_VALUE;
	    }
	    // Other empty responses, redirects (301) and authentication challenges (401) finish at
	    // once without reading a body; the caller can inspect the headers, e.g. through
	    // getChallenge.
	    if (((this.responseLength == 0) && (this.responseBuffer == null))
		    || (this.statusCode == 301) || (statusCode == 401)) {
		this.state = 10;
		pump();

	    } else {
		this.state = 8;
		this.ioBuffer.clear();
		receiveData();
		// Got all?
		if (this.isFinished() || this.ioBuffer.filled() > 0) {
		    pump();
		}
	    }
	}
    }

    /**
     * <code>setHeader</code> value for the specified request header.
     *
     * @param key   name of the HTTP header field whose value is set
     * @param value the actual value for the header field
     */
    public final void setHeader(final String key, final String value) {
	Logger.assertTrue(
		this.state == 1 || 
		this.state == 2);
	Logger.assertTrue(key != null);

	this.headers.put(key, value);
    }

    /**
     * <code>setMultipartForm</code> sets request body with multi-part form. Include text and amr.
     *
     * @param amrfile       the file name of the sound part.
     * @param note          the text part.
     * @param contentLength the length of the sound data.
     */
    public final void setMultipartForm(final String amrfile, final String note, final int contentLength) {
        String boundary = "V2ymHFg03ehbqgZCaKO6jy";
        String[] name = { // name item
                "type",
                "greeting",
                "filename"
        };
        String[] mime = { // Content-type
                "text/plain",
                "audio/amr"
        };
        String[] code = { // Content-Transfer-Encoding
                "8bit",
                "binary"
        };
        String[] charset = { // Content-type charset
                "US-ASCII",
                "ISO-8859-1",
        };
        // The text part has no file name, so it gets a name-only disposition followed by its
        // Content-Type headers and the blank line.
        StringBuffer form = buildPart(boundary, null, name[0], mime[0], charset[0], code[0]);
        form.append(note).append("\r\n");
        form.append(buildPart(boundary, amrfile, name[1], mime[1], charset[1], code[1]));
        
        // Last boundary
        this.formTrailer = "\r\n--" + boundary + "--\r\n";
        // formLength counts the encoded form text, the sound bytes and the closing boundary, while
        // formBytes holds only the form text.
        this.formBytes = form.toString().getBytes();
        this.formLength = this.formBytes.length + this.formTrailer.length() + contentLength;
        setContentInfo(this.formLength, "multipart/form-data; boundary=" + boundary);
    }

    /**
     * <code>setContinueOnSend</code> indicates that the stream handler is notified when the next body segment is
     * wanted.
     *
     * @param dressage notify the stream handler for each body segment
     */
    public final void setContinueOnSend(final boolean dressage) {
	Logger.assertTrue(this.state == 1);
	this.continueOnSend = dressage;
    }

    boolean continueOnSend;

    /**
     * <code>setBodySegment</code> offers the application content buffer for the given variable length. It must be available
     * until the next segment is requested.
     *
     * @param data    new body segment for upload
     * @param dataLen bytes to commit from this buffer
     */
    public final void setBodySegment(final byte[] data, final int dataLen) {
	Logger.assertTrue(this.state == 1
		|| this.state == 6);
	Logger.assertTrue(data != null);
	Logger.assertTrue(dataLen > 0);

	Logger.assertTrue(this.bodySegment == null);
	Logger.assertTrue(this.segmentLength == 0);

	this.bodySegment = data;
	this.segmentLength = dataLen;
	this.bytesSent += dataLen;
	Logger.logDebug(12, "CM+HT req c-seg " + this.segmentLength);
    }

    /**
     * <code>onDisconnect</code> continues the body upload or closes the transport.
     */
    @Override
    public final void onDisconnect() {

	synchronized (CM_Service.getInstance()) {
	    if ((this.transport == null) || this.isFinished()) {
		return;
	    }
	    // Called when the transport can take more output: closing retries the close, state 6 asks
	    // for the next segment, anything else writes the current segment.
	    if (this.state == 7) {
		this.transport.close();
		startTimer();

	    } else if (this.state == 6) {
		// ask for more content, or complete the upload
		Logger.assertTrue(continueOnSend);

		Logger.logDebug(12, "CM+HT continue cb");

		// Same guard as in pump: a release() from inside finish() cannot free the connection while
		// this method still uses it.
		this.refCount++;
		if (this.continueOnSend) {
		    this.responseHandler.finish();
		    CM_Service.getInstance();
		    CM_Service.wakeUp();
		}
		release();

	    } else {
		// ...sending body synchronously
		sendBodySegment();
		if (this.state == 11) {
		    pump();
		}
	    }
	}
    }

    /**
     * <code>onStopped</code> invoked for errors and suspend/resume state changes of the network.
     */
    @Override
    public final void onStopped(final int result) {
	Logger.assertTrue(this.transport != null);

	int err = mapErrorCode(result);

	switch (err) {
	case 0:

	    // Resumes only a paused request. It creates the transport when none exists and otherwise
	    // resumes the existing one.
	    if (this.paused) {
		this.paused = false;
		if (this.state == 0) {
		    callback.isReady();
		    Logger.assertTrue(this.bytesSent <= this.contentLength);
		}

		this.state = 2;
		if (this.transport == null) {
		    this.transport = new HttpTransport(this.url, this.method, (this.timeoutSeconds * 1000), this);
		    this.transport.start();

		} else {
		    this.transport.resume();
		}

		restartTimer();
	    }
	    return;

	case 2:
	case 9:
	    // Pauses once; repeated suspend reports keep the running timer.
	    if (this.paused == false) {
		this.paused = true;
		restartTimer();
		transport.pause();
	    }
	    return;

	case 8:
	    // Result 8 fails the request only while the activator reports no connection; otherwise it
	    // is ignored.
	    if ((this.scheduler != null)
		    && (this.scheduler.isConnected() == false)) {
		break;
	    }
	    return;
	}
	this.statusCode = err;
	this.state = 11;
	pump();
    }

    /**
     * <code>onReset</code> clear back-reference in transport object.
     */
    @Override
    public final void onReset() {
	this.transport = null;
    }

    /**
     * <code>onTimeout</code> handles a network change reported by the transport.
     */
    @Override
    public final void onTimeout(final int networkErr) {
	synchronized (CM_Service.getInstance()) {
	    if ((this.transport == null) || isClosed()) {
		return;
	    }
	    Logger.assertTrue(this.state > 1);
	    Logger.logDebug(12, "CM+HT netchg cb " + networkErr);
	    this.statusCode = networkErr;
	    
	    // A network change while the body is being sent, with a code below 44, closes the request
	    // in an orderly way instead of failing it.
	    if ((this.state == 5) && (this.statusCode < 44)) {
		this.state = 7;
		this.transport.close();
		startTimer();
	    } else {
		this.state = 11;
		pump();
	    }
	}
    }

    /**
     * <code>release</code> only closes the connection once refCount has reached zero.
     */
    public final void release() {
	synchronized (CM_Service.getInstance()) {
	    // The activator is stopped on every call, even while other references keep the connection
	    // alive.
	    if (this.scheduler != null) {
		this.scheduler.stop();
		this.scheduler = null;
	    }
	    if (this.state == 0) {
		return;
	    }
	    Logger.assertTrue(this.refCount > 0);
	    // Cleanup runs only when the last reference is dropped; the constructor holds the first
	    // one.
	    if (--this.refCount > 0) {
		return;
	    }
	    if (this.transport != null) {
		try {
		    this.transport.finish();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	    }
	    if (this.eventBus != null) {
		this.eventBus.removeEventsByTarget(this);
		this.eventBus.removeTimersFor(this);
		this.eventBus.removeEvents(786432, this);
	    }
	    this.ioBuffer = null;
	    if (this.responseBuffer != null) {
		this.responseBuffer = null;
	    }
	    this.bodySegment = null;
	}
	// State 0 makes later transport callbacks return at once and pump do nothing.
	this.state = 0;
    }

    /**
     * <code>onRetry</code> called when the transport is open; sends the HTTP request.
     */
    @Override
    public final void onRetry(final int ioErr) {
	synchronized (CM_Service.getInstance()) {
	    if ((this.transport == null) || isClosed()) {
		return;
	    }

	    Logger.assertTrue(this.state == 2);

	    if (ioErr != 0) {
		Logger.logError(12, "CM+HT open cb err " + ioErr);
		this.statusCode = ioErr;
		this.state = 11;
		pump();
		return;
	    }
	    Logger.logDebug(12, "CM+HT URL " + this.url);

	    // extract host name for the Host header
	    String url = this.url;
	    int isHost = 0;
	    if (url.length() == 0) {
		isHost = 0;

	    } else if (url.startsWith("http://") && (url.indexOf('/', 7) > 0)) {
		String host = url.substring(7, url.indexOf('/', 7));
		setHeader("Host", host);
		isHost = 1;

	    } else if (url.startsWith("https://") && (url.indexOf('/', 8) > 0)) {
		String host = url.substring(8, url.indexOf('/', 8));
		setHeader("Host", host);
		isHost = 1;
	    }

	    if (isHost == 0) {
		Logger.logDebug(12, "CM+HT bad url:" + this.url);
		this.statusCode = 10;
		this.state = 11;
		pump();
		return;
	    }
	    // The Authorization header must be added here, while the state is still 2, because
	    // setHeader accepts no later state.
	    if (this.authenticator != null) {
		Logger.assertTrue(this.userName != null && this.userName.length() > 0);
		Logger.assertTrue(this.password != null && this.password.length() > 0);
		Logger.assertTrue(this.state == 2);
		Logger.assertTrue(this.authenticator.state == 1);
		Logger.assertTrue(this.authenticator.authType != 0);
		String authen;
		if (this.authenticator.authType == 2) {
		    // digest authorization also covers the method and the URL
		    String methodName;
		    switch (this.method) {
		    case 0:
			methodName = "GET";
			break;
		    case 1:
			methodName = "POST";
			break;
		    case 2:
			methodName = "HEAD";
			break;
		    case 3:
			methodName = "PUT";
			break;
		    case 4:
			methodName = "DELETE";
			break;
		    default:
			Logger.assertTrue(false);
			methodName = "";
			break;
		    }
		    authen = this.authenticator.buildAuthorization(this.userName, this.password, methodName,
			    this.url);
		} else {
		    authen = this.authenticator.buildAuthorization(this.userName, this.password, null, null);
		}
		setHeader("Authorization", authen);
	    }
	    // Method 2 (HEAD) has no send case below, so only the error is logged before the timer
	    // starts.
	    this.state = 4;
	    switch (this.method) {
	    case 0: // GET
		transport.sendGet(headers);
		break;

	    case 1: // POST
	    case 3: // PUT
		transport.sendWithBody(headers, contentLength);
		break;
	    case 4: // DELETE
		transport.sendDelete(headers);
		break;
	    default:
		Logger.logError(46, "Unimplemented Http method: " + method);
		break;
	    }
	    startTimer();
	}
    }

    /**
     * <code>scheduleRetry</code> asks the network activator to start the network for the request's priority.
     */
    public final void scheduleRetry() {
	this.scheduler.start(this, this.priority);
    }

    /**
     * <code>onResult</code> starts body transfer according to method type or closes the connection.
     */
    @Override
    public final void onResult(final int ioErr) {
	synchronized (CM_Service.getInstance()) {
	    if ((this.transport == null) || isClosed()) {
		return;
	    }

	    Logger.assertTrue(this.state == 7
		    || this.state == 4);

	    // A result of 200 means no body is to be sent, so the request goes straight to closing.
	    if (ioErr == 200) {
		this.state = 7;
		this.transport.close();
		startTimer();
		return;
	    }

	    if (ioErr == 0) {
		this.state = 5;
		sendBodySegment();

	    } else {
		Logger.logError(12, "CM+HT conn cb err " + ioErr);
		this.statusCode = ioErr;

		// Redirects and challenges keep their status and close in an orderly way so that the
		// response can still be read.
		if ((ioErr == 301)
			|| (ioErr == 401)) {

		    this.state = 7;
		    this.transport.close();
		    startTimer();
		    return;

		} else {
		    this.state = 11;
		}
	    }

	    if (this.state >= 10) {
		pump();
	    }
	}
    }

    /**
     * <code>resume</code> must be called after {@link #setBodySegment(byte[], int)} for ensuing body transfer.
     */
    public final void resume() {
	// After closing or an error this does nothing. Otherwise the request must be waiting in state
	// 6 with a fresh segment.
	if (this.state < 7) {
	    Logger.assertTrue(this.state == 6);
	    Logger.assertTrue(bytesSent <= contentLength);
	    this.state = 5;
	    Logger.assertTrue(this.segmentOffset == 0);
	    sendBodySegment();
	    if (this.state == 11) {
		pump();
	    }
	}
    }

    /**
     * <code>setTimeout</code> handle by the application.<p> Default is 60 seconds.
     */
    public final void setTimeout(final int timeoutSecs) {
	Logger.assertTrue(this.state == 1);
	// Values of zero or below keep the previous timeout. Only state 1 is allowed, because the
	// transport takes the timeout when it is created.
	if (timeoutSecs > 0) {
	    this.timeoutSeconds = timeoutSecs;
	}
    }

    /**
     * <code>getChallenge</code> handled by the application. <br> Parses the WWW-Authenticate response header, the
     * callback object decides about re-authentication.
     *
     * @return the object holding the challenge or null if errror.
     */
    public final DigestAuth getChallenge() {
	Logger.assertTrue(this.state >= 8);
	Logger.assertTrue(
		this.statusCode == 401 
	     || this.statusCode == 200);

	DigestAuth challge = null;
	String hdr = getHeader("WWW-Authenticate");
	// Returns null when the header is missing or cannot be parsed; only a 401 without a challenge
	// is logged as an error.
	if (hdr == null) {
	    if (this.statusCode == 401) {
		Logger.logError(12, "CM+HT no chal in " + this.statusCode);
	    } else {
		Logger.logDebug(12, "CM+HT no chal in " + this.statusCode);
	    }

	} else {
	    challge = new DigestAuth();
	    if (challge.parseChallenge(hdr, this.statusCode) == false) {
		challge = null;
	    }
	}
	return challge;
    }
}
