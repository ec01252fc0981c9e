/*
 * Runs one HTTP request as a state machine that moves from setup through sending the headers and
 * body to receiving the response and passing it on. open() checks the network handlers and sets up
 * the receive buffer and session. The caller then adds headers, a body and a DataChannel listener
 * and calls queueRequest, after which the NetSession's onStart creates the HttpThread. The
 * thread's callbacks (onStatus, onRetry, onSuccess, handleChallenge, onError) advance the state
 * under the CM_Service lock, while timer events enforce timeouts. Received bytes go through
 * ChunkBuffer to the listener in processResponse, and the count in keepReferences decides when
 * release() frees everything.
 */
package com.lanrerex.auth;

import com.lanrerex.runtime.EventDispatcher;
import com.lanrerex.runtime.EventListener;
import com.lanrerex.runtime.IdFormatter;
import com.lanrerex.integration.CommandListener;
import com.lanrerex.integration.DataChannel;
import com.lanrerex.integration.DeviceRecordStore;
import com.lanrerex.integration.app.CM_App;
import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.config.ConfigHost;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.NetworkStateMonitor;
import com.lanrerex.netmgr.NetManager;
import com.lanrerex.netmgr.NetSession;
import com.lanrerex.netmgr.StateMachine;
import com.lanrerex.netmgr.StateNotifier;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * An HTTP request that is carried out by an {@link HttpThread}, driven by the
 * network session, timer events and the callbacks of the transport thread.
 */
public final class HttpConnection implements EventListener, CommandListener,
    AuthCallback {

	/**
	 * The request method: 0 GET, 1 POST, 2 HEAD, 3 PUT, 4 DELETE.
	 */
	int method;

	/**
	 * The URL of the connection.
	 */
	String url;

	/**
	 * The HTTP version as an int, 272 for version 1.1.
	 */
	int httpVersion;

	/**
	 * The timeout in seconds for opening the connection and for waiting on
	 * transfers.
	 */
	int timeoutSecs;

	/**
	 * The ID passed to the network session when the request is queued.
	 */
	int requestId;

	/**
	 * The storage for all added HTTP header names and values.
	 */
	Hashtable requestHeaders;

	/**
	 * Boolean flag indicating that the network has paused the request.
	 */
	boolean paused = false;

	/**
	 * The connection state, from 0 (idle) over 10 (finished) to 11 (error).
	 */
	int state, keepReferences;

	/**
	 * The current segment of the request body
	 */
	byte[] requestBody;

	/**
	 * The length of the current segment of the request body
	 */
	int bodyLength;

	/**
	 * The offset of the next byte to send from the current segment
	 */
	int bodyOffset;

	/**
	 * The Content-Length of the request body
	 */
	int contentLength;

	/**
	 * The expected length of the response body and the bytes passed on so far
	 */
	int responseLength, bytesRead;
	/**
	 * Running total of body bytes handed in through setRequestBody; once it reaches contentLength
	 * the last segment has been supplied, and a finished segment then moves the request on to the
	 * response.
	 */
	int bytesQueued;

	/**
	 * The network session the request is queued with.
	 */
	NetSession requestQueue;

	/**
	 * The object handling the actual transport.
	 */
	HttpThread transport;

	/**
	 * The buffer for the received response body.
	 */
	ChunkBuffer inputBuffer;
	/**
	 * Receives the response through transfer(), whose return value is how many of the offered
	 * bytes it took; the rest are kept and offered again later.
	 */
	DataChannel listener;
	/**
	 * Either the HTTP status taken from the response or an internal failure code set on errors and
	 * timeouts, such as 40 after a failed send; this is the code the listener receives.
	 */
	protected int statusCode;
	String contentType;
	/**
	 * Looked up by lower-case name, because getResponseHeader lowercases the name it searches for.
	 */
	Hashtable responseHeaders;
	ChallengeEntry response;
	int retryCount, authAttempts, pendingBytes;
	DeviceRecordStore bufferAllocator;
	EventDispatcher eventDispatcher;
	/**
	 * Credentials used with authHandler when onStatus builds the Authorization header.
	 */
	private String authPassword = null, authUsername = null;
	/**
	 * Whether onSuccess calls the listener back through reset() when the next body segment can be
	 * set.
	 */
	boolean canContinue;
	private DigestAuthenticator authHandler = null;

	/**
	 * Filled by setMultipartBody: the preamble bytes, the closing boundary text and a total length
	 * that also counts the file data between them.
	 */
	public byte[] multipartBody = null;
	public String multipartTrailer = null;
	public int multipartLength = 0;

	/** Holds the whole response when it is buffered before passing it on */
	ByteArrayOutputStream bufferedResponse = null;

	/**
	 * Builds the boundary line and part headers of one multipart/form-data part. A filename is
	 * added to Content-Disposition only when both fileName and mimeType are non-blank. The
	 * Content-Type and Content-Transfer-Encoding lines, ending in the blank line before the data,
	 * are written only when mimeType is non-blank.
	 */
	private static StringBuffer buildMultipartPart(String boundary,
			String fileName, String fieldName, String mimeType, String charset,
			String transferEncoding) {
		StringBuffer part = new StringBuffer();
		part.append("--").append(boundary).append("\r\n");

		// setting the Content-Disposition based on the existence of a mimeType
		// and filename
		if (!Strings.isBlank(fileName) && !Strings.isBlank(mimeType)) {
			part.append("Content-Disposition: form-data; name=\"").append(fieldName + "\"")
					.append("; filename=\"" + fileName + "\"").append("\r\n");
		} else {
			part.append("Content-Disposition: form-data; name=\"").append(fieldName).append(
					"\"\r\n");
		}
		if (!Strings.isBlank(mimeType)) {
			part.append("Content-Type: ").append(mimeType).append("; charset=\"")
					.append(charset).append("\"\r\n");
			part.append("Content-Transfer-Encoding: ").append(transferEncoding).append(
					"\r\n\r\n");
		}

		return part;
	}

	/**
	 * Collapses a network session result into the smaller set of codes used here. For example, 1,
	 * 2 and 5 all become 3, 3 and 4 become 2 (which onStart and onStop treat as paused), and 10 or
	 * any unknown code becomes 8.
	 */
	private static int mapNetResult(int resultCode) {
		// Map a network result code to a connection status code
		int mapped;
		switch (resultCode) {
			case 0:
				mapped = 0;
				break;
			case 1:
			case 2:
			case 5:
				mapped = 3;
				break;
			case 3:
				mapped = 2;
				break;
			case 4:
				mapped = 2;
				break;
			case 6:
				mapped = 4;
				break;
			case 7:
				mapped = 5;
				break;
			case 8:
				mapped = 6;
				break;
			case 9:
				mapped = 7;
				break;
			case 10:
				mapped = 8;
				break;
			default:
				mapped = 8;
		}
		return mapped;
	}

	/**
	 * Builds the User-Agent from up to three device settings followed by the library version. With
	 * the three settings set to A, B and C it yields "A-B/C CM-Lib/" plus the version. When the
	 * first setting is empty the other two are skipped and only the library part remains.
	 */
	public static String getUserAgent() {
		DeviceRecordStore settingStore = ConfigHost.getInstance();
		StringBuilder b = new StringBuilder();
		// Prefix with the device details from the settings, when available
		String s = settingStore.readValue(12, 0, null);
		if (s != null && s.length() > 0) {
			b.append(s);
			s = settingStore.readValue(24, 0, null);
			if (s != null && s.length() > 0) {
				b.append('-').append(s);
			}

			s = settingStore.readValue(13, 0, null);
			if (s != null && s.length() > 0) {
				b.append('/').append(s);
			}

			b.append(' ');
		}

		// Add the library version
		b.append("CM-Lib/").append(CM_App.getVersionName());
		return b.toString();
	}

	/**
	 * State 9 (all bytes received, delivery pending) counts as finished here, so reset and
	 * onSuccess stop acting. isComplete still treats 9 as open, so handleEvent and the error
	 * callbacks can still deliver the remaining bytes.
	 */
	private boolean isFinishedOrIdle() {
		return state >= 9 || state <= 0;
	}

	private boolean isComplete() {
		return state >= 10 || state <= 0;
	}

	/**
	 * Re-arms this connection's single timeout timer with a fixed 60 seconds; cancelling first
	 * keeps at most one timeout pending.
	 */
	private void scheduleShortTimeout() {
		EventDispatcher.cancelEvent(786434, (Object) this);
		eventDispatcher.scheduleTimer(786434, 60, this);
	}

	/**
	 * Same as scheduleShortTimeout but uses the timeout set through setTimeout.
	 */
	private void scheduleTimeout() {
		EventDispatcher.cancelEvent(786434, (Object) this);
		eventDispatcher.scheduleTimer(786434, timeoutSecs, this);
	}

	/**
	 * Writes as much of the current body segment as the transport accepts. A zero write means the
	 * socket would block, so only the timeout is renewed. A negative write sets state 11, which
	 * callers check before calling processResponse. A finished segment moves the request to state
	 * 7 if every declared byte has been queued, or else to state 6 to wait for the next segment.
	 * For example, with contentLength 300 and 100-byte segments, the first finished segment leaves
	 * bytesQueued at 100 and the state at 6.
	 */
	private void sendRequestBody() {
		if (state != 5) {
			return;
		}

		// With no body at all, the request goes straight to reading the response.
		if (requestBody == null || bodyLength == 0) {
			state = 7;
			transport.requestResponse();
			scheduleShortTimeout();
			return;
		}

		DebugLog.assertCondition(bodyOffset <= bodyLength);
		int remaining = bodyLength - bodyOffset;
		int written = transport.postData(requestBody, bodyOffset, remaining);
		if (written == 0) {
			scheduleTimeout();
			DebugLog.logDebug(12, "CM+HT send wouldblock");
		} else {
			if (written < 0) {
				DebugLog.logError(12, "CM+HT Post err ", new Object[] { });
				statusCode = 40;
				state = 11;
				return;
			}

			// Progress was made, so the pending timeout no longer applies.
			EventDispatcher.cancelEvent(786434, (Object) this);
		}
		bodyOffset += written;
		DebugLog.assertCondition(bodyOffset <= bodyLength);
		if (bodyOffset == bodyLength) {
			bodyOffset = 0;
			if (bytesQueued >= contentLength) {
				state = 7;
				transport.requestResponse();
				scheduleShortTimeout();
				return;
			} else {
				requestBody = null;
				bodyLength = 0;
				state = 6;
			}
		}
		// Reached after a partial or blocked write and after a segment finishes into state 6.
		transport.requestFlush();
	}

	/**
	 * Delivers buffered response bytes to the listener and advances the receive state. It runs
	 * after receive steps and whenever a request fails, where state 11 or a non-200 status makes
	 * it report the final outcome. The reference taken here and dropped by release() at the end
	 * keeps the connection alive if the listener releases it during the callback.
	 */
	private void processResponse() {
		if (state == 0) {
			return;
		}

		// States 1 to 7 have no response yet, so reaching this point breaks the state order.
		if (state < 8) {
			DebugLog.assertCondition(false);
			return;
		}

		keepReferences++;
		int start = 0, available = 0;
		if (state == 8 || state == 9) {
			available = inputBuffer.position - inputBuffer.mark;
			if (available != 0) {
				start = inputBuffer.mark;
				int total = bytesRead + available;
				// Clamps delivery to the declared length. With responseLength 100, bytesRead 90
				// and 15 new bytes, the total is 105, so only 10 bytes are passed on and the state
				// becomes 9.
				if (total >= responseLength && responseLength > 0) {
					state = 9;
					if (total > responseLength) {
						DebugLog.logError(12, "CM+HT got extra bytes" + (total - responseLength),
								new Object[] { });
						available = responseLength - bytesRead;
					}
				}
				if (bufferedResponse != null) {
					// Buffered responses are capped at 0x0FFF0 (65520) bytes, and chunks that
					// would exceed the cap are dropped. Copied bytes are zeroed in the input
					// buffer.
					if (bufferedResponse.size() + available < 0x0FFF0) {
						bufferedResponse.write(inputBuffer.data, start, available);
						for (int i = 0; i < available; i++) {
							inputBuffer.data[start + i] = (byte) 0;
						}
						DebugLog.logDebug(12, "CM+HT app " + available + " bytes to simple resp c");
					} else {
						DebugLog.logError(12, "CM+HT resp c too big, ig " + available + " bytes",
								new Object[] { });
					}
				}
			}
		}

		// For a non-200 response the reported length becomes exactly what has arrived.
		// Network-type failures are reported as 8 when the session says the network is not ready.
		if (statusCode != 200) {
			responseLength = bytesRead + available;
			if ((statusCode == 30
					|| statusCode == 31
					|| statusCode == 40
					|| statusCode == 41
					|| statusCode == 42
					|| statusCode == 43) && !NetSession.isNetReady()) {
				statusCode = 8;
			}
		}

		int consumed;
		// In streaming mode each chunk goes to the listener directly. In buffered mode the chunk
		// counts as fully consumed because it was already copied.
		if (listener != null && bufferedResponse == null) {
			DebugLog.logDebug(12, "CM+HT >cb " + statusCode + " " + available + " "
					+ responseLength + " " + (contentType != null ? contentType : "null"));
			consumed = listener.transfer(statusCode, (contentType != null) ? contentType : null,
					responseLength, inputBuffer.data, start, available);
			DebugLog.logDebug(12, "CM+HT <cb " + consumed);
		} else {
			consumed = available;
		}

		if (state == 8 || state == 9) {
			bytesRead += consumed;
			// Finished when we got all the bytes, if that is known
			if (responseLength > 0) {
				DebugLog.assertCondition(bytesRead <= responseLength);
				if (bytesRead == responseLength) {
					state = 10;
				}
			}
		}

		// In buffered mode the listener gets a single call with the whole body once the transfer
		// is complete, even when the declared length disagrees with the size.
		if (listener != null && bufferedResponse != null && isComplete()) {
			int size = bufferedResponse.size();
			if (responseLength != size) {
				DebugLog.logError(12, "CM+HT ig hdr c-len " + responseLength, new Object[] { });
			}

			DebugLog.logDebug(12, "CM+HT >cb " + statusCode + " " + size + " "
					+ (contentType != null ? contentType : "null"));

			consumed = listener.transfer(statusCode,
					(contentType != null) ? contentType : null, size,
					(size > 0) ? bufferedResponse.toByteArray() : null, 0, size);
			DebugLog.logDebug(12, "CM+HT <cb " + consumed);
		}

		if (isFinishedOrIdle()) {
			EventDispatcher.cancelEvent(786434, (Object) this);
		}

		inputBuffer.mark = inputBuffer.position = 0;
		// Bytes the listener did not take are moved to the buffer start, and a deliver event is
		// queued to offer them again. For example, with start 0, available 10 and consumed 4, six
		// bytes move to positions 0 to 5 and position becomes 6.
		int missing = available - consumed;

		if (missing > 0) {
			// Move the bytes the listener did not take to the start of the buffer
			do {
				inputBuffer.data[inputBuffer.position++] = inputBuffer.data[consumed++ + start];
			} while (--missing > 0);
			eventDispatcher.postEvent(786433, this, 0, 0);
		}
		CM_Service.wakeUp();

		release();
	}

	/**
	 * Reads from the transport into the free part of inputBuffer, never past the declared
	 * Content-Length. Bytes between mark and position have been received but not yet delivered.
	 * With responseLength 1000, bytesRead 600 and 300 bytes pending, at most 100 more are read.
	 * When that bound is 0 the body is complete and the state becomes 9.
	 */
	private void receiveResponseBody() {
		if (inputBuffer.remaining() <= 0) {
			return;
		}

		int maxReceive = inputBuffer.remaining();
		if (responseLength > 0) {
			int bytesLeft = (responseLength - bytesRead)
					- (inputBuffer.position - inputBuffer.mark);
			DebugLog.assertCondition(bytesLeft >= 0);
			maxReceive = (bytesLeft >= maxReceive) ? maxReceive : bytesLeft;
			if (maxReceive == 0) {
				state = 9;
				return;
			}
		}

		int received = transport.getData(inputBuffer.data, inputBuffer.position,
				maxReceive);
		if (received > 0) {
			inputBuffer.position += received;
			EventDispatcher.cancelEvent(786434, (Object) this);
		} else {
			if (received != 0) {
				// A return of -2 marks the end of the stream. An unknown length
				// (Integer.MAX_VALUE, set by handleChallenge) is fixed to what actually arrived,
				// so processResponse can finish.
				if (received == -2) {
					// The stream ended
					EventDispatcher.cancelEvent(786434, (Object) this);
					if (responseLength == Integer.MAX_VALUE) {
						responseLength = bytesRead
								+ (inputBuffer.position - inputBuffer.mark);
						DebugLog.logDebug(12, "CM+HT http done recv no c-len ");
					}
					// With nothing received at all the transfer ends directly in state 10;
					// otherwise state 9 lets processResponse deliver the rest.
					state = (responseLength == 0) ? 10 : 9;
					return;
				}

				EventDispatcher.cancelEvent(786434, (Object) this);
				// On a receive error the request fails as a socket error; the bytes already
				// buffered are delivered and processResponse ends the transfer in state 9.
				statusCode = 40;
				responseLength = bytesRead
						+ (inputBuffer.position - inputBuffer.mark);
				DebugLog.logError(12, "CM+HT http recv err ", new Object[] { });
				state = (responseLength == 0) ? 10 : 9;
				return;
			}

			// Zero bytes means the read would block, so the request waits on the transport with a
			// renewed timeout.
			scheduleTimeout();
			DebugLog.logDebug(12, "CM+HT recv wouldblock");
		}
		// Only reached after data arrived or a read blocked; every path that ends the body returns
		// before this.
		transport.requestReadEnd();
	}

	/**
	 * Prepares a new request and must be called while idle (state 0). It reads the status of the
	 * handler for the active network type, or of the active handler if none matches. If that
	 * status lies in 1 to 6 it returns the mapped network result, for example 3 returns 2;
	 * otherwise it returns 0. resultCode starts at 121, outside that range, so with no handlers
	 * the request proceeds. On success the connection holds one reference, which release() drops.
	 */
	public final int open(int httpMethod, String urL) {
		int resultCode = 121;

		DebugLog.assertCondition(state == 0);
		// Give the network handlers a last chance to initialize
		NetManager.getInstance();
		NetManager.getRoute(0);
		StateMachine[] handlers = NetManager.getHandlers();
		if (handlers != null) {
			for (StateMachine stateMachine : handlers) {
				if (stateMachine != null) {
					stateMachine.initialize();
				}
			}
		}

		NetManager.getInstance();
		NetManager.getRoute(0);
		handlers = NetManager.getHandlers();
		checkStatus:
		if (handlers != null) {
			NetworkStateMonitor.getInstance();
			int activeType = NetworkStateMonitor.getActiveNetworkType();
			boolean found = false;
			for (StateMachine stateMachine : handlers) {
				if (stateMachine != null && stateMachine.getStateId() == activeType) {
					resultCode = stateMachine.getCurrentStatus();
					// A ready handler ends the search at once.
					if (resultCode == 0) {
						break checkStatus;
					}
					found = true;
				}
			}

			if (!found) {
				StateMachine defaultHandler = NetManager.getActiveHandler();
				if (defaultHandler != null) {
					resultCode = defaultHandler.getCurrentStatus();
				}
			}
		}

		// Fail the request if the network is not usable, otherwise set
		// up the request resources
		if (resultCode > 0 && resultCode < 7) {
			DebugLog.logDebug(12, "CM+HT CM_NetResult " + resultCode);

			NetManager.getInstance();
			NetManager.getRoute(0);
			StateNotifier.notifyStateMachines();

			return mapNetResult(resultCode);
		}

		DebugLog.logDebug(12, "CM+HT " + httpMethod + " 272");
		state = 1;
		transport = null;
		keepReferences = 1;
		bufferAllocator = ConfigHost.getInstance();
		eventDispatcher = EventDispatcher.getInstance();
		inputBuffer = new ChunkBuffer(this);
		requestQueue = new NetSession();
		eventDispatcher.addListener(786432, this);
		requestHeaders = new Hashtable();
		responseHeaders = null;

		// The receive buffer size comes from the configuration store and must be positive.
		int allocSize = bufferAllocator.queryInt(5120, 0, 10 * 1024);
		DebugLog.assertCondition(allocSize > 0);
		inputBuffer.allocate(allocSize);

		method = httpMethod;
		httpVersion = 272;
		url = urL;
		requestId = 0;

		responseLength = bytesRead = bytesQueued = bodyLength = contentLength = bodyOffset = 0;
		timeoutSecs = 60;
		retryCount = authAttempts = pendingBytes = 0;
		if (httpVersion >= 272) {
			// Ask the server to close the connection after the response
			addRequestHeader("Connection", "Close");
		}
		addRequestHeader("User-Agent", getUserAgent());
		return 0;
	}

	/**
	 * Returns null until handleChallenge has stored the response headers.
	 */
	public final String getResponseHeader(String name) {
		if (responseHeaders != null && name != null) {
			return (String) responseHeaders.get(name.toLowerCase());
		}
		return null;
	}

	@Override
	public final void reset() {
		synchronized (CM_Service.getLock()) {
			if (transport == null || isFinishedOrIdle()) {
				return;
			}

			if (state >= 4 && state <= 6) {
				state = 7;
			}

			DebugLog.assertCondition(state == 7 || state == 8);
			if (state == 7) {
				transport.requestResponse();
				scheduleShortTimeout();
				return;
			}

			receiveResponseBody();
			if (state != 0) {
				DebugLog.assertCondition(state == 7 || state == 8
						|| state == 9
						|| state == 10
						|| state == 11);

				// Delivers when the transfer ended, including on errors, or when undelivered bytes
				// are waiting.
				if (isFinishedOrIdle() || inputBuffer.position - inputBuffer.mark > 0) {
					processResponse();
				}
				if (!isFinishedOrIdle()) {
					transport.requestReadEnd();
				}
			}
		}
	}

	@Override
	public final void onStart(int status) {
		DebugLog.assertCondition(transport == null);

		int result = mapNetResult(status);
		switch (result) {
			case 0:
				state = 2;
				transport = new HttpThread(url, method, timeoutSecs * 1000, this);
				transport.start();
				scheduleTimeout();
				break;

			case 2:
				paused = true;
				break;

			default:
				DebugLog.assertCondition(state == 1);
				DebugLog.logDebug(12, "CM+HT blocked " + status);
				statusCode = result;
				state = 11;
				processResponse();
				break;
		}
	}

	@Override
	public final void handleEvent(int type, Object source, int arg0, int arg1) {
		switch (type) {
			case 786433:
				if (source == this && !isComplete()) {
					DebugLog.assertCondition(state == 8 || state == 9);
					if ((inputBuffer.position - inputBuffer.mark) > 0) {
						processResponse();
					}
				}
				break;

			case 786434:
				if (source == this) {
					if (isComplete()) {
						DebugLog.logError(12, "CM+HT timeout " + state,
								new Object[] { });
					} else {
						DebugLog.logError(12, "CM+HT timeout",
								new Object[] { });
						if (paused) {
							statusCode = 8;
						} else if (state == 2) {
							statusCode = 31;
						} else if (state == 3) {
							statusCode = 52;
						} else if (state == 5) {
							statusCode = 42;
						} else {
							statusCode = 43;
						}
						state = 11;
						processResponse();
					}
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Must be called before queuing (state 1); continueSend enables the continue callback in
	 * onSuccess.
	 */
	public final void setListener(DataChannel dataChannel, boolean continueSend) {
		DebugLog.assertCondition(state == 1);
		listener = dataChannel;
		canContinue = continueSend;
	}

	/**
	 * Stored for onStatus, which expects the authenticator in state 1 with a nonzero scheme.
	 */
	public final void setAuth(DigestAuthenticator auth, String name, String password) {
		authHandler = auth;
		authUsername = name;
		authPassword = password;
	}

	@Override
	public final void handleChallenge(ChallengeEntry response) {
		synchronized (CM_Service.getLock()) {
			if (transport == null || isComplete()) {
				return;
			}

			EventDispatcher.cancelEvent(786434, (Object) this);

			this.response = response;
			statusCode = response.kind;
			responseHeaders = response.params;
			if (responseHeaders == null || responseHeaders.isEmpty()) {
				statusCode = 44;
				state = 11;
				processResponse();
				return;
			}

			contentType = getResponseHeader("Content-Type");
			if (contentType != null) {
				DebugLog.logDebug(12, "CM+HT resp c-typ " + contentType);
			} else {
				DebugLog.logDebug(12, "CM+HT no resp c-typ");
			}

			String value = getResponseHeader("Content-Length");
			if (value != null) {
				// A value that does not parse falls back to 0, the default passed to parseIntOr.
				responseLength = Strings.parseIntOr(value, 0);
				DebugLog.logDebug(12, "CM+HT resp c-len " + responseLength);
			} else {
				responseLength = Integer.MAX_VALUE;
				DebugLog.logWarning(12, "CM+HT no resp c-len");
			}

			// A GET response with a zero Content-Length is buffered and passed on whole
			// once the peer closes.
			if (responseLength == 0 && method == 0) {
				bufferedResponse = new ByteArrayOutputStream();
				responseLength = Integer.MAX_VALUE;
			}

			boolean finishNow = (responseLength == 0 && bufferedResponse == null)
					|| statusCode == 301
					|| statusCode == 401;

			if (finishNow) {
				state = 10;
				processResponse();
			} else {
				state = 8;
				inputBuffer.mark = inputBuffer.position = 0;
				receiveResponseBody();
				if (isFinishedOrIdle() || inputBuffer.position - inputBuffer.mark > 0) {
					processResponse();
				}
			}
		}
	}

	/**
	 * Add a request header.
	 */
	public final void addRequestHeader(String key, String value) {
		DebugLog.assertCondition(state == 1
				|| state == 2);
		DebugLog.assertCondition(key != null);
		// A repeated key replaces the earlier value, and because the store is a Hashtable a null
		// value throws NullPointerException.
		requestHeaders.put(key, value);
	}

	/**
	 * Prepares a two-part multipart/form-data body: a plain-text field carrying type, then the
	 * headers of a binary part for fileName, whose data of the given length follows. Only the
	 * preamble is stored as bytes. multipartLength adds the trailer and the data length and is
	 * declared as the Content-Length, with the fixed boundary named in Content-Type.
	 */
	public final void setMultipartBody(String fileName, String type, int length) {
		final String CRLF = "\r\n";
		final String boundary = "V2ymHFg03ehbqgZCaKO6jy";
		final String[] TYPES = { "type", "greeting", "filename" };
		final String[] MIMETYPES = { "text/plain", "audio/amr" };
		final String[] ENCODINGS = { "8bit", "binary" };
		final String[] CHARSETS = { "US-ASCII", "ISO-8859-1" };

		StringBuffer request = buildMultipartPart(boundary, null, TYPES[0], MIMETYPES[0],
				CHARSETS[0], ENCODINGS[0]); // type
		request.append(type).append(CRLF);
		request.append(buildMultipartPart(boundary, fileName,
				TYPES[1], MIMETYPES[1], CHARSETS[1], ENCODINGS[1])); // audio

		multipartTrailer = CRLF
				+ "--" + boundary + "--" + CRLF;

		multipartLength = request.length() + multipartTrailer.length() + length;

		multipartBody = request.toString().getBytes();
		setContentLength(multipartLength, "multipart/form-data; boundary="
				+ boundary);
	}

	/**
	 * Set the next segment and its length of the body of the request.
	 */
	public final void setRequestBody(byte[] body, int len) {
		// Allowed before queuing or in state 6 between segments, and only after the previous
		// segment was fully sent and cleared. bytesQueued grows by each length so that
		// sendRequestBody can tell when the last segment has gone.
		DebugLog.assertCondition(state == 1
				|| state == 6);
		DebugLog.assertCondition(body != null);
		DebugLog.assertCondition(len > 0);
		DebugLog.assertCondition(requestBody == null);
		DebugLog.assertCondition(bodyLength == 0);
		requestBody = body;
		bodyLength = len;
		bytesQueued += bodyLength;
		DebugLog.logDebug(12, "CM+HT req c-seg " + bodyLength);
	}

	@Override
	public final void onSuccess() {
		synchronized (CM_Service.getLock()) {
			if (transport == null || isFinishedOrIdle()) {
				return;
			}

			if (state == 7) {
				transport.requestResponse();
				scheduleShortTimeout();

			} else if (state == 6) {
				DebugLog.assertCondition(canContinue);
				DebugLog.logDebug(12, "CM+HT continue cb");
				keepReferences++;
				if (canContinue) {
					listener.reset();
					CM_Service.wakeUp();
				}
				release();

			} else {
				sendRequestBody();
				if (state == 11) {
					processResponse();
				}
			}
		}
	}

	@Override
	public final void onStop(int status) {
		DebugLog.assertCondition(transport != null);

		int result = mapNetResult(status);
		switch (result) {
			case 0:
				if (paused) {
					paused = false;
					scheduleTimeout();
					transport.unpause();
				}
				return;

			case 2:
				if (!paused) {
					paused = true;
					scheduleTimeout();
					transport.pause();
				}
				return;

			// Only an error while the session exists and the network is not ready
			case 8:
				if (requestQueue != null && !NetSession.isNetReady()) {
					break;
				}
				return;

			default:
				break;
		}
		statusCode = result;
		state = 11;
		processResponse();
	}

	public final void setContentLength(int len, String type) {
		// The length is formatted as an unsigned 32-bit value, so -1 would appear as 4294967295.
		// contentLength is also the total that sendRequestBody compares bytesQueued against.
		addRequestHeader("Content-Length", IdFormatter.format(len
				& 0xffffffffL, false));
		if (type != null) {
			addRequestHeader("Content-Type", type);
		}
		contentLength = len;
		DebugLog.logDebug(12, "CM+HT req c "
				+ contentLength + " " + type);
	}

	/**
	 * Callback from the {@link HttpThread} that the connection failed.
	 */
	@Override
	public final void onFailure() {
		// With no transport, the synchronized callbacks return at once on any later call.
		transport = null;
	}

	/**
	 * Callback from the {@link HttpThread} about a change of the network.
	 */
	@Override
	public final void onError(int result) {
		// A network change while sending the body with a code below 44 stops sending and waits for
		// the response, keeping the code. Any other change fails the request.
		synchronized (CM_Service.getLock()) {
			if (transport == null || isComplete()) {
				return;
			}

			DebugLog.assertCondition(state > 1);
			DebugLog.logDebug(12, "CM+HT netchg cb " + result);

			statusCode = result;
			if (state == 5 && statusCode < 44) {
				state = 7;
				transport.requestResponse();
				scheduleShortTimeout();

			} else {
				state = 11;
				processResponse();
			}
		}
	}

	/**
	 * Callback from the {@link HttpThread} that it has opened the connection
	 * to the server; the request headers are sent from here.
	 */
	@Override
	public final void onStatus(int status) {
		synchronized (CM_Service.getLock()) {
			if (transport == null || isComplete()) {
				return;
			}

			DebugLog.assertCondition(state == 2);
			if (status != 0) {
				DebugLog.logError(12, "CM+HT open cb err " + status, new Object[] { });
				statusCode = status;
				state = 11;
				processResponse();
				return;
			}

			DebugLog.logDebug(12, "CM+HT URL " + url);
			boolean ok = false;
			String s = url;

			// The Host header is the text between the scheme and the next slash, so a URL with no
			// slash after the host fails with status 10.
			if (s.length() == 0) {
				ok = false;
			} else if (s.startsWith("http://") && s.indexOf('/', 7) > 0) {
				addRequestHeader("Host", s.substring(7, s.indexOf('/', 7)));
				ok = true;
			} else if (s.startsWith("https://") && s.indexOf('/', 8) > 0) {
				addRequestHeader("Host", s.substring(8, s.indexOf('/', 8)));
				ok = true;
			}

			if (!ok) {
				DebugLog.logDebug(12, "CM+HT bad url:" + url);
				statusCode = 10;
				state = 11;
				processResponse();
				return;
			}

			// When an authenticator is set, its Authorization value is added before the headers
			// are sent.
			if (authHandler != null) {
				DigestAuthenticator auth = authHandler;
				String username = authUsername;
				String password = authPassword;
				String authorization = null;

				if (auth != null) {
					DebugLog.assertCondition(username != null && username.length() > 0);
					DebugLog.assertCondition(password != null && password.length() > 0);
					DebugLog.assertCondition(state == 2);
					DebugLog.assertCondition(auth.state == 1);
					DebugLog.assertCondition(auth.scheme != 0);

					// Scheme 2 signs the request method and URL
					if (auth.scheme == 2) {
						String reqStr;
						switch (method) {
							case 0:
								reqStr = "GET";
								break;
							case 1:
								reqStr = "POST";
								break;
							case 2:
								reqStr = "HEAD";
								break;
							case 3:
								reqStr = "PUT";
								break;
							case 4:
								reqStr = "DELETE";
								break;
							default:
								DebugLog.assertCondition(false);
								reqStr = "";
						}
						authorization = auth.buildAuthorization(username, password, reqStr, url);
					} else {
						authorization = auth.buildAuthorization(username, password, null, null);
					}

					addRequestHeader("Authorization", authorization);
				}
			}

			// State 4 means the headers are being sent, and onRetry reports the outcome. POST and
			// PUT pass the declared content length to the transport.
			state = 4;
			switch (method) {
				case 0:
					transport.startGet(requestHeaders);
					break;

				case 1:
				case 3:
					transport.startPost(requestHeaders, contentLength);
					break;

				case 4:
					transport.startPut(requestHeaders);
					break;

				default:
					DebugLog.logError(46, "Unimplemented Http method: " + method,
							new Object[] { });
			}
			scheduleShortTimeout();
		}
	}

	/**
	 * Queue the request with the network session. The caller will receive the
	 * result through its callback after this method has been called.
	 */
	public final void queueRequest() {
		DebugLog.assertCondition(state == 1);
		DebugLog.assertCondition(bytesQueued <= contentLength);
		// The session answers through onStart and later onStop.
		requestQueue.register(this, requestId);
	}

	/**
	 * Callback from the {@link HttpThread} once the request headers have been
	 * handled.
	 */
	@Override
	public final void onRetry(int status) {
		synchronized (CM_Service.getLock()) {
			if (transport == null || isComplete()) {
				return;
			}

			DebugLog.assertCondition(state == 7
					|| state == 4);
			if (status == 200) {
				state = 7;
				transport.requestResponse();
				scheduleShortTimeout();

			} else {
				if (status == 0) {
					state = 5;
					sendRequestBody();

				} else {
					DebugLog.logError(12, "CM+HT conn cb err " + status, new Object[] { });
					statusCode = status;
					if (statusCode == 301
							|| statusCode == 401) {
						state = 7;
						transport.requestResponse();
						scheduleShortTimeout();
						return;
					}
					state = 11;
				}

				// sendRequestBody may have failed into state 11, which must be reported here.
				if (state >= 10) {
					processResponse();
				}
			}
		}
	}

	/**
	 * Sends the next body segment after setRequestBody in state 6; once sending is done (state 7
	 * or later) it does nothing.
	 */
	public final void resumeReceive() {
		boolean sendDone = state >= 7;
		if (sendDone) {
			return;
		}

		DebugLog.assertCondition(state == 6);
		DebugLog.assertCondition(bytesQueued <= contentLength);
		state = 5;
		DebugLog.assertCondition(bodyOffset == 0);
		sendRequestBody();
		if (state == 11) {
			processResponse();
		}
	}

	/**
	 * Set the timeout in seconds for opening the connection and for waiting on
	 * transfers.
	 */
	public final void setTimeout(int seconds) {
		DebugLog.assertCondition(state == 1);
		if (seconds > 0) {
			timeoutSecs = seconds;
		}
	}

	/**
	 * Get the authentication challenge from the HTTP response.
	 */
	public final DigestAuthenticator getAuthChallenge() {
		// Valid only once the response headers have arrived, for status 401 or 200. Returns an
		// authenticator parsed from WWW-Authenticate, or null when the header is absent or does
		// not parse.
		DebugLog.assertCondition(state >= 8);
		DebugLog.assertCondition(statusCode == 401
				|| statusCode == 200);

		DigestAuthenticator auth = null;
		String value = getResponseHeader("WWW-Authenticate");
		if (value == null) {
			if (statusCode == 401) {
				DebugLog.logError(12, "CM+HT no chal in "
						+ statusCode, new Object[] { });
			} else {
				DebugLog.logDebug(12, "CM+HT no chal in " + statusCode);
			}
		} else {
			auth = new DigestAuthenticator();
			if (!auth.parseChallenge(value, statusCode)) {
				auth = null;
			}
		}

		return auth;
	}

	/**
	 * Drop one reference and free the resources once none is left.
	 */
	public final void release() {
		synchronized (CM_Service.getLock()) {
			if (state == 0) {
				return;
			}

			DebugLog.assertCondition(keepReferences > 0);
			if (--keepReferences > 0) {
				return;
			}

			// The last reference cancels the transport, drops this object's timers, events and
			// listener registration, and releases the session. State 0 then makes later release
			// and processResponse calls return at once.
			if (transport != null) {
				try {
					transport.cancel();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (eventDispatcher != null) {
				EventDispatcher.cancelEventsFor(this);
				EventDispatcher.cancelTimersFor(this);
				EventDispatcher.removeListener(786432, this);
			}

			if (requestQueue != null) {
				requestQueue.release();
				requestQueue = null;
			}

			inputBuffer = null;
			if (bufferedResponse != null) {
				bufferedResponse = null;
			}
		}
		state = 0;
	}
}
