/*
 * Downloads an upgrade package for UpgradeManager in two network steps. It first fetches the
 * version JSON from buildVersionUrl and pulls the package URL out with parseEntryUrl, then
 * downloads that URL and saves it. The state field selects which step a response belongs to, and
 * one final status goes to the UpgradeResultListener. The manager's lock, upgrading flag and
 * two-minute timeout are shared, and a cancel sends status 4 to the manager's callback instead of
 * the listener.
 */
package com.lanrerex.integration.data;

import java.util.Map;

import com.lanrerex.integration.diagnostics.DebugLog;

public final class UpgradeRequest implements StatusListener, ResponseListener
{
  final UpgradeManager manager;
  private FormPostTask downloader;
  private UpgradeResultListener listener;
  /**
   * Set by cancel, so a response that arrives later reports status 4 instead of a result.
   */
  private boolean cancelled;
  /**
   * 0 while the version JSON is fetched, 1 while the package downloads.
   */
  private int state;
  private String upgradeUrl;
  
  protected UpgradeRequest(UpgradeManager theManager)
  {
    this.manager = theManager;
    this.downloader = null;
    this.listener = null;
    this.cancelled = false;
    this.state = 0;
    this.upgradeUrl = null;
  }
  
  public final int cancel()
  {
    synchronized (this.manager.lock)
    {
      this.listener = null;
      manager.upgrading = false;
      this.cancelled = true;
      // With a task running, its status events go to onStatus; with none, the cancellation is
      // reported at once.
      if (this.downloader != null)
      {
        this.downloader.setListener(this);
        this.downloader = null;
      }
      else
      {
        onStatus(4);
      }
    }
    return 0;
  }
  
  public final int start(UpgradeResultListener aListener)
  {
    this.listener = aListener;
    this.cancelled = false;
    // Only one download runs at a time; a second start reports 1 and returns it.
    if (manager.upgrading)
    {
      this.listener.onResult(1);
      this.listener = null;
      return 1;
    }
    this.state = 0;
    
    String urlPath = UpgradeManager.buildVersionUrl();
    DebugLog.logInfo(23, "json url: " + urlPath);
    this.downloader = new FormPostTask(urlPath);
    
    Map headers = UpgradeManager.getRequestHeaders();
    // Missing headers fail at once with status 2, before any network call.
    if (headers == null)
    {
      manager.upgrading = false;
      this.cancelled = false;
      if (this.listener != null)
      {
        this.listener.onResult(2);
        this.listener = null;
      }
      return 2;
    }
    if (headers.size() > 0) {
      this.downloader.configure(headers, this);
    } else {
      this.downloader.configure(null, this);
    }
    // One timeout covers both steps; it is not restarted for the package download.
    manager.startTimeout();
    this.downloader.start();
    
    manager.upgrading = true;
    return 0;
  }
  
  @Override
  public final void onStatus(int status)
  {
    // Forwards the status once to the callback registered by stopUpgrade, then drops it.
    if (this.manager.callback != null)
    {
      this.manager.callback.onFailed(status);
      this.manager.callback = null;
    }
  }
  
  // State 0 fetches the version JSON holding the package URL, state 1 downloads the package.
  @Override
  public final void onResponse(ResponseStream response, int status)
  {
    switch (this.state)
    {
    case 0: 
      if (response != null)
      {
        try
        {
          // A read or parse failure leaves upgradeUrl unchanged, and a null URL fails below with
          // status 2.
          this.upgradeUrl = UpgradeManager.parseEntryUrl(response.readString());
        }
        catch (Exception e) {}
      }
      synchronized (this.manager.lock)
      {
        this.downloader = null;
        // A cancel that arrived during the request takes precedence over any result.
        if (this.cancelled)
        {
          this.manager.upgrading = false;
          this.cancelled = false;
          onStatus(4);
        }
        else if (this.listener != null)
        {
          if (status == 0)
          {
            String urlPath = this.upgradeUrl;
            if (urlPath != null) {
              DebugLog.logInfo(23, "upgrade url: " + urlPath);
            } else {
              DebugLog.logInfo(23, "upgrade url: NULL");
            }
            this.state = 1;
            Map headers = UpgradeManager.getRequestHeaders();
            // The package download needs both headers and a non-empty URL; otherwise this step
            // ends with status 2.
            if ((headers != null) && (urlPath != null) && (urlPath.length() != 0))
            {
              this.downloader = new FormPostTask(urlPath);
              if (headers.size() > 0) {
                this.downloader.configure(headers, this);
              } else {
                this.downloader.configure(null, this);
              }
              this.manager.upgrading = true;
              this.downloader.start();
            }
            else
            {
              this.manager.cancelTimeout();
              this.manager.upgrading = false;
              this.cancelled = false;
              if (this.listener != null)
              {
                this.listener.onResult(2);
                this.listener = null;
              }
            }
          }
          else
          {
            // A non-zero status ends the request here and is passed to onStatus unchanged.
            this.manager.cancelTimeout();
            this.manager.upgrading = false;
            this.cancelled = false;
            onStatus(status);
          }
        }
      }
      break;
    case 1: 
      this.manager.upgrading = false;
      if (response != null)
      {
        try
        {
          // A save that fails or throws turns the status into 2 and removes the partial file
          // through deleteApk.
          if (!response.saveTo("cm-android.apk", this.downloader))
          {
            status = 2;
            UpgradeManager.deleteApk();
          }
        }
        catch (Exception exception)
        {
          status = 2;
          UpgradeManager.deleteApk();
        }
      }
      synchronized (this.manager.lock)
      {
        this.downloader = null;
        if (this.cancelled)
        {
          this.cancelled = false;
          onStatus(4);
        }
        else if (this.listener != null)
        {
          this.listener.onResult(status);
          this.listener = null;
        }
      }
      break;
    default: 
      DebugLog.logError(23, "Invalid upgr state: " + this.state, new Object[0]);
      break;
    }
  }
}
