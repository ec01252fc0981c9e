package com.lanrerex.util;

import com.lanrerex.auth.AuthCallback;
import com.lanrerex.auth.ChallengeEntry;
import com.lanrerex.auth.HttpThread;

import java.io.IOException;
import java.util.Hashtable;

/**
 * The socket side of an {@link HttpConnection}: the request runs on an {@link HttpThread} worker,
 * whose calls this passes on to the connection under the {@link Listener} names. Send and receive
 * return the bytes moved since the last call, 0 while the worker is still busy.
 */
final class HttpTransport implements AuthCallback {
	private final HttpThread worker;
	private final Listener listener;

	HttpTransport(String url, int method, int timeoutMs, Listener listener) {
		this.listener = listener;
		this.worker = new HttpThread(url, method, timeoutMs, this);
	}

	final void start() {
		worker.start();
	}

	final void pause() {
		worker.pause();
	}

	final void resume() {
		worker.unpause();
	}

	final void sendGet(Hashtable headers) {
		worker.startGet(headers);
	}

	final void sendWithBody(Hashtable headers, int contentLength) {
		worker.startPost(headers, contentLength);
	}

	final void sendDelete(Hashtable headers) {
		worker.startPut(headers);
	}

	final int send(byte[] data, int offset, int length) {
		return worker.postData(data, offset, length);
	}

	final void flush() {
		worker.requestFlush();
	}

	/** Ends the upload and asks for the response status and headers. */
	final void close() {
		worker.requestResponse();
	}

	/** -2 once the server has closed the response. */
	final int recv(byte[] data, int offset, int length) {
		return worker.getData(data, offset, length);
	}

	final void awaitIo() {
		worker.requestReadEnd();
	}

	final void finish() throws IOException {
		worker.cancel();
	}

	@Override
	public final void onStatus(int status) {
		listener.onRetry(status);
	}

	@Override
	public final void onRetry(int status) {
		listener.onResult(status);
	}

	@Override
	public final void handleChallenge(ChallengeEntry entry) {
		Challenge challenge = new Challenge(entry.kind, entry.value);
		challenge.attributes = entry.params;
		listener.onChallenge(challenge);
	}

	@Override
	public final void onSuccess() {
		listener.onDisconnect();
	}

	@Override
	public final void reset() {
		listener.onConnect();
	}

	@Override
	public final void onError(int errorCode) {
		listener.onTimeout(errorCode);
	}

	@Override
	public final void onFailure() {
		listener.onReset();
	}
}
