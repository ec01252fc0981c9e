package com.lanrerex.integration;

import com.lanrerex.integration.app.IntentHandler;

/**
 * The integration layer's handler of the intents the service posts (airplane mode, call state,
 * OMA DM parameter changes): ResellerManager, the carrier backend of ConfigStore.
 */
public interface IntegrationHandler extends IntentHandler
{
	public static IntegrationHandler getInstance()
	{
		return ResellerManager.getInstance();
	}
}
