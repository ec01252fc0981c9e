/*
 * Saves events that arrive during an upload as one JSON object per line in ae_cache under the
 * files directory. It replays them later by posting each line back through AnalyticsEngine.post
 * and then deleting the file. Both methods lock on the class, so appends and replays never
 * interleave, even across instances.
 */
package com.dallenia.android.analytics;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCache {
	private String cachePath;
	private final String cacheName = "ae_cache";
	
	public final void replay(){
		synchronized(EventCache.class){
			try {
				File file = new File(cachePath);
				if(file.exists())
				{
					FileInputStream fstream = new FileInputStream(file);
					DataInputStream in = new DataInputStream(fstream);
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					String line;
					// A line that fails to parse or lacks the name key is skipped, and the
					// remaining lines are still posted.
					while ((line = br.readLine()) != null)   {
						try {
							JSONObject data = new JSONObject(line);
							String eventName = data.getString(AnalyticsEngine.EVENT_ID);
							// The name is removed because post adds it back.
							data.remove(AnalyticsEngine.EVENT_ID);
							AnalyticsEngine.post(eventName, data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					br.close();
					// Deleted only after the whole file is read, so skipped lines are discarded
					// with it.
					file.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void append(JSONObject event){
		synchronized(EventCache.class){
			try {
				File file = new File(cachePath);
				if(!file.exists())
				{
					file.createNewFile();
				}
				
			    BufferedWriter bout = new BufferedWriter(new FileWriter(file, true));
			    bout.write(event.toString());
			    bout.newLine();
			    bout.close();
		 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public EventCache(Context context){
	    this.cachePath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + cacheName;
	}
}
