/*
 * Holds the analytics settings in one process-wide instance. start fills in the product name,
 * client key and interval. initialize copies a bundled key store into the app files directory and
 * derives the database, pid and key store paths from that directory. The worker reads these values
 * when it is constructed.
 */
package com.dallenia.android.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.lanrerex.integration.app.CM_App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AnalyticsConfig {
	private String dbName;
	private String clientKey;
	private String pidPath;
	private String keyStorePath;
	private int interval;
	private String version;
	private String productName;
	
	private static AnalyticsConfig instance = null;

	/**
	 * Creation is synchronized on the class, so concurrent first calls share one instance.
	 */
	public static AnalyticsConfig getInstance(){ 
		synchronized(AnalyticsConfig.class){
			if(instance == null) { 
				instance = new AnalyticsConfig(); 
			}
		}
		return instance; 
	} 
	
	/**
	 * Interval in seconds between repeating wakeups; the worker passes it to
	 * AlarmScheduler.schedule.
	 */
	public final void setInterval(int offTime){
		this.interval = offTime;
	}
	
	/*
	 * Installs the bundled key store and sets the file paths under the files directory
	 */
	
	public final void initialize(Context context){
		File filesDir = context.getApplicationContext().getFilesDir();
		Resources r = CM_App.getInstance().getApplicationContext().getResources();
		// A result of 0 means the resource is absent. The copy is then skipped, but the paths
		// below are still set.
		int resId = r.getIdentifier("dallenia_ks", "raw", "com.lanrerex.app.vnotes");
		if (resId == 0){
			Log.e("InstallKeyStoreFile()", "oops, Keystotre input file not found..");
		} else {
			InputStream inputStream = r.openRawResource(resId);
			Log.v("InstallKeyStoreFile()", "successful opn.. trying to write..");
			OutputStream rawOutputStream = null;
			try {
				// Any existing key store file is overwritten. If it cannot be opened, the input is
				// closed and nothing is copied.
				rawOutputStream = new FileOutputStream(filesDir.getAbsolutePath() + "/" + "dallenia_ks.bks");
			} catch (FileNotFoundException e1) {
				Log.v("InstallKeyStoreFile()", "oops, file not found..");
				e1.printStackTrace();
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (rawOutputStream != null) {
				byte[] buffer = new byte[1024];
				int length = 0;
				try {
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream. A
				// read error stops the copy, and the streams are still closed below.
				while ( (length = inputStream.read(buffer,0,buffer.length)) > 0 )
					rawOutputStream.write(buffer, 0, length);
				} catch (IOException e1) {
				e1.printStackTrace();
				}
				
				try {
					rawOutputStream.flush();
					rawOutputStream.close();
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Context applicationContext = context.getApplicationContext();
		String root = applicationContext.getFilesDir().getAbsolutePath();
		// Each call resets dbName to the bare path, dropping any suffix set earlier through
		// setDbName.
		dbName = root + "/" + "events";
		version = "1.0.0.0";
		pidPath = root + "/" + "titan.pid";
		keyStorePath = root + "/" + "dallenia_ks.bks";
	}
	
	public final void setClientKey(String key){
		clientKey = key;
	}
	
	public final String getClientKey(){
		return clientKey;
	}
	
	public final void setDbName(String name){
		dbName = name;
	}
	
	public final String getDbName(){
		return dbName;
	}

	public final void setProductName(String name){
		productName = name;
	}
	
	public final String getProductName(){
		return productName;
	}

	public final String getVersion(){
		return version;
	}
	
	public final String getPidPath(){
		return pidPath;
	}
	
	public final String getKeyStorePath(){
		return keyStorePath;
	}
	
	public final int getInterval(){
		return interval;
	}
	
	private AnalyticsConfig(){}
}
