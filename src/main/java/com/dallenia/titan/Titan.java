package com.dallenia.titan;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Builds one event at a time as JSON, stores it through DbManager when it is sent, and posts the
 * stored events to the server address on upload. An event's body is an array; objects and arrays
 * nest inside it.
 */
public final class Titan
{
  private final ParameterHandler handler = new ParameterHandler();
  private final TitanStatus status = new TitanStatus();
  private boolean logEnabled;
  private String address;
  private String siteName;
  private String usid;

  public Titan(Context context, boolean logEnabled)
  {
    this.logEnabled = logEnabled;
  }

  public final void setLogEnabled(boolean enabled)
  {
    logEnabled = enabled;
  }

  private TitanError result(TitanError error, String message)
  {
    status.SetResult(error, message);
    if (logEnabled && error != TitanError.titan_error_success)
      Log.d("Titan", error + " " + message);
    return error;
  }

  private TitanError result(TitanError error)
  {
    return result(error, "");
  }

  /**
   * accountName (the pid file) and certName (the key store) are not needed for a plain post.
   */
  public final boolean initialize(String address, String path, String accountName, String siteName, String usid, String certName)
  {
    this.address = address;
    this.siteName = siteName;
    this.usid = usid;
    if (address == null)
      return result(TitanError.titan_error_url_is_null) == TitanError.titan_error_success;
    if (path == null)
      return result(TitanError.titan_error_path_is_null) == TitanError.titan_error_success;
    return handler.InitEventMgr(path, true);
  }

  public final TitanError beginEvent(String name) throws JSONException
  {
    if (handler.getEventManager() == null)
      return result(TitanError.titan_error_coinitialize_not_called);
    if (handler.writer != null)
      return result(TitanError.titan_error_event_in_progress);
    handler.name = name;
    handler.hasError = false;
    handler.nestedObjects.clear();
    handler.nestingDepth = 0;
    handler.writer = new JSONStringer();
    handler.writer.array();
    handler.addNested(JsonContainerType.objArray);
    return result(TitanError.titan_error_success);
  }

  /**
   * Ends the event in progress and stores it.
   */
  public final TitanError send()
  {
    if (handler.writer == null)
      return result(TitanError.titan_error_no_event_in_progress);
    if (handler.nestingDepth > 1)
      return result(TitanError.titan_error_elements_in_progress);
    TitanError rc = TitanError.titan_error_failed;
    try
    {
      handler.writer.endArray();
      if (!handler.hasError)
        rc = handler.getEventManager().store(handler.name, handler.writer.toString());
    }
    catch (JSONException e)
    {
    }
    handler.writer = null;
    return result(rc);
  }

  /**
   * The result of the last call.
   */
  public final TitanError endEvent()
  {
    return status.getErrorCode();
  }

  // name is null for an array element and set for an object member
  private TitanError check(String name)
  {
    JsonContainerType top = handler.writer != null ? handler.peekNested() : null;
    if (top == null)
      return TitanError.titan_error_no_event_in_progress;
    if (name == null && top == JsonContainerType.objObject)
      return TitanError.titan_error_array_function_used_on_object;
    if (name != null && top == JsonContainerType.objArray)
      return TitanError.titan_error_object_function_used_on_array;
    return TitanError.titan_error_success;
  }

  private TitanError put(String name, Object value)
  {
    TitanError rc = check(name);
    if (rc == TitanError.titan_error_success)
      try
      {
        if (name != null)
          handler.writer.key(name);
        handler.writer.value(value);
      }
      catch (JSONException e)
      {
        handler.hasError = true;
        rc = TitanError.titan_error_failed;
      }
    return result(rc);
  }

  private TitanError open(String name, JsonContainerType type)
  {
    TitanError rc = check(name);
    if (rc == TitanError.titan_error_success)
      try
      {
        if (name != null)
          handler.writer.key(name);
        if (type == JsonContainerType.objObject)
          handler.writer.object();
        else
          handler.writer.array();
        handler.addNested(type);
      }
      catch (JSONException e)
      {
        handler.hasError = true;
        rc = TitanError.titan_error_failed;
      }
    return result(rc);
  }

  private TitanError close(JsonContainerType type)
  {
    if (handler.writer == null)
      return result(TitanError.titan_error_no_event_in_progress);
    if (handler.peekNested() != type || !handler.popNested())
      return result(type == JsonContainerType.objObject ? TitanError.titan_error_no_object_in_progress : TitanError.titan_error_no_array_in_progress);
    try
    {
      if (type == JsonContainerType.objObject)
        handler.writer.endObject();
      else
        handler.writer.endArray();
    }
    catch (JSONException e)
    {
      handler.hasError = true;
      return result(TitanError.titan_error_failed);
    }
    return result(TitanError.titan_error_success);
  }

  public final TitanError addEncodedString(String value, EncryptionType encryption)
  {
    if (encryption != EncryptionType.ENCRYPT_NONE)
      return result(TitanError.titan_error_function_not_supported);
    return put(null, value);
  }

  public final TitanError addNamedString(String name, String value) { return put(name, value); }
  public final TitanError addBool(boolean value) { return put(null, value); }
  public final TitanError addNamedBool(String name, boolean value) { return put(name, value); }
  public final TitanError addInt32(int value) { return put(null, value); }
  public final TitanError addNamedInt32(String name, int value) { return put(name, value); }
  public final TitanError addInt64(long value) { return put(null, value); }
  public final TitanError addNamedInt64(String name, long value) { return put(name, value); }
  public final TitanError addFloat64(double value) { return put(null, value); }
  public final TitanError addNamedFloat64(String name, double value) { return put(name, value); }

  public final TitanError beginObject() { return open(null, JsonContainerType.objObject); }
  public final TitanError beginNamedObject(String name) { return open(name, JsonContainerType.objObject); }
  public final TitanError endObject2() { return close(JsonContainerType.objObject); }
  public final TitanError beginNamedArray(String name) { return open(name, JsonContainerType.objArray); }
  public final TitanError endArray2() { return close(JsonContainerType.objArray); }

  /**
   * Posts every stored event to the address as one JSON object. The events are deleted only when
   * the server answers 2xx; otherwise they stay for the next upload.
   */
  public final TitanError upload()
  {
    DbManager manager = handler.getEventManager();
    if (manager == null)
      return result(TitanError.titan_error_coinitialize_not_called);
    try
    {
      PendingRequest request = manager.pending();
      if (request.count == 0)
        return result(TitanError.titan_error_success);
      request.params.put("product", siteName);
      request.params.put("version", usid);
      byte[] body = new JSONObject(request.params).toString().getBytes("UTF-8");
      HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();
      int code = connection.getResponseCode();
      connection.disconnect();
      if (code / 100 != 2)
        return result(TitanError.titan_error_send, "HTTP " + code);
      manager.remove(request);
    }
    catch (IOException e)
    {
      return result(TitanError.titan_error_send, e.toString());
    }
    catch (JSONException e)
    {
      return result(TitanError.titan_error_failed, e.toString());
    }
    return result(TitanError.titan_error_success);
  }
}
