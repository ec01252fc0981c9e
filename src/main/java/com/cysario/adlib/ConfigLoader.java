/*
 * Picks a config URL from the server mode set in AppPrefs, puts the app name and version into it,
 * and starts a background thread running ConfigFetcher with this loader and that URL.
 */
package com.cysario.adlib;

import android.content.Context;

final class ConfigLoader
{
	int version;
	Context context;
	
	public ConfigLoader(Context context, String appName)
	{
		// VERSION already holds 2 here, because field initializers run before the constructor
		// body.
		version = VERSION;
		this.context = context;
		fetchConfig(context, appName);
	}

	private int VERSION = 2;

	final void fetchConfig(Context context, String appName)
	{
		String fileUrl = null;
		// Checks run in this order, so production wins if several modes are set, and no fetch
		// starts if none is.
		if (AppPrefs.isProductionServer(context))
		{
			fileUrl = (PRODUCTION_CONFIG_URL);
		}
		else if (AppPrefs.isQaServer(context))
		{
			fileUrl = (QA_CONFIG_URL);
		}
		else if (AppPrefs.isDevServer(context))
		{
			fileUrl = (DEV_CONFIG_URL);
		}
		else if (AppPrefs.isStageServer(context))
		{
			fileUrl = (STAGE_CONFIG_URL);
		}
		if (fileUrl != null)
		{
			StringBuilder sb = new StringBuilder(appName);
            // For example, appName "game" with version 2 gives "game-v2", which replaces APPNAME
            // in the URL.
            if (version > 1)
            {
            	sb.append("-v");
                sb.append(version);
            }
			final String source = fileUrl.replace("APPNAME", sb.toString());
			Thread thread = new Thread(new ConfigFetcher(this, source));
			thread.start();
		}
	}

	private static final String STAGE_CONFIG_URL =
	        "https://adconfig-stage.example/sdk2/APPNAME.xml";
	private static final String DEV_CONFIG_URL =
	        "https://adconfig-dev.example/sdk2/APPNAME.xml";
	private static final String QA_CONFIG_URL =
	        "https://adconfig-qa.example/sdk2/APPNAME.xml";
	private static final String PRODUCTION_CONFIG_URL =
	        "https://adconfig.example/sdk2/APPNAME.xml";


}
