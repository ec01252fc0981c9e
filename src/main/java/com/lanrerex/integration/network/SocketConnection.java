/*
 * Connects a TCP socket to a host and port when run() executes, then hands out the socket's
 * streams on demand. run() must finish before getInputStream or getOutputStream is called;
 * otherwise they throw "Socket not opened". Failures in run, isConnected and close do not
 * propagate. They set the shared failed flag and errorMessage, which callers read through
 * hasFailed and getErrorMessage. Each stream is fetched from the socket once and cached in its
 * field for later calls.
 */
package com.lanrerex.integration.network;

import com.lanrerex.integration.RunnableTask;
import com.lanrerex.integration.diagnostics.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Creates a socket connection to a remote server.
 */
public final class SocketConnection implements RunnableTask 
{
  /**
   * Once set by any failing step it is never cleared, so hasFailed reports any earlier failure for
   * the life of the object.
   */
  private boolean failed = false;
  private String host = null;  
  private int port = 0;
  
  private String errorMessage = null;
  
  private OutputStream outputStream = null;
  private InputStream inputStream = null;
  
  private Socket socket = null;
  
  /**
   * Only records the target; no connection is attempted until run executes.
   */
  public SocketConnection (String host, int port)
  {
    this.host = host;
    this.port = port;    
  }
  
  /**
   * Returns an InputStream to read data from socket
   */
  public final InputStream getInputStream () throws IOException
  {
    // A cached stream is returned directly; the socket is consulted only on the first call.
    if (inputStream == null) 
    {
      // Calling this before run or after close counts as a failure and sets failed, not just the
      // thrown exception.
      if (socket == null) {
        failed = true;
        throw new IOException ("Socket not opened");
      }
      
      try
      {
        DebugLog.logDebug (12, "Opening InputStream");
        
        inputStream = this.socket.getInputStream ();
      }
      catch (IOException ex)
      {
        // The error is logged and recorded, then the same exception is rethrown so the caller
        // still sees it.
        DebugLog.logError (12, "Unable to Open InputStream["+ host + ":" + port + "]:" + ex.getMessage (), new Object[] {ex});            
        failed = true;
        errorMessage = ex.getMessage ();
        ex.printStackTrace ();
        throw ex;
      }
    }
    
    return inputStream;    
  }
  
  /**
   * Returns an OutputStream to write data to socket
   */
  public final OutputStream getOutputStream () throws IOException 
  {
    if (outputStream == null) 
    {
      if (socket == null) {
        failed = true;
        throw new IOException ("Socket not opened");
      }
      
      try 
      {
        DebugLog.logDebug (12, "Opening OutputStream");
        
        outputStream = this.socket.getOutputStream ();
      }
      catch (IOException ex) 
      {
        DebugLog.logError (12, "Unable to Open OutputStream["+ host + ":" + port + "]:" + ex.getMessage (), new Object[] {ex});            
        failed = true;
        errorMessage = ex.getMessage ();
        ex.printStackTrace ();
        throw ex;
      }      
    }
    
    return outputStream;
  }
  
  /**
   * Returns false while the socket is null, that is, before run or after a successful close.
   */
  public final boolean isConnected ()
  {
    boolean isConnected = false;
    
    if (this.socket != null) {
      
      try 
      {
        isConnected = this.socket.isConnected ();
      }
      catch (Exception ex) 
      {
        DebugLog.logError (12, "Unable to connect to server["+ host + ":" + port + "]:" + ex.getMessage (), new Object[] {ex});            
        failed = true;
        errorMessage = ex.getMessage ();
        ex.printStackTrace ();
      }
    }
    
    return isConnected;
  }
  
  public final boolean hasFailed ()
  {
    return failed;
  }
  
  public final String getErrorMessage ()
  {
    return errorMessage;
  }
  
  /**
   * The socket reference is cleared only when close succeeds; on an IOException it is kept and the
   * failure is recorded.
   */
  public final void close ()
  {
    if (this.socket != null) 
    {
      try 
      {
        this.socket.close ();
        this.socket = null;
      }
      catch (IOException ex) {
        DebugLog.logError (12, "Unable to connect to server["+ host + ":" + port + "]:" + ex.getMessage (), new Object[] {ex});            
        failed = true;
        errorMessage = ex.getMessage ();
        ex.printStackTrace ();
      }
    }
  }

  /**
   * Connects to the server; meant to be run on its own thread
   */
  @Override
  public final void run ()
  {
    try 
    {
      DebugLog.logDebug (12, "Connect to server[" + host +  ":" + port + "] from thread...");
      
      SocketAddress socketAddress;      

      // The socket is assigned before connect, so after a failed connect it is non-null but
      // unconnected, and isConnected returns false.
      socket = new Socket();
       
      socketAddress = new InetSocketAddress (host, port);
      // connect without a timeout can block for a long time on an unreachable host, which is why
      // this runs on its own thread.
      socket.connect (socketAddress);
      // SO_LINGER of 5 seconds makes close wait up to 5 seconds for unsent data. TCP_NODELAY sends
      // small writes immediately instead of batching them.
      socket.setSoLinger (true, 5);
      socket.setTcpNoDelay (true);
      socket.setKeepAlive (false);
      
      DebugLog.logDebug (12, "Socket to server opened");
    }
    catch (Exception ex) 
    {
      DebugLog.logError (12, "Unable to connect to server["+ host + ":" + port + "]:" + ex.getMessage (), new Object[] {ex});            
      failed = true;
      errorMessage = ex.getMessage ();
      ex.printStackTrace ();
    }
  }
}
