package com.galvilor.advertising;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Static properties store plus a close-button factory. get loads the bundled psm.properties on
 * first use and returns an empty string for absent keys. loadSdkProps rebuilds the store from the
 * default file, then from an override file.
 */
public class P {

	// Storage for the loaded properties
	private static Properties _properties = null;
	
	private static String _defaultFileName = "psm.properties";
	
	public static Button getCloseButton(String inIsUsingExternalClose, Context context) {
		Button aButton = new Button(context);
		
		// Any value other than exactly "true" gives a 50 by 50 button with the bundled close
		// image, and "true" gives a transparent button. A null argument throws
		// NullPointerException.
		if (!inIsUsingExternalClose.equals("true")) {
							
			Drawable bg = Drawable.createFromStream(context.getClassLoader().getResourceAsStream("pinsightmedia/mraid_close_default.png"), "");
				
			aButton.setWidth(50);
			aButton.setHeight(50);
			aButton.setBackgroundDrawable(bg);
		}
		else {		
			aButton.setBackgroundColor(0);
		}
		
		return aButton;	
	}
	
	public static String get(String key) {
		if (_properties == null) {
			loadSdkProps("");
		}
		
		String value = _properties.getProperty(key);
		
		if (value == null) {
			value = "";	
		}
		return value;
	}
	
	public static void set(String key, String value) {
		// Before any load there is no store, so the value is silently dropped.
		if (_properties != null) {
			_properties.setProperty(key, value);
		}
	}
	
	public static void loadSdkProps(String alternateFileName) {
	
		// A fresh store is made first, so a missing or failed read leaves it empty rather than
		// null, and earlier set values are lost.
		_properties = new Properties();
		try {
	
			InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(_defaultFileName);
	
			if(is == null) {
				System.out.println("Default properties file: " + _defaultFileName + " not found.");
			} else {
				_properties.load(is);
				// load the override file
				is = Thread.currentThread().getContextClassLoader().getResourceAsStream(alternateFileName);
				// The override loads into the same store, so keys it shares with the default take
				// the override's values.
				if(is == null) {
					System.out.println("Please add " + alternateFileName + " to the class path");
				} else {
					_properties.load(is);
	
					System.out.println("The properties are now loaded from default and: " + alternateFileName);
					System.out.println("properties: " + _properties);
				}
			}
		} catch(IOException e) {
			System.err.println("Failed to open property file: fileName");
			e.printStackTrace();        	 
		}
	} 
}
