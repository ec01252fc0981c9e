/*
 * Holds the state for building events: a DbManager, a JSONStringer writer, and a stack of open
 * container types with its depth. InitEventMgr must run before addNested, peekNested or popNested,
 * because it creates the list those methods use. Before that call, they throw
 * NullPointerException.
 */
package com.dallenia.titan;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONStringer;

final class ParameterHandler
{
  private DbManager eventManager = null;
  public JSONStringer writer=null;
  private boolean initialized=false;
  
  public String name;
  EmptyHolder helper=null;
  public boolean hasError = false;
  public List nestedObjects=null;
  public int nestingDepth=0;
  public boolean inArray=false;
  public final DbManager getEventManager()
  {
    return eventManager;
  }
  public ParameterHandler()
  {
  }
  public final void addNested(JsonContainerType entry)
  {
    // The depth rises with each push, so it tracks the list size as long as changes go only
    // through addNested and popNested.
    nestedObjects.add(entry);
    nestingDepth++;
  }

  public final void setInitialized(boolean set)
  {
    // The flag is also pushed to the DbManager when one exists, so both stay in step.
    initialized = set;
    if(eventManager!=null)
    	eventManager.setInitialized(initialized);
  }
  public final boolean InitEventMgr(String connection_string, boolean localDatabase)
  {
	boolean result=false;
	// The localDatabase argument becomes the initialized flag and is handed to DbManager.init.
	initialized = localDatabase;
	eventManager = new DbManager(connection_string);
	nestedObjects = new ArrayList();
	if(eventManager==null)
		Log.e("HandleParameters::InitEventMgr() Failed", "manager is null");
	else if (eventManager.init(initialized) != TitanError.titan_error_success)
		Log.e("HandleParameters::InitEventMgr() Failed", "Manager Init() Failed");
	else
		result=true;
	// Returns true only when DbManager.init reported titan_error_success.
	return result;
  }

  public final JsonContainerType
    peekNested()
  {
    // Returns the most recently pushed type, or null when the stack is empty.
    JsonContainerType entry=null;
    if(nestedObjects.size()>0)
    	entry = (JsonContainerType) nestedObjects.get(nestedObjects.size()-1);
    return entry;
  }
  public final boolean
    popNested()
  {
	boolean success = true;
    // The last remaining entry is never removed. With one entry, size minus one is 0, so the
    // method logs and returns false. With three entries, it removes the top one, leaving two, and
    // decrements nestingDepth.
    if(nestedObjects.size()-1>0)
    {
      nestedObjects.remove(nestedObjects.size()-1);
      nestingDepth--;
      success=true;
    }else
    {
      Log.e("Titan::popNestedObjectType():","Pop Failed!  Nothing to pop off!");
      success = false;
    }
    return success;
  }

}
