/*
 * Holds process-wide static state and drives the start and stop of the background service
 * CM_Service. The first onCreate wipes stored files, databases and preferences if a restart marker
 * exists. It then builds the main-thread handler and note manager and starts the service under a
 * partial wake lock. initServices, onServiceStarted and onServiceDestroyed create and clear the
 * timer and priority task that dispatch and pingService use, and they release the wake lock. Forms
 * count themselves through retain and release and call dispatch or pingService. writeRestartMarker
 * leaves a marker that the next onCreate acts on.
 */
package com.lanrerex.integration.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.dallenia.analytics.AnalyticsManager;
import com.lanrerex.app.adapter.AdViewFactory;
import com.lanrerex.app.vnotes.AdTracker;

import com.lanrerex.build.VersionInfo;
import com.lanrerex.app.vnotes.CM_MessageReceiver;
import com.lanrerex.app.vnotes.VnoteManager;
import com.lanrerex.integration.diagnostics.DebugLog;
import com.lanrerex.integration.file.FileStreams;
import com.lanrerex.integration.upgrade.UpgradeManager;
import com.lanrerex.integration.message.CM_SMSReceiver;
import com.lanrerex.vnotes.VnotesService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CM_App extends Application implements ProviderUris
{
    /**
     * Id of the thread that ran onCreate; set there and reset to 0 by onTerminate.
     */
    public static long threadId = 0;
	/**
	 * Handler on the main looper, created in onCreate and nulled in onTerminate; postFlag sends
	 * through it, so it must not be called outside that window.
	 */
	public static volatile AppHandler messages = null;
	/**
	 * Last code that dispatch could not deliver because no service instance existed.
	 */
	public static int pendingCode = 0;
	
	public static volatile AppHandler mainHandler = null;
	public static long mainThreadId = 0;
	
	/**
	 * Set by the first onCreate and nulled by onTerminate, so it returns null outside the
	 * application's lifetime.
	 */
	public static final CM_App getInstance()
	{		
		return instance;		
	}

	public static CM_App a()
	{
		return getInstance();
	}
	
	/**
	 * With a live service, starts it if needed, then applies the code to commands and schedules
	 * queue on the service handler after delay milliseconds. Otherwise it stores the code and asks
	 * for a start. For example, the first form to start calls dispatch(10, 5000). queue and
	 * commands exist only between initServices and onServiceDestroyed.
	 */
	public static void dispatch(int code, int delay)
	{
		if(CM_Service.getInstance() != null)
		{
            // The start action is posted before scheduling, so the scheduled work finds the
            // service running.
            if(!CM_Service.isServiceStarted())
            {
                CM_Service.postAction("com.lanrerex.app.vnotes.START_NOW");
            }
            ServiceMessageHandler handler = CM_Service.getHandler();
            // Locking the handler keeps the priority change and the scheduling together with
            // respect to pingService, which takes the same lock.
            synchronized(handler)
            {
                commands.applyPriority(code);
                queue.schedule(handler, delay);
            }
		}
		else
		{
            CM_App.pendingCode = code;
             CM_App.requestStart();
		}
	}
	
	public CM_App()
	{
		super();	
		this.tag = "CM_App";
	}
	/**
	 * getIdentifier returns 0 when the raw resource is absent, and the method then returns null;
	 * the caller owns and must close the stream.
	 */
	public final InputStream openWelcomeMessage()
	{		
		Context targetContext = this.getApplicationContext();
		Resources res = targetContext.getResources();
		int identifier = res.getIdentifier("welcome_message", "raw", "com.lanrerex.app.vnotes");
		if (identifier != 0)
			return res.openRawResource(identifier);
		return null;
	}
	
	public final InputStream openWelcomeMessageVtt()
	{		
		Context targetContext = this.getApplicationContext();
		Resources res = targetContext.getResources();
		int identifier = res.getIdentifier("welcome_message_vtt", "raw", "com.lanrerex.app.vnotes");
		if (identifier != 0)
			return res.openRawResource(identifier);
		return null;
	}
		
    /**
     * Creates the timer and priority task on service creation. A non-null commands makes
     * requestStart treat the service as already running.
     */
    public final synchronized void initServices()
    {
    	DebugLog.logForcedDebug(23, "Service Created");
        CM_App.queue = new BlockServiceTimer();
        CM_App.commands = new ThreadPriorityTask();	
    }

	/**
	 * Releases the wake lock taken in startAppService, then sends callback 126 and flushes the
	 * messages the receivers held until the service was up.
	 */
	public final synchronized void onServiceStarted()
    {
    	DebugLog.logForcedDebug(23, "Finish Starting Service");

        // The null check covers a lock that onServiceDestroyed has already released.
        if(CM_App.wakeLock != null)
        {
            CM_App.wakeLock.release();
            CM_App.wakeLock = null;
        }
        VnotesService.getInstance().dispatchCallback(126, 0L, 0L, null, true);
        CM_MessageReceiver.flushPending();
        CM_SMSReceiver.flushPendingMessages();
    }

	@Override
	public synchronized void onCreate()
	{		
		super.onCreate();
		// The guard keeps a repeated onCreate from running setup again. state 1 means created; 2,
		// set by onTerminate, means terminated.
		if (CM_App.instance == null)
		{
			CM_App.instance = this;
			CM_App.state = 1;

            UpgradeManager.deleteDownloadedApk();

			DebugLog.logForcedDebug(23, "CM_App created");
			// A pending restart marker wipes all stored application data.
			boolean restartRequested = false;
			try
			{
				// Same file name that writeRestartMarker writes. Its presence is kept in restart
				// for isRestart, and any exception leaves restartRequested false.
				File rest = new File(this.getApplicationContext().getFilesDir().getPath() + "/" + "CM-RTNREQ");
				restartRequested = rest.exists();
				CM_App.restart = restartRequested;
			}
            catch (Exception e)
            {
            }
			if(restartRequested)
			{
				// The marker sits in the directory that fileList reads, so it is deleted too and
				// the wipe happens once per marker.
				String[] files = this.getApplicationContext().fileList();
				if (files != null)
				{
					for(int  i = 0; i < files.length; i++)
					{
						deleteFile(files[i]);
					}							
				}
				
				String[] databases = this.getApplicationContext().databaseList();
				if (databases != null)
				{
					for(int  i = 0; i < databases.length; i++)
					{
						deleteDatabase(databases[i]);
					}
                }
				
                // Clears the three named preference files first, then the default preferences;
                // failures in either are ignored.
                this.clearPreferences("cmconfigstring");
                this.clearPreferences("cmconfigvalue");
                this.clearPreferences("cmconfigdata");
				
				// remove all application specific properties...
                try
                {
                	SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                	if (editor != null)
                	{
                		editor.clear();
                		editor.commit();
                	}
                }
                catch(Exception e)
                {
                }
			}
			this.tag = "CM_App";	
			// onCreate runs on the main thread, so the handler built on getMainLooper delivers on
			// the thread recorded here.
			CM_App.threadId = Thread.currentThread().getId();
			CM_App.messages = new AppHandler(this, this.getMainLooper());
			CM_App.mainHandler = CM_App.messages;
			CM_App.mainThreadId = CM_App.threadId;

            // The note manager is created before the service starts and is shut down in
            // onTerminate.
            CM_App.notes = new VnoteManager(this);
            AnalyticsManager.setAdsEnabled(true);
            AnalyticsManager.setAnalyticsEnabled(this, false);
            AdTracker.setAdProvider(new AdViewFactory());

			DebugLog.logForcedDebug(23, "startService");
            // Runs last, so the handler and state are ready before the service can call back.
            this.startAppService();
		}
	}
	
    @Override
	public synchronized void onTerminate()
	{		
		super.onTerminate();
		
		if(CM_App.notes != null)
		{			
			CM_App.notes.shutdown();
			CM_App.notes = null;
		}
		if(CM_App.state != 2  && CM_App.instance != null)
		{
			CM_App.state = 2;
			DebugLog.logDebug(23, "CM_DestroyApp");
			try
			{
				DebugLog.logDebug(23,"CM_DestroyApp");
				stopService(new Intent(this, CM_Service.class));																		
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		CM_App.threadId = 0;
		CM_App.messages = null;
		CM_App.mainThreadId = 0;
		CM_App.mainHandler = null;

        this.unregisterBroadCastListeners();

		CM_App.instance = null;
	}
    
    /**
     * Releases the wake lock in case the service ends before onServiceStarted. Nulling commands
     * lets requestStart start the service again.
     */
    public final synchronized void onServiceDestroyed()
    {    	
    	DebugLog.logForcedDebug(23, "Service Destroyed");
    	
		if(CM_App.wakeLock != null)
		{
			CM_App.wakeLock.release();
			CM_App.wakeLock = null;
		}
    	
    	CM_App.queue = null;
    	CM_App.commands = null;
    }
    
    /**
     * Registers both receivers on the application context. Media broadcasts carry a file URI, so
     * the media filter needs the "file" data scheme to match them.
     */
    public final void registerReceivers()
    {    	        
    	//Date/Time Change Receiver   
        CM_App.timeReceiver = new DateTimeChangeReceiver();

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);		

        this.getApplicationContext().registerReceiver(timeReceiver, intentFilter);
        
        //Media Receiver
        CM_App.mediaReceiver = new StorageStateReceiver();

        IntentFilter mediaIntentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mediaIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaIntentFilter.addDataScheme("file");

        this.getApplicationContext().registerReceiver(mediaReceiver, mediaIntentFilter);
    }

    /**
     * Nulling the field after unregistering keeps a second call from unregistering the same
     * receiver twice, which the platform rejects.
     */
    private void unregisterBroadCastListeners() {
        if (CM_App.timeReceiver != null) {
            this.getApplicationContext().unregisterReceiver(CM_App.timeReceiver);
            CM_App.timeReceiver = null;
        }
    }
    

    public static final boolean isActive()
    {
    	return CM_App.active;
    }
    public static final void setActive(boolean value)
    {
    	CM_App.active = value;   	
    }
    
    /**
     * Raises the count of started forms and returns the new value; 1 marks the first form to
     * start. At zero the active flag is reset first.
     */
    public static int retain()
    {
    	if(CM_App.refCount == 0)
    	{
    		CM_App.active = false;
    	}
    	++ CM_App.refCount;
    	return CM_App.refCount;
    }

    /**
     * Lowers the count and returns it; 0 means the last form has stopped, and active is then
     * reset.
     */
    public static int release()
    {
    	-- CM_App.refCount;
    	if(CM_App.refCount == 0)
    	{
    		CM_App.active = false;
    	}    
    	return CM_App.refCount;
    }

    public static final String getVersionName()
    {
        return VersionInfo.getVersionName();
    }
    
    public static final String getVersionString()
    {
        return getVersionName();
    }

    public final String getAppName()
    {
        return getString(com.lanrerex.app.vnotes.R.string.app_name);
    }
    
    public static final int[] getVersionCodes()
    {
        return VersionInfo.getVersionCodes();
    }

    public static int[] f()
    {
        return getVersionCodes();
    }

    public final void writeRtnRequestFile()
    {
        writeRestartMarker();
    }

    /**
     * Writes three bytes to CM-RTNREQ so that the next onCreate wipes stored data; an IOException
     * is printed and not rethrown.
     */
    public static void writeRestartMarker()
    {        
        try
        {
            byte[] data = "RTN".getBytes();
            FileOutputStream out = FileStreams.openOutput("CM-RTNREQ");
            out.write(data);
            out.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }

	public static VnoteManager getNotes()
	{
		return CM_App.notes;
	}

	/**
	 * Returns the same field as getNotes.
	 */
	public static VnoteManager getVoicemailManager()
	{
		return CM_App.notes;
	}

	public static boolean isRestart()
	{
		return CM_App.restart;
	}

	public static void setRestart(boolean value)
	{
		CM_App.restart = value;
	}

	public static boolean isReady()
	{
		return CM_App.ready;
	}

	public static void setReady(boolean value)
	{
		CM_App.ready = value;
	}

	public static boolean getPendingFlag()
	{
		return CM_App.pendingFlag;
	}
	
	/**
	 * A true flag always posts message 9000 with arg1 1. A false flag posts arg1 0 only when it
	 * changes the stored value. For example, with pendingFlag false, postFlag(false) sends
	 * nothing, while two calls of postFlag(true) send two messages.
	 */
	public static void postFlag(boolean flag)
	{
		if(flag || CM_App.pendingFlag != flag)
		{
			Message message = CM_App.messages.obtainMessage();            
			message.what = 9000;
			message.arg1 = (flag) ? 1 : 0;
			CM_App.messages.sendMessage(message);
		}
		CM_App.pendingFlag = flag;
	}

	/**
	 * Always records that a start was requested. It starts the service only when the app is not
	 * terminated, no start is in progress (no wake lock) and the service is not initialised (no
	 * commands).
	 */
	public static void requestStart()
	{
        CM_App.started = true;
		if(CM_App.state != 2 && 
			CM_App.wakeLock == null && 
			CM_App.commands == null)
		{
            CM_App.getInstance().startAppService();
		}
	}
	
	public static boolean isStarted()
	{
        return CM_App.started;
    }

    /**
     * Creates the wake lock once and acquires it, then sends APP_STARTED to CM_Service.
     * onServiceStarted or onServiceDestroyed releases it.
     */
    private synchronized void startAppService()
	{
		DebugLog.logForcedDebug(23, "Starting Service");
    	Context targetContext = CM_App.getInstance().getApplicationContext();
    	
 		if(CM_App.wakeLock == null)
		{
    		PowerManager manager = (PowerManager)targetContext.getSystemService(Context.POWER_SERVICE);
    	
    		CM_App.wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Starting CM_VnoteService");
    		// Without reference counting, repeated acquires do not stack, so the single release in
    		// onServiceStarted frees it.
    		CM_App.wakeLock.setReferenceCounted(false);
		}
    	CM_App.wakeLock.acquire();  
		
        Intent intent = new Intent(CM_App.getInstance(), CM_Service.class);
        intent.setAction("com.lanrerex.app.vnotes.APP_STARTED");
        
      	CM_App.getInstance().startService(intent);
	}
	
    /**
     * Reschedules the service timer 5000 ms ahead when a handler exists; forms call it when they
     * are not the first to start.
     */
    public static void pingService()
    {
        ServiceMessageHandler handler = CM_Service.getHandler();
        if(handler != null)
        {
            synchronized(handler)
            {
                queue.schedule(handler, 5000);
            }
        }
    }

	/**
	 * Empties one named private preference file; any exception is ignored.
	 */
	private void clearPreferences(String name)
	{
        try
        {
            SharedPreferences config = this.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            if(config != null)
            {
                SharedPreferences.Editor editor = config.edit();
                if(editor != null)
                {
                    editor.clear();
                    editor.commit();
                }
            }
        }
        catch(Exception e)
        {
        }
    }
            	    	
    /**
     * Reset by retain and release when the form count is zero; setActive sets it directly.
     */
    private static boolean active = false;
    /**
     * 0 before onCreate, 1 after it, 2 after onTerminate.
     */
    private static int state = 0;
    private static int refCount = 0;
    private static CM_App instance = null;
    private static DateTimeChangeReceiver timeReceiver;
    private static StorageStateReceiver mediaReceiver;
    private static ThreadPriorityTask commands;
    private static BlockServiceTimer queue;
    /**
     * Non-null while a service start is in progress; requestStart uses it to avoid a second start.
     */
    private static PowerManager.WakeLock wakeLock;
    private static boolean pendingFlag = false;
    private static boolean started = false;
    private static boolean restart = false;
    protected String tag;	
	protected static VnoteManager notes = null;
	protected static boolean ready = false;
}
