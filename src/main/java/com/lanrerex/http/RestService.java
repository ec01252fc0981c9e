/*
 * Singleton that runs HTTP requests for one registered client, one at a time. get, send and
 * postAudio validate their input and append to the RequestQueue, and processQueue starts the head
 * request. receiveData streams the head's body into a file and, once every byte has arrived,
 * queues a completion event that handleEvent delivers to the client. completeCurrent then removes
 * the head and starts the next request, while failures go through finishTransaction, which queues
 * a failure event first.
 */
package com.lanrerex.http;

import com.lanrerex.blocking.CommandCode;
import com.lanrerex.core.EventHandler;
import com.lanrerex.core.EventManager;
import com.lanrerex.integration.Counter;
import com.lanrerex.integration.FileHolder;
import com.lanrerex.integration.FlagHolder;
import com.lanrerex.integration.config.ConfigStore;
import com.lanrerex.integration.file.FileOps;
import com.lanrerex.integration.logging.EventTask;
import com.lanrerex.integration.logging.Logger;

public final class RestService extends RequestTypes implements EventHandler {
  
  private final String contentType = "text/plain";
  
  /**
   * Created lazily by getInstance and cleared by reset; after a reset the next getInstance builds
   * a new service with a fresh queue and transport.
   */
  protected static RestService instance = null;
  
  private EventManager eventDispatcher = null;
  
  protected int activeCount;
  protected HttpTransaction transport = null;
  /**
   * A single slot: every queued request has clientId 0, so handleEvent always indexes slot 0.
   */
  protected RestCallback[] registeredClients = new RestCallback[1];
  protected RequestQueue requestQueue = null;
    
  protected RestServiceHandler handler;
  protected FileOps fileStore;
  
  public RestService () {
    super ();
  }

  /**
   * Builds the service in order: the dispatcher and file store first, then the event handler
   * registration for id 3801088, then transport init and the queue. The key-code handler attaches
   * last.
   */
  public static RestService getInstance () {
  
    if (instance == null) {
 
      Logger.logDebug (50, "Creating CM_RestService instance");

      instance = new RestService ();
      instance.eventDispatcher = EventManager.getInstance ();      
      instance.fileStore = FileOps.getInstance ();
      instance.activeCount = 0;
      
      instance.eventDispatcher.addHandler (3801088, instance);
      
      instance.transport = new HttpTransaction ();
      ((HttpTransaction)instance.transport).init ();
       
      instance.requestQueue = new RequestQueue (instance);
      instance.handler = new RestServiceHandler (instance);
      
      instance.handler.attach (instance);
    }
  
    return instance;
  }
  
  public static void reset () {
      
    instance = null;
  }

  // Handles a key code of the form "8<n>": removes the stored URL for n.
  protected static boolean handleRemoveUrl (String code) {
    
    boolean handled = false;
    
    // Any first character other than '8' returns false, and so does "8" on its own, because the
    // length check needs a second character.
    switch (code.charAt (0)) {
      
      case '8':
        
        if (code.length () >= 2) {
          
          // Turns the ASCII digit into a number ('0' is 48). Only index 0 passes, so "80"
          // removes key 6176. An empty code throws StringIndexOutOfBoundsException.
          int index = code.charAt (1) - 48;
          
          if (index == 0) {
            
            Logger.logInfo (50, "CM+RS q rm URL " + index);
            ConfigStore config = ConfigStore.getInstance ();
            index += 6176;
            config.remove (index);
            handled = true;
          }
        }
        break;
        
      default:
        break;
    }
    
    return handled;
  }

  /**
   * Returns 0 on success. It returns 1200 for a null URL or when isValid(0) fails, and 1202 when
   * no client is registered; the request is queued as type 0 with no body.
   */
  public final int get (int operation_id, String url, CommandCode command) {
  
    int error = 0;
    
    if (url == null || !isValid (0)) {
      
      Logger.logError (50, "CM+RS getreq bad param");
      error = 1200;
    }
    else {
     
      if (registeredClients [0] == null) {
       
        Logger.logError (50, "CM+RS getreq cl not reg");
        error = 1202;
      }
      else {
        
        EventTask.post (new GetEvent (url));

        Logger.logDebug (50, "CM+RS " + activeCount + " " + requestQueue.describeHead ());
        requestQueue.enqueue (0,
                              url,
                              operation_id,
                              null,
                              command);              
                                                                
        // A size of 1 means this request is the new head with nothing ahead of it. Otherwise
        // completeCurrent starts it later, once it reaches the head.
        if (requestQueue.size () == 1) {
          
          processQueue ();
        }                       
      }
    }    
    
    return error;
  }

  /**
   * Uses the same checks and codes as get, but queues type 1 with the body; the start event is
   * posted, with the body length, only when the body is not null.
   */
  public final int send (int operation_id, String url, byte[] body, CommandCode command) {

    int error = 0;

    if (url == null || !isValid (0)) {
      
      Logger.logError (50, "CM+RS post req bad param");      
      error = 1200;
    }
    else {
      
      if (registeredClients[0] == null) {
       
        Logger.logError (50, "CM+RS post req cl not reg");
        error = 1202;
      }
      else {
        
        if (body != null) {
          
          EventTask.post (new PostStartEvent (url, body.length));
        }
        
        Logger.logInfo (50, "CM+RS %d %s", activeCount, requestQueue.describeHead ());
        requestQueue.enqueue (1,
                              url,
                              operation_id, 
                              body,
                              command);

        if (requestQueue.size () == 1) {
          
          processQueue ();
        }        
      }
    } 
   
    return error;
  }
    
  /**
   * Queues type 1 with operation id 5 and the audio handler in place of a body, so processQueue
   * starts it as a part request.
   */
  public final int postAudio (String url, AudioPart handler, CommandCode listener) {

    int error = 0;

    if (url == null || !isValid (0)) {
      
      Logger.logError (50, "CM+RS post req bad param");      
      error = 1200;
    }
    else {
      
      if (registeredClients[0] == null) {
       
        Logger.logError (50, "CM+RS post req cl not reg");
        error = 1202;
      }
      else {
        
        requestQueue.enqueueWithCallback (1,
                                          url,
                                          5, 
                                          null,
                                          handler,
                                          listener);

        if (requestQueue.size () == 1) {
          
          processQueue ();
        }        
      }
    } 
   
    return error;
  }
    
  /**
   * Starts the head by type: 1 becomes a post request, or a part request when a callback is set.
   * Type 0 is a plain get, 3 a get with a body and 4 a stream.
   */
  private void processQueue () {
    
    Logger.logDebug (50, "RequestQ size = " + requestQueue.size ());

    // Does nothing while activeCount is positive or the queue is empty. The head stays queued
    // while it runs and leaves only through completeCurrent.
    if (activeCount <= 0 && requestQueue.size () != 0) {
      
      RestRequest head = (RestRequest)requestQueue.firstElement ();
      
      switch (head.type) {
                
        case 1: // POST
          
          if (head.callback == null) {
            
            transport.startPostRequest (head.url, head.body, head.clientId, head.listener);
          }
          else {
                    
            transport.startPartRequest (head.url, head.callback, head.clientId, head.listener);
          }
          break;

        case 0: // GET
          
          transport.startRequest (head.url, head.clientId, head.listener);
          break;
          
        case 3:
          
          transport.startBodyRequest (head.url, head.body, head.clientId, head.listener);
          break;
          
        case 4:
          
          transport.startStream (head.url, head.clientId, head.listener);
          break;    
          
        // An unknown type completes and removes the head, and that call re-enters processQueue for
        // the next request.
        default:
           
          Logger.logInfo (50, "CM+RS incorrect operation " + head.operationId);
          completeCurrent (false);
          break;  
      }
    }
  }

  public final int addListener (RestCallback client) {

    int error = 0;
    
    if (client == null || !isValid (0)) {
      
      Logger.logError (50, "Rest reg bad param");
      error = 1200;
    }
    else {
     
      if (registeredClients[0] != null) {
      
        Logger.logError (50, "Rest reg dup");
        error = 1201;
      }
      else {
        
        registeredClients[0] = client;
      }
    }
        
    return error;
  }
  
  /**
   * The slot is cleared even when a different client is passed; only a null client or a failed
   * isValid returns 1200.
   */
  public final int removeListener (RestCallback client) {

    int error = 0;
    
    if (client == null || !isValid (0)) {
      
      Logger.logError (50, "Rest unreg bad param");
      error = 1200;
    }
    else {
     
      if (registeredClients[0] != client) {
      
        Logger.logError (50, "Rest reg dup");
      }

      registeredClients[0] = null;
    }
        
    return error;
  }

  /**
   * Called for each chunk of the head request, where total is the full body size. It returns the
   * length consumed, or 0 after a file error.
   */
  public final int receiveData (byte[] data, int offset, int length, int total) {

    boolean fatal_error = false;
    
    Logger.assertTrue (requestQueue.size () > 0);
    
    RestRequest head = (RestRequest)requestQueue.firstElement ();
    
    Logger.assertTrue (isValid (head.clientId));
    
    EventTask.post (new ReceiveEvent (length, total));

    // The first non-empty chunk opens the file, e.g. "REST0" for client 0; an existing file of
    // that name is deleted first.
    if (head.bytesReceived == 0 && length > 0) {
    
      head.filename = new String ("REST" + Long.toString (head.clientId));
      FlagHolder flag = new FlagHolder ((byte)0);
      
      Logger.assertTrue (fileStore.exists2 (head.filename, flag) == 0);
      
      if (flag.enabled) {
               
        // Remove any earlier file of the same name
        fileStore.delete (head.filename);
      }
      head.fileSink = new FileHolder ();
      
      int ret_value = fileStore.open (head.filename, head.fileSink);
      
      if (ret_value != 0) {
       
        Logger.logError (50, "REST recv file open error: " + ret_value + " client: " + head.clientId);
        fatal_error = true;
      }      
    }
            
    head.bytesReceived += length;
    
    boolean save_last = false;

    // Completion needs the running count to equal total exactly; e.g. chunks of 400 and 600 with a
    // total of 1000 set save_last on the second call.
    if (head.bytesReceived == total) {
     
      save_last = true;
    }
    
    if (data != null && length > 0) {
      
      Counter written = new Counter (length);

      int ret_value = fileStore.write (head.fileSink, data, offset, written);
      
      if (ret_value != 0) {
       
        Logger.logError (50, "REST recv file write error: " + ret_value + " client: " + head.clientId);
        fatal_error = true;
      }
    }
      
    EventTask.post (new ChunkEvent (length));
        
    // On error the transport gets 1205 and the transaction fails. On success event 3801094 is
    // queued, so the client callback runs later from handleEvent and not inside this call.
    if (save_last || fatal_error) {

      if (head.fileSink != null) {
        
        fileStore.close (head.fileSink);
      }
      
      if (fatal_error) {
       
        transport.onEvent (1205);
        finishTransaction (1205, false);
        length = 0;

      }
      else {

        OperationInfo info = new OperationInfo (this);
        
        info.clientId = head.clientId;
        info.filename = head.filename;
        info.txnId = head.txnId;
        
        eventDispatcher.queueEvent (3801094, 
                                    info, 
                                    head.operationId, 
                                    0);
      }
    }
        
    return length;
  }

  /**
   * For 3801094 the client gets the operation id (val1) and the file name, then the head is
   * completed and the next request starts. For 3801095 the client is only notified, because
   * finishTransaction has already completed the head.
   */
  @Override
  public final void handleEvent (int eventId,
                                   Object info,
                                   int val1,
                                   int val2) {
     
    switch (eventId) {
            
      case 3801094:
        
        OperationInfo receivedEvent = (OperationInfo)info;
        RestCallback callback = registeredClients[receivedEvent.clientId];
        
        String filename = receivedEvent.filename;

        // tell the client the result; filename holds the path of the received file
        if (callback != null) {
          
          callback.onResponse (3801094, val1, filename, val2);
        }
        completeCurrent (false);
        break;

      case 3801095:
        
        OperationInfo cancelEvent = (OperationInfo)info;
        RestCallback restCallback = registeredClients[cancelEvent.clientId];
        
        filename = cancelEvent.filename;

        // tell the client the request failed
        restCallback.onResponse (3801095, val1, filename, val2);
        break;
    
      default:
        break;
    }
  }
 
  /**
   * With cancel true the head stays queued and no failure event is sent. With cancel false a
   * positive code is required, and 3801095 is queued with the operation id and code before the
   * head is removed.
   */
  public final void finishTransaction (int code, boolean cancel) {
  
    Logger.assertTrue (cancel ? true : code > 0);    
    Logger.assertTrue (requestQueue.size () > 0);
    
    EventTask.post (new FinishEvent (code, cancel, requestQueue.describeHead ()));
    
    RestRequest head = (RestRequest)requestQueue.firstElement ();

    if (!cancel) {
     
      // send failed event to the app
      OperationInfo info = new OperationInfo (this);

      info.clientId = head.clientId;
      info.filename = head.filename;
      info.txnId = head.txnId;
      
      eventDispatcher.queueEvent (3801095, 
                                  info, 
                                  head.operationId, 
                                  code);    
      
    }
    
    completeCurrent (cancel);
  }

  /**
   * Synchronises on the queue, the same monitor Vector's own methods use. processQueue runs after
   * the lock is released, so a head that was kept on cancel is started again while activeCount is
   * 0 or less.
   */
  private void completeCurrent (boolean cancel) {
        
    synchronized (requestQueue) {
      
      Logger.assertTrue (requestQueue.size () > 0);

      EventTask.post (new CompleteEvent (cancel, requestQueue.describeHead ()));
      
      RestRequest head = (RestRequest)requestQueue.firstElement ();

      head.bytesReceived = 0;
      
      if (!cancel) {
       
        // Closes the file here as well as in receiveData, so a head removed before its last chunk
        // does not leave its file open.
        if (head.fileSink != null) {
          
          fileStore.close (head.fileSink);
        }
        
        requestQueue.removeElementAt (0);        
      }
    }
    
    processQueue ();
  
    return;
  }
  
  /**
   * Unregisters the event handler and cancels the transport; the singleton stays set until reset.
   */
  public final void close () {
    
    if (eventDispatcher != null) {
      
      eventDispatcher.removeHandler (3801088, this);
    }
    
    transport.cancel ();

    return;
  }
}
