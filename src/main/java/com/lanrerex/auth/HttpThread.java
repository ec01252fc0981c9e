/*
 * Runs one HTTP exchange on its own thread through an HttpConnection, so the blocking connect,
 * send, write and read calls stay off the caller. Caller methods only store requests, buffers and
 * flags in shared fields and notify this object's monitor. run clears signaled at the top of each
 * pass, does whatever work is pending, reports results to the AuthCallback, and waits when nothing
 * is left. postData and getData hand over a buffer and return 0, and a later call with the same
 * buffer collects the byte count the worker moved. When the loop ends, streams and connection are
 * closed and onFailure is reported.
 */
package com.lanrerex.auth;

import com.lanrerex.integration.app.CM_Service;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.network.HttpConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class HttpThread extends Thread
{
	/**
	 * Set by every request method and cleared by run at the start of each pass; the worker waits
	 * only if it is still false after a pass.
	 */
	private boolean signaled = false;
	/**
	 * While true, every work step and success callback is skipped and the worker waits; only
	 * unpause wakes it.
	 */
	private boolean suspended = false;
	private HttpConnection conn = null;
	/**
	 * Set after a send attempt so the same pass reports onRetry with the resulting responseCode.
	 */
	private boolean postData = false;
	/**
	 * Marks an error; it suppresses the success callbacks and is cleared when onError is reported.
	 */
	private boolean failed = false;
	private OutputStream os = null;
	private Hashtable headers = null;
	private int headerCount = 0;
	private boolean pendingPost = false;
	/**
	 * Bytes written by the last flush, handed back and cleared by the next postData call.
	 */
	private int postedCount = 0;
	/**
	 * sLength above zero means a write is queued; the worker clears it after writing, and sOffset
	 * then points past the written bytes.
	 */
	private byte[] sBuff = null;
	private int sOffset = 0;
	private int sLength = 0;
	private boolean sendSignal = false;
	private InputStream is = null;
	/**
	 * Filled by startGet or startPut; both requests go through the pendingGet path.
	 */
	private Hashtable querys = null;
	private boolean pendingGet = false;
	private boolean getData = false;
	private ChallengeEntry ch = null;
	/**
	 * Result of the last read; -1 makes getData return -2.
	 */
	private int readValue;
	private int rcvdCount = 0;
	/**
	 * rLength above zero means a read is still wanted; while it is, the worker keeps looping
	 * without waiting.
	 */
	private byte[] rBuff = null;
	private int rOffset = 0;
	private int rLength = 0;
	private boolean rcvSignal = false;
	
	private String url = null;
	private int openMode;
	private int connectTimeoutMs;
	private int readTimeoutMs;
	private int responseCode;
	private AuthCallback listener;
	private boolean cancelled = false;
	
	public HttpThread(String URL, int mode, int readTimeoutMs, AuthCallback cBack)
	{
		super("CM_HttpThread");
		url = URL;
		openMode = mode;
		// Holds 60*1000 = 60000 and is passed to openConnection2 as the connect timeout.
		connectTimeoutMs = 60*1000;
		this.readTimeoutMs = readTimeoutMs;
		listener = cBack;
		cancelled = false;
		conn = new HttpConnection();
		// The wake lock is held for the thread's whole life and released as the last step of run.
		conn.acquireWakeLock();
	}

	/**
	 * Runs on the worker after requestResponse and turns the status, message and headers into a
	 * ChallengeEntry delivered later through handleChallenge.
	 */
	private void receiveData()
	{
		if(conn == null)
		{
			DebugLog.logDebug(46, "HttpThead, conn released");
			return;
		}
		try
		{
			// A code already 44 or above is kept, so a status found by the GET path or an earlier
			// failure is not read again; lower values, such as the 0 left after a POST, are
			// replaced by the connection's status.
			if (responseCode < 44)
			{
				responseCode = conn.getResponseCode();
				if (responseCode < 0)
					responseCode = 44;
			}			
			DebugLog.logDebug(46, "Http response, responseCode " + responseCode);
			ch = new ChallengeEntry(responseCode, conn.getResponseMessage());
			Map headerMap = conn.getHeaderFields();
			if (headerMap != null)
			{
				// keys[i] is paired with values[i], relying on a map's keySet and values views
				// iterating in the same order.
				Object[] keys = headerMap.keySet().toArray();
				Object[] values = headerMap.values().toArray();
				for (int i = 0; i < keys.length; i++)
				{
					String tag = (String)keys[i];
					List list = (List)values[i];
					// Header names are stored lowercased with only their first value; blank names
					// are skipped.
					if(!Strings.isBlank(tag))
						ch.params.put(tag.toLowerCase(), list.get(0));
					else
						DebugLog.logDebug(46, "Http response Headers invalid key ");
				}
				DebugLog.logDebug(46, "Http response Headers " + keys.length);
			}
			else
			{
				// A missing header map counts as a failed exchange and also drops any queued write
				// and read.
				responseCode = 44;
				sLength = rLength = 0;
				failed = true;				
			}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			responseCode = 44;
			sLength = rLength = 0;
			failed = true;				
		}
	}

	/**
	 * Queues data to be written to the server by the worker thread.
	 * @return the number of bytes sent since the previous call, 0 while the data is pending, -1 on failure
	 */
	public final int postData(byte[] data, int offset, int length)
	{
		int result = -1;

		if(conn == null)
		{
			DebugLog.logDebug(46, "HttpThead, conn released");
			return result;
		}
		
		// The output stream is opened on the first call; if that fails the call returns -1 and the
		// next call tries again.
		if(os == null) {try {os = conn.openOutputStream();} catch(IOException ex) {DebugLog.logError(46, "Ex in PostData " + ex.getMessage() + " " + ex.toString()); return result;} }

		// Locking os makes this handoff atomic with the worker's write block, which holds the same
		// lock.
		synchronized (os) {
		
			// Example: postData(buf, 0, 100) stores the buffer and returns 0; the worker writes
			// 100 bytes, leaving sOffset 100 and postedCount 100, so the next postData(buf, 0,
			// 100) returns 100 and resets the count.
			if (postedCount > 0)
			{
				//callback for sent data
				DebugLog.assertCondition(sBuff == data);
				DebugLog.assertCondition(sOffset == postedCount + offset);
				result = postedCount;
				postedCount = 0;
			}
			else
			{
				// When a write is already queued, the new arguments are ignored and 0 is returned.
				if(sLength == 0)
				{
					sBuff = data;
					sOffset = offset;
					sLength = length;
					signaled = true;
					result = 0;
					try
					{
						// notifyAll is called on this thread while holding its monitor, so a
						// waiting worker wakes and picks the data up.
						synchronized (this)
						{
							this.notifyAll();
						}
					}
					catch(Exception e){}
					
				}
				else
					result = 0;
			}
			
		}
		return result;
	}

	/**
	 * The loop ends after the pass under way, and callbacks are suppressed from then on, though
	 * onFailure still runs during cleanup.
	 */
	public final void cancel()
	{
		
		synchronized (this)
		{	
			this.cancelled = true;
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}
	}

	public final void startGet(Hashtable params)
	{
		DebugLog.assertCondition(openMode == 0);

		synchronized (this)
		{
			querys = params;
			pendingGet = true;
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * The worker sends these headers with the declared length; the body then follows through
	 * postData.
	 */
	public final void startPost(Hashtable params, int contentLength)
	{
		DebugLog.assertCondition(openMode == 1 || openMode == 3);

		synchronized (this)
		{
			headers = params;
			headerCount = contentLength;
			pendingPost = true;
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Requests data from the server to be read by the worker thread.
	 * @return the number of bytes read since the previous call, 0 while the read is pending, -2 at end of stream, -1 on failure
	 */
	public final int getData(byte[] data, int offset, int length)
	{
		int result = -1;
		if(conn == null)
		{
			DebugLog.logDebug(46, "HttpThead, conn released");
			return result;
		}
		
		// As in postData, the input stream is opened lazily and a failure returns -1.
		if(is == null) {try {is = conn.openInputStream();} catch(IOException ex) {DebugLog.logError(46, "Ex in GetData " + ex.getMessage() + " " + ex.toString()); return result; } }

		synchronized (is)
		{
			// Example: getData(buf, 0, 512) returns 0; a worker read of 200 bytes leaves rOffset
			// 200, rLength 312 and rcvdCount 200, so the next call returns 200 while the worker
			// keeps reading the other 312 into the same buffer.
			if (rcvdCount > 0)
			{
				//callback for received data
				DebugLog.assertCondition(rBuff == data);
				DebugLog.assertCondition(rOffset == rcvdCount + offset);

				result = rcvdCount;
				rcvdCount = 0;
			}
			else if (readValue == -1)
			{
				rcvdCount = 0;
				result = -2;
			}
			else
			{
				if(rLength == 0)
				{
					rBuff = data;
					rOffset = offset;
					rLength = length;
					signaled = true;
					result = 0;
					try 
					{
						// As in postData, the notify happens while holding the monitor of this.
						synchronized (this)
						{
							this.notifyAll();
						}
					}
					catch(Exception e){}
				}
				else
					result = 0;
			}
		}
		return result;
	}

	/**
	 * Sets the flag without notifying; the worker sees it on its next pass and then waits.
	 */
	public final void pause() 
	{
		suspended = true;
		DebugLog.logDebug(46, "Suspended");
	}

	/**
	 * Shares the GET path, so the status is read right after the send.
	 */
	public final void startPut(Hashtable params)
	{
		DebugLog.assertCondition(openMode == 4);
		synchronized (this)
		{
			querys = params;
			pendingGet = true;
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}		
	}

	public final void unpause() 
	{
		suspended = false;
		DebugLog.logDebug(46, "Resumed");
		synchronized (this)
		{
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}
	}

	/**
	 * The worker collects status and headers through receiveData on its next pass.
	 */
	public final void requestResponse()
	{
		getData = true;
		synchronized (this)
		{
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * Makes the worker report onSuccess once no write is queued.
	 */
	public final void requestFlush()
	{
		synchronized (this)
		{
			sendSignal = true;
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}
	}

	/**
	 * Makes the worker report reset once no read is queued.
	 */
	public final void requestReadEnd()
	{
		synchronized (this)
		{
			rcvSignal = true;
			signaled = true;
			try 
			{
				this.notifyAll();
			}
			catch(Exception e){}
		}
	}

	@Override
	public final void run()
	{
		try
		{
			//Connect to server here
			try
			{
				responseCode = 0;

				DebugLog.logDebug(46, "Connect to server[" + url + "] openMode[" + openMode + "] from thread...");
				conn.openConnection2(url, openMode, connectTimeoutMs, readTimeoutMs);
				DebugLog.logDebug(46, "Connection to server made");
			}
			catch(com.lanrerex.integration.WrappedIntegrationException ex)
			{
				String s = ex.getMessage();
				DebugLog.logError(46, "Connection timed out[" + url + "] Mode[" + openMode + "]:" + ex.getMessage(), ex);
				// Code 31 when the cause is an InterruptedIOException, 30 otherwise; the loop
				// still runs after a failed connect.
				responseCode = (ex.getCause() instanceof InterruptedIOException) ? 31 : 30;
			}
			catch(Exception ex)
			{
				DebugLog.logError(46, "Unable to connect to server[" + url + "] Mode[" + openMode + "]:" + ex.getMessage(), ex);
				String s = ex.getMessage();
				responseCode = 30;
			}


			if(listener != null) listener.onStatus(responseCode);
			// While CM_Service.blockingWait is true every step below, the wait included, is
			// skipped, so the loop only repeats awaitHandler.
			while(!cancelled) 
			{
				CM_Service.awaitHandler();
				// Cleared before the work, so a request arriving during this pass keeps the loop
				// from waiting.
				signaled = false;

				if(pendingPost && suspended == false && CM_Service.blockingWait == false)
				{
					pendingPost = false;

					Hashtable params = headers;
					int length = headerCount;

					if(conn == null)
					{
						DebugLog.logDebug(46, "HttpThead, conn released");
					}
					else
					{
						DebugLog.assertCondition(openMode == 1 || openMode == 3);
						try
						{
							conn.sendRequest(params, length);
							responseCode = 0;
						}
						catch(IOException ex)
						{
							if(ex.toString() != null)
								DebugLog.logDebug(23,ex.toString());
							try
							{
								// A numeric exception message becomes the code; any other text
								// gives 30.
								responseCode = Integer.parseInt(ex.getMessage());
							}
							catch(NumberFormatException e)
							{
								responseCode = 30;
							}
							catch(Exception e)
							{
								responseCode = 30;
							}
						}
						// Set even after a failed send, so the error code reaches onRetry rather
						// than onError.
						postData = true;
					} // end else conn == null
				}
				if(pendingGet && suspended == false && CM_Service.blockingWait == false)
				{
					pendingGet = false;

					Hashtable params = querys;

					if(conn == null)
					{ 
						DebugLog.logDebug(46, "HttpThead, conn released");
					}
					else
					{
					DebugLog.assertCondition(openMode == 0 || openMode == 4);
					try
					{
						conn.sendRequest(params, 0);
						responseCode = conn.getResponseCode();
						if (responseCode < 0)
							responseCode = 44;
					}
					catch(IOException ex)
					{
						if(ex.toString() != null)
							DebugLog.logDebug(23,ex.toString());
						try
						{
							responseCode = Integer.parseInt(ex.toString());
						}
						catch(NumberFormatException e)
						{
							responseCode = 30;
						}
						catch(Exception e)
						{
							responseCode = 30;
						}
					}
					DebugLog.logDebug(46, "HttpThead, actually connect, responseCode = " + responseCode);
					postData = true;
					}
				}

				if(getData && suspended == false && CM_Service.blockingWait == false)
				{
					getData = false;

					receiveData();
				}

				// Writes the whole queued slice in one call; sOffset advancing past it is what
				// postData's assertion checks.
				if(os != null  && sLength > 0 && suspended == false && CM_Service.blockingWait == false)
				{
					//flush
					synchronized (os) {
						DebugLog.assertCondition(sBuff != null);
						DebugLog.assertCondition(sLength > 0);
						try
						{
							os.write(sBuff, sOffset, sLength);
							os.flush();
							sOffset += sLength;
							postedCount = sLength;
							sLength = 0;
							sendSignal = true;
						}
						catch(ClassCastException ex)
						{
							//Not able to cast the connection to a HttpURLConnection
							DebugLog.logError(46, "URL[" + url + "] is not a HTTP URL", ex);
							// Each send failure drops both queued transfers and sets failed, so
							// only onError is reported, with a code chosen by exception type.
							responseCode = 10;
							sLength = rLength = 0;
							failed = true;
						}
						catch(SocketTimeoutException ex)
						{
							DebugLog.logError(46, "Ex in send " + ex.getMessage() + " " + ex.toString());
							responseCode = 42;
							sLength = rLength = 0;
							failed = true;
						}
						catch(SocketException ex)
						{
							DebugLog.logError(46, "Ex in send " + ex.getMessage() + " " + ex.toString());
							responseCode = 21;
							sLength = rLength = 0;
							failed = true;
						}
						catch(Exception ex)
						{							
							ex.printStackTrace();
							DebugLog.logError(46, "Ex in send " + ex.getMessage() + " " + ex.toString());
							responseCode = 40;
							sLength = rLength = 0;
							failed = true;
						}
					}
				}

				if(is != null && rLength > 0 && suspended == false && CM_Service.blockingWait == false)
				{
					synchronized (is) {
						DebugLog.assertCondition(rBuff != null);
						DebugLog.assertCondition(rLength > 0);
						try
						{
							// A read may return fewer bytes than asked; offset, remaining length
							// and received count advance so the rest arrives on later passes.
							readValue = is.read(rBuff,rOffset, rLength);
							if (readValue > 0)
							{
								rOffset += readValue;
								rLength -= readValue;
								rcvdCount += readValue;
								if (rLength == 0)
									rcvSignal = true;
							}
							else if (readValue < 0)
							{
								// -1 ends the read and still triggers reset; a return of 0 changes
								// nothing and is retried on the next pass.
								rLength = 0;
								rcvSignal = true;
							}
						}
						catch(ClassCastException ex)
						{
							//Not able to cast the connection to a HttpURLConnection
							DebugLog.logError(46, "URL[" + url + "] is not a HTTP URL", ex);
							responseCode = 10;
							sLength = rLength = 0;
							failed = true;
						}
						catch(FileNotFoundException ex)
						{
							// 10 is set only when no status is known yet or the status is 200; an
							// HTTP error status already stored is kept for onError.
							if (responseCode == 0 || responseCode == HttpURLConnection.HTTP_OK)
							{
								DebugLog.logError(46, "URL[" + url + "] is not a HTTP URL", ex);
								responseCode = 10;
							}
							sLength = rLength = 0;
							failed = true;
						}
						catch(SocketTimeoutException ex)
						{
							DebugLog.logError(46, "Ex in get " + ex.getMessage() + " " + ex.toString());
							responseCode = 43;
							sLength = rLength = 0;
							failed = true;
						}
						catch(SocketException ex)
						{
							DebugLog.logError(46, "Ex in get " + ex.getMessage() + " " + ex.toString());
							responseCode = 21;
							sLength = rLength = 0;
							failed = true;
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							DebugLog.logError(46, "Ex in get " + ex.getMessage() + " " + ex.toString());
							responseCode = 41;
							sLength = rLength = 0;
							failed = true;
						}
					}
				}

				// Callbacks run in a fixed order: onRetry, handleChallenge, onSuccess, reset,
				// onError; failed suppresses the first four.
				if(postData && suspended == false && failed == false && CM_Service.blockingWait == false)
				{
					postData = false;
					if (cancelled == false)
						listener.onRetry(responseCode);
				}

				if(ch != null && suspended == false && failed == false && CM_Service.blockingWait == false)
				{
					if (cancelled == false)
						listener.handleChallenge(ch);
					ch = null;
				}

				if(sendSignal && sLength == 0 && suspended == false && failed == false && CM_Service.blockingWait == false)
				{
					sendSignal = false;
					if (cancelled == false)
						listener.onSuccess();
				}
				if(rcvSignal && rLength == 0 && suspended == false && failed == false && CM_Service.blockingWait == false)
				{
					rcvSignal = false;
					if (cancelled == false)
						listener.reset();
				}
				// Reported even while suspended, unlike the other callbacks.
				if(failed && CM_Service.blockingWait == false)
				{
					failed = false;
					if (cancelled == false)
						listener.onError(responseCode);
				}

				// The loop sleeps only when paused, or when no request arrived during the pass and
				// no read is pending.
				if(CM_Service.blockingWait == false && (suspended == true || (signaled == false && rLength <= 0)) )
				{
					synchronized (this)
					{
						// Re-tested under the lock, since a caller may have set signaled or
						// cancelled after the first check and its notifyAll would otherwise be
						// missed.
						if (cancelled == false && (suspended == true || (signaled == false && rLength <= 0)))
						{
							try 
							{
								this.wait();
							} 
							catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			DebugLog.logError(46, "Exception in HttpThread ");
		}

		// Cleanup runs after any loop exit, including an exception caught above.
		if(os != null)
		{
			try	{os.close();} catch(Exception ex) {DebugLog.logError(46, "Unable to close OutputStream to server[" + url + "] Mode[" + openMode + "]:" + ex.getMessage(), ex);} ;
			os = null;
		}
		if(is != null)
		{
			try	{is.close();} catch(Exception ex) {DebugLog.logError(46,"Unable to close InputStream from server[" + url + "] Mode[" + openMode + "]:" + ex.getMessage(), ex);} ;
			is = null;
		}
		if(conn != null)
		{
			try	{conn.disconnect();} catch(Exception ex) {DebugLog.logError(46, "Unable to close connection to server[" + url + "] Mode[" + openMode + "]:" + ex.getMessage(), ex);} ;
		}

		if(listener != null)
		{
			// onFailure is reported on every exit, also after cancel, and the listener reference
			// is dropped.
			listener.onFailure();
			listener = null;
		}

		if(conn != null)
		{
					conn.releaseWakeLock();
					conn = null;
		}

	}
}
