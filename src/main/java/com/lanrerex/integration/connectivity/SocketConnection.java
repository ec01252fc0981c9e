/*
 * Opens a TCP connection to a host and port when run as a task, then hands out the socket's
 * streams. run must finish before getInputStream or getOutputStream, which throw when no socket
 * exists; each stream is fetched once and cached. Failures never escape run, isConnected or close.
 * They set the failed flag and keep the exception message for getFailed and getErrorMessage.
 * Nothing here clears the flag.
 */
package com.lanrerex.integration.connectivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.lanrerex.integration.RunnableTask;
import com.lanrerex.integration.logging.Logger;

public final class SocketConnection implements RunnableTask
{
  private boolean failed = false;
  private String host = null;
  private int port = 0;
  private String errorMessage = null;
  private OutputStream outputStream = null;
  private InputStream inputStream = null;
  private Socket socket = null;

  public SocketConnection(String h, int p)
  {
    host = h;
    port = p;
  }

  /**
   * A cached stream is still returned after close, because close clears only the socket.
   */
  public final InputStream getInputStream() throws IOException
  {
    if (inputStream == null)
    {
      if (socket == null)
      {
        failed = true;
        throw new IOException("Socket not opened");
      }
      try
      {
        Logger.logDebug(12, "Opening InputStream");
        inputStream = socket.getInputStream();
      }
      catch(IOException e)
      {
        Logger.logError(12, "Unable to Open InputStream[" + host + ":" + port + "]:" + e.getMessage(), new Object[] { e });
        failed = true;
        errorMessage = e.getMessage();
        e.printStackTrace();
        // Rethrown after being recorded, so the caller sees the exception and getFailed already
        // reports it.
        throw e;
      }
    }
    return inputStream;
  }

  public final OutputStream getOutputStream() throws IOException
  {
    if (this.outputStream == null)
    {
      if (socket == null)
      {
        failed = true;
        throw new IOException("Socket not opened");
      }
      try
      {
        Logger.logDebug(12, "Opening OutputStream");
        this.outputStream = socket.getOutputStream();
      }
      catch(IOException e)
      {
        Logger.logError(12, "Unable to Open OutputStream[" + host + ":" + port + "]:" + e.getMessage(), new Object[] { e });
        failed = true;
        errorMessage = e.getMessage();
        e.printStackTrace();
        throw e;
      }
    }
    return this.outputStream;
  }

  /**
   * False before run has made a socket and after a successful close; an exception from the check
   * is recorded as a failure.
   */
  public final boolean isConnected()
  {
    boolean connected = false;
    if (socket != null)
    {
      try
      {
        connected = socket.isConnected();
      }
      catch(Exception e)
      {
        Logger.logError(12, "Unable to connect to server[" + host + ":" + port + "]:" + e.getMessage(), new Object[] { e });
        failed = true;
        errorMessage = e.getMessage();
        e.printStackTrace();
      }
    }
    return connected;
  }

  public final boolean getFailed()
  {
    return failed;
  }

  public final String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * The socket is cleared only when close succeeds; if it throws, the field stays set and the
   * error is recorded.
   */
  public final void close()
  {
    if (socket != null)
    {
      try
      {
        socket.close();
        socket = null;
      }
      catch(IOException e)
      {
        Logger.logError(12, "Unable to connect to server[" + host + ":" + port + "]:" + e.getMessage(), new Object[] { e });
        failed = true;
        errorMessage = e.getMessage();
        e.printStackTrace();
      }
    }
  }

  /**
   * Blocks until connected, with no connect timeout. If connect throws, the field keeps the
   * unconnected Socket, so the stream getters fail with the socket's own IOException instead of
   * "Socket not opened".
   */
  @Override
  public final void run()
  {
    try
    {
      Logger.logDebug(12, "Connect to server[" + host + ":" + port + "] from thread...");

      socket = new Socket();
      socket.connect(new InetSocketAddress(host, port));

      // A linger of 5 seconds lets close wait up to that long for unsent data; no-delay sends
      // small writes at once, and keep-alive is off.
      socket.setSoLinger(true, 5);
      socket.setTcpNoDelay(true);
      socket.setKeepAlive(false);
      Logger.logDebug(12, "Socket to server opened");
    }
    catch(Exception e)
    {
      Logger.logError(12, "Unable to connect to server[" + host + ":" + port + "]:" + e.getMessage(), new Object[] { e });
      failed = true;
      errorMessage = e.getMessage();
      e.printStackTrace();
    }
  }
}
