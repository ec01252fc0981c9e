/*
 * Gives the rest of the app static access to one Titan event builder. Constructing a wrapper
 * creates a Titan and stores it in a static field. Each static method forwards its arguments to
 * that Titan and returns the Titan's result unchanged. A wrapper must therefore be constructed
 * before any static call, and a later wrapper replaces the Titan an earlier one installed.
 */
package com.dallenia.android.analytics.titan;

import android.content.Context;

import com.lanrerex.build.Config;
import com.dallenia.titan.EncryptionType;
import com.dallenia.titan.Titan;
import com.dallenia.titan.TitanError;

import org.json.JSONException;

public class SMTitanWrapper {
	
	/**
	 * Null before the first wrapper exists and after the installing wrapper is released; every
	 * static method throws NullPointerException while it is null.
	 */
	static private Titan instance=null;
	/**
	 * Kept per wrapper so release can check whether the static field still holds this wrapper's
	 * Titan.
	 */
	private Titan own;
	
	public static void setDebugMode(boolean mode)
	{
		instance.setLogEnabled(mode);
	}
	public SMTitanWrapper(Context ctx) {
		// The second argument is true only when Config.releaseBuild is false.
		instance = own = new Titan(ctx,!Config.releaseBuild);
	}
	@Override
	protected void finalize() {
		// Reached when the garbage collector finalizes the wrapper; nothing else in this class
		// calls it.
		release();
		
	}
	/**
	 * Clears the shared static field while it still holds this wrapper's Titan; a newer wrapper's
	 * instance stays. Static calls then throw until another wrapper is constructed.
	 */
	private synchronized void release()
	{
		if (instance == own)
			instance = null;
	}
	public static boolean initialize(String address, String path,
			String accountName, String siteName, String usid, String certName) {
		return instance.initialize(address, path, accountName, siteName, usid, certName);
	}
	
	public static TitanError startObject(String Place) throws JSONException
	{
		return instance.beginEvent(Place);
	}
	public static TitanError endObject()
	{
		return instance.send();
	}
	public static TitanError upload()
	{
		return instance.upload();
	}
	public static TitanError getLastResult()
	{
		return instance.endEvent();
	}
	
// adding Plain
    public static TitanError putPlain( String what )
	{
		// Always passes ENCRYPT_NONE as the encryption type.
		return  instance.addEncodedString(what, EncryptionType.ENCRYPT_NONE);
	}
    
    /**
     * Each put method passes a name with its value to the Titan's named add call, while each add
     * method and setFlag pass only the value.
     */
    public static TitanError putString(String ph, String what)
	{
		return instance.addNamedString(ph, what);
	}
    public static TitanError setFlag(boolean what)
	{
		return instance.addBool(what);
	}
    public static TitanError putInt(String ph, int what)
	{
		return instance.addNamedInt32(ph, what);
	}
    public static TitanError addInt(int what)
	{
		return instance.addInt32( what );
	}
    public static TitanError putLong(String ph, long what)
	{
		return instance.addNamedInt64(ph, what);
	}
    public static TitanError addLong(long what)
	{
		return instance.addInt64( what );
	}
    public static TitanError putDouble(String ph, double what)
	{
		return instance.addNamedFloat64( ph, what );
	}
    public static TitanError addDouble( double what )
	{
		return instance.addFloat64( what );
	}
    public static TitanError putBoolean(String ph, boolean what)
	{
		return instance.addNamedBool( ph, what );
	}
	
	// begin array
    public static TitanError beginArray( )
	{
		return instance.beginObject();
	}
    public static TitanError beginNamedArray( String what )
	{
		return instance.beginNamedObject(what);
	}
    public static TitanError endArray( )
	{
		return instance.endObject2();
	}
	//begin Object
    public static TitanError beginNamedObject( String what )
	{
		return instance.beginNamedArray(what);
	}
    public static TitanError popObject( )
	{
		return instance.endArray2( );
	}
}
