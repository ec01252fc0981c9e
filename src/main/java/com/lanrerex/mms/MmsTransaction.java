/*
 * Runs one MMS HTTP exchange at a time for MmsManager. start records the URL, slot and trace
 * context, marks the transaction active and queues event 917505. handleEvent then creates an
 * HttpConnection, whose isReady callback builds the URL, headers, authentication and body, and
 * whose transfer callback receives the status and body segments. Outcomes go back to the store
 * through onSendResult, onData, onNoContent and onResponseComplete. reset clears the per-request
 * state and must run before the next start, which asserts that the transaction is inactive and has
 * no target URL.
 */
package com.lanrerex.mms;

import com.lanrerex.blocking.CommandCode;
import com.lanrerex.blocking.CommandTable;
import com.lanrerex.build.Config;
import com.lanrerex.core.Clock;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.dispatch.ConfigRequest;
import com.lanrerex.dispatch.ConfigService;
import com.lanrerex.dispatch.Dispatcher;
import com.lanrerex.integration.StreamHandler;
import com.lanrerex.integration.g.Base64Encoder;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.util.ActionHandler;
import com.lanrerex.util.DigestAuth;
import com.lanrerex.util.HttpConnection;
import com.lanrerex.util.StringUtil;

public final class MmsTransaction extends ActionHandler implements EventHandler, ConfigService, StreamHandler
{
	/**
	 * Base URL used when neither a slot-specific nor a configured URL is stored; init chooses it
	 * from Config.primaryLocator.
	 */
	private static String  locatorUrl          = null;

	ConfigStore         connection;
	EventManager        eventSource;
	MmsManager          store;
	Clock               clock;
	HttpConnection      httpClient;
	String              targetUrl;
	byte[]              pduBytes;
	/**
	 * With 0, isReady appends targetUrl to the base URL and traces the request as 'g'; with 1, it
	 * sends pduBytes as an MMS body. start always sets 0.
	 */
	int                 sendMode;
	int            		slot;
	boolean             active;
	/**
	 * isReady passes this to setBodySegment as the body offset and compares it with totalLength to
	 * decide whether more body remains.
	 */
	int                 retries;
	int                 totalLength;
	int                 receivedBytes;
	boolean             timedOut;
	CommandCode         traceContext;

	/**
	 * One digest-auth state per slot, indexed by slot. An entry is null when the slot has no
	 * stored URL, loading it failed, or the server sent no challenge.
	 */
	DigestAuth[] connections = new DigestAuth[4];

	private void reset()
	{
		if ( this.httpClient != null )
		{
			this.httpClient.release();
			this.httpClient = null;
		}

		targetUrl = null;
		pduBytes = null;
		retries = 0;
		totalLength = 0;
		receivedBytes = 0;

		// Drops a queued start event, so a request reset before its connection opened is not begun
		// later.
		eventSource.removeEvents( 917504 + 1, null );

		active = false;

		EventTask.post(new ResetTrace());
	}

	public final void init()
	{
		if ( Config.primaryLocator )
		{
			locatorUrl = "https://locator1.vm-service.example:443/locator/";
		}
		else
		{
			locatorUrl = "https://locator2.vm-service.example:443/locator/";
		}

		connection = ConfigStore.getInstance();
		eventSource = EventManager.getInstance();
		store = MmsManager.getInstance();
		clock = Clock.getInstance();

		timedOut = false;
		active = false;

		this.retries = ( 0 );
		this.totalLength = ( 0 );
		this.receivedBytes = ( 0 );

		eventSource.addHandler(917504, this);

		for ( int i = 0; i < 4; ++i )
		{
			// Key i+4896 holds the slot's redirected URL. isReady reads this same key first, and
			// transfer writes it on a 301. Slots without a URL get no auth state.
			String key = connection.readString( i + 4864 + 32, 0, "" );

			if ( key == null || key.equals( "" ) )
			{
				continue;
			}

			connections[i] = new DigestAuth();
			if ( ( !connections[i].initFromDb( i + 0 ) ) )
				connections[i] = null;
		}

		Dispatcher.getInstance().addService(this);
	}

	@Override
	public final boolean isReady()
	{
		boolean letu = false;
		boolean res = false;
		int key = slot + 4864 + 32;

		String str = connection.readString( key, 0, "" );
		// When there is no slot URL, the code falls back to the configured base (key 4864) or to
		// locatorUrl. letu marks this fallback and turns off authentication below.
		if ( str.equals( "" ) )
		{
			str = connection.readString( 4864, 0, locatorUrl );
			letu = true;
		}

		if ( sendMode == 0 )
		{
			// For a GET the target is a path appended to the base. For that reason transfer trims
			// a stored redirect to its directory.
			str += targetUrl;
		}

		EventTask.post(new RequestTrace( sendMode == 0 ? 'g' : 'p', str ));

		httpClient.open( sendMode, str, MmsChannels.sessionIds[slot] );

		String mdn = connection.readString( 0, 0, "" );
		String meid = connection.readString( 18, 0, "" );
		String msid = connection.readString( 15, 0, "" );
		String carrier = connection.readString( 17, 0, "Generic" );
		String naiDomain = connection.readString( 4, 1, "" ) + "@" + connection.readString( 6, 1, "" );

		String esn = connection.readString( 14, 0, "" );

		httpClient.setHeader( "Carrier", carrier );
		httpClient.setHeader( "ESN", esn );
		httpClient.setHeader( "MEID", meid );
		httpClient.setHeader( "MSID", msid );
		httpClient.setHeader( "NAI-1", naiDomain );
		httpClient.setHeader( "MDN", mdn );
		httpClient.setHeader( "CM-MMS", "1" );
		httpClient.setHeader( "Q-ID", MmsChannels.timer[slot] );
        this.httpClient.setHeader( "AND-MDN", ConfigStore.getBackendVersion() );

		// Credentials are sent only when this slot has auth state and the URL is slot-specific
		// rather than the fallback base.
		if ( connections[slot] != null && ( ( letu == false ) & ( mdn != null ) ) )
		{
			String pwd = connection.readString( slot + 4928, 0, null );
			String md5pwd = null;

			if ( pwd == null )
			{
				Logger.logWarning( 33, "CM+MMT no pwd key" );
			}
			else
			{
				int len = pwd.length();

				if ( pwd.length() == 0 )
				{
					Logger.logWarning( 33, "CM+MMT empty pwd key" );
				}
				else
				{
					len += 2;
					// length of the key after two rounds of Base64
					int md5pwdLen = ( len / 3 * 4 + 2 ) / 3 * 4;

					if ( 64 <= md5pwdLen )
					{
						Logger.logError( 33, "CM+MMT pwd key too big" );
					}
					else
					{
						byte[] buf = pwd.getBytes();
						buf = Base64Encoder.encode( buf );
						buf = Base64Encoder.encode( buf );
						md5pwd = new String( buf );

						if ( md5pwd.length() > 64 )
						{
							md5pwd = md5pwd.substring( 0, 64 );
						}
					}
				}
			}

			if ( md5pwd != null )
			{
				httpClient.setAuthenticator( connections[slot], mdn, md5pwd );
			}
		}

		if ( sendMode == 1 )
		{
			httpClient.setContentInfo( totalLength, "application/vnd.wap.mms-message" );
			httpClient.setBodySegment( pduBytes, retries );

			Logger.assertTrue( retries <= totalLength );

			// If the whole body has already been sent (offset equals totalLength), continueOnSend
			// stays false.
			if ( retries < totalLength )
			{
				res = true;
			}
		}

		if ( traceContext != null  )
		{
			String itsTrace = CommandTable.traceHeader( traceContext, mdn, (int)(clock.seconds()) );
			if ( itsTrace != null && itsTrace.length() > 0 )
			{
				httpClient.setHeader( "dynaTrace", itsTrace );
			}
		}

		httpClient.setContinueOnSend( res );

		// The timeout is 30 when key 4864 holds no int.
		int timeout = connection.readInt( 4864, 0, 30 );

		httpClient.setTimeout( timeout );
		return true;
	}

	@Override
	public final int transfer( int error, String contentType, int total, byte[] buf, int segPos, int segLength )
	{
		EventTask.post(new ResponseTrace( error, segLength, total, contentType ));


		Logger.assertTrue( error != 60 );
		if ( this.httpClient == null )
			return segLength;

		// Codes 30 and 31 start a failure clock at key 4865. If they keep arriving for longer than
		// key 4866 seconds (default 43200), the slot's redirected URL is dropped, so isReady falls
		// back to the base. Example: a first failure at 1000 and another at 44201 give 43201 >
		// 43200, so both keys are cleared. Any other code restarts the clock.
		if ( error == 30 ||  error == 31 )
		{
			int i = connection.readInt( 4865, 0, 0 );
			Clock c = this.clock;
			int now = (int)(c.seconds());
			int invTimeout;

			if ( i > 0 )
			{
				invTimeout = connection.readInt( 4866, 0, 43200 );
				if ( now - i > invTimeout )
				{
					connection.clearInt( 4865 );
					connection.clearString( slot + 4896 );
				}
			}
			else
			{
				connection.writeInt( 4865, now );
			}
		}
		else
		{
			connection.clearInt( 4865 );
		}

		// Redirects and 503 end the request. clean stays true only for a 301 without Retry-After.
		// A 301's Location replaces the slot's URL and, for GETs, is cut after the last '/', so
		// a/b/c becomes a/b/.
		if ( error == 503 || ( error >= 300 && error <= 307 ) )
		{
			boolean clean = true;
			String resp = httpClient.getHeader( "Retry-After" );

			Logger.logDebug( 33, "CM+MMT  RetryAfter " + ( resp != null ? resp : "null" ) );

			if ( error == 301 )
			{
				String location = httpClient.getHeader( "Location" );

				EventTask.post(new RedirectTrace( location ));

				if ( location != null )
				{
					if ( this.sendMode == 0 )
					{
						location = location.substring( 0, location.lastIndexOf( "/" ) + 1 );
					}

					String orig = connection.readString( this.slot + 4896, 0, "" );
					connection.setString( this.slot + 4896, 0, location, ( !orig.equals( "" ) ) );
				}

				if ( StringUtil.isNotEmpty(resp) )
				{
					clean = false;
				}
			}
			else
			{
				clean = false;
			}

			reset();

			if ( this.timedOut )
			{
				this.timedOut = false;
			}

			// Retry-After, when present, is reported after the send result, together with the
			// slot's timer value.
			this.store.onSendResult( error, clean );

			if ( StringUtil.isNotEmpty(resp) )
			{
				this.store.onRetryAfter( error, MmsChannels.timer[this.slot], resp );
			}

			return segLength;
		}

		// A first timeout resets and then re-issues the request once through start. timedOut marks
		// that retry, and the assertion requires that no further timeout arrive during it.
		if ( error == 42 ) //kErrorTimedOut
		{
			Logger.assertTrue( !timedOut );
			reset();
			timedOut = true;

			Logger.logWarning( 33, "CM+MMT handle sending timeout" );

			start( MmsChannels.timer[slot], slot, traceContext );
			return segLength;
		}

		// On 401 the server's challenge replaces the slot's auth state and is saved. Only a stale
		// challenge is retried, reported as error -1 with retry true. A missing or fresh challenge
		// fails, and it fails as 42 if this was the timeout retry.
		if ( error == 401 )  // kErrorAuthentication
		{
			boolean retry = true;

			connections[slot] = httpClient.getChallenge();
			if( connections[slot] != null )
			{
				connections[slot].saveToDb( slot + 0 );
				if( connections[slot].isStale() )
				{
					error = -1;
				}
				else
				{
					retry = false;
				}
			}
			else
			{
				retry = false;
			}

			this.reset();

			if ( this.timedOut )
			{
				this.timedOut = false;
				if ( !retry )
					error = 42;
			}
			this.store.onSendResult( error, retry );
			return segLength;
		}

		// if real error, exit...

		if ( error < 60 )
		{
			Logger.assertTrue( error > 0 );
			Logger.assertTrue( ((segPos == 0) && (segLength == 0)) );

			reset();

			if ( this.timedOut )
			{
				this.timedOut = false;
			}
			if ( error != 1 ) // kErrorCanceled
			{
				this.store.onSendResult( error, false );
			}
			return segLength;
		}


		// Any HTTP result that arrives for the timeout retry is reported as timeout 42, not as its
		// own status.
		if ( this.timedOut )
		{
			reset();
			this.timedOut = false;

			Logger.logWarning( 33, "CM+MMT handle sending timeout, get " + error );

			this.store.onSendResult( 42, false ); //kErrorTimedOut
			return segLength;
		}


		boolean ok = false;

		if ( error == 200 )
		{
			ok = true;
		}

		boolean typeOK = false;

		if ( contentType != null && contentType.equalsIgnoreCase( "application/vnd.wap.mms-message" ) )
		{
			typeOK = true;
		}

		// Body segments are passed on only for a 200 with the MMS content type; other segments are
		// logged and skipped. receivedBytes adds the count that onData returns.
		if ( buf != null && segLength > 0 )
		{
			Logger.assertTrue( total > 0 );

			if ( ( !ok ) || ( !typeOK ) )
			{
				Logger.logWarning( 33, "CM+MMT ignoring http resp content:" );
				String type = contentType;
				if ( type == null )
				{
					type = "null";
				}

				Logger.logWarning( 33, "CM+MMT   type " + type );
				Logger.logWarning( 33, "CM+MMT   seg size " + segLength );
			}
			else
			{
				segLength = this.store.onData( buf, segPos, segLength, total );
			}
			receivedBytes += segLength;
		}

		Logger.assertTrue( receivedBytes <= total );

		// Once every byte is in, the MMS-Ind header is read before reset releases the connection.
		// Example: a 200 with total 0 gives onNoContent, a 404 gives onSendResult(404), and a 200
		// with another content type gives code 70.
		if ( receivedBytes == total )
		{
			String nextDest = httpClient.getHeader( "MMS-Ind" );
			if ( nextDest != null )
			{
				this.store.onNotification( null, nextDest );
			}

			reset();

			if ( total == 0 && ok )
			{
				this.store.onNoContent();
			}
			else if ( !ok )
			{
				this.store.onSendResult( error, false );
			}
			else if ( !typeOK )
			{
				this.store.onSendResult( 70, false );
			}
			else
			{
				this.store.onResponseComplete();
			}
		}

		return segLength;
	}

	@Override
	public final void finish()
	{
		store.onFinish();
	}

	@Override
	public final int handleRequest( ConfigRequest ev )
	{
		// Returns 1 when the request type is MMS or SCH and it was handed to the store, and 0
		// otherwise.
		int res = 0;
		if ( ev.getType().equals( "MMS" ) )
		{
			res = 1;
			store.onNotification( ev.getSource(), ev.getPayload() );
		}
		else if ( ev.getType().equals( "SCH" ) )
		{
			res = 1;
			store.onSchedule( ev.getPayload() );
		}

		return res;
	}

	@Override
	public final void onEvent( int code )
	{
		// The event is ignored when no request is active.
		if ( this.active )
		{
			reset();
			this.store.onSendResult( code, false );
		}
	}

	@Override
	public final void handleEvent( int type, Object context, int arg1, int arg2 )
	{
		switch ( type )
		{
			case 917504 + 1:
			{
				// A GET whose target contains "http" is not sent; it is reset and reported as code
				// 10.
				if ( this.sendMode != 0 || targetUrl.indexOf( "http" ) == -1 )
				{
					Logger.assertTrue( httpClient == null );
					httpClient = new HttpConnection( this, this );
					EventTask.post(new ConnectTrace());
					httpClient.scheduleRetry();
				}
				else
				{
					reset();
					this.store.onSendResult( 10, false );
				}
				break;
			}
		}
		return;
	}


	/**
	 * The caller must have an open session for the slot and no request in progress. The request is
	 * always a GET and begins when event 917505 is handled.
	 */
	public final void start( String url, int slot, CommandCode ctx )
	{
		Logger.assertTrue( url != null );
		Logger.assertTrue( MmsChannels.getSession( slot ) );
		Logger.assertTrue( !active );
		Logger.assertTrue( targetUrl == null );

		EventTask.post(new StartTrace( slot, url ));

		sendMode = 0;
		targetUrl = url;
		this.slot = slot;
		traceContext = ctx;

		active = true;

		eventSource.queueEvent( 917504 + 1, null, 0, 0 );

		return;
	}

}
