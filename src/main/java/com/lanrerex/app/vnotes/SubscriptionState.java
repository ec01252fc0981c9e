/*
 * Mutable subscription record; statusCode starts at -1, matching none of the codes
 * DeviceCapabilities checks.
 */
package com.lanrerex.app.vnotes;

import com.lanrerex.vtt.VttPlan;

public final class SubscriptionState
{
	SubscriptionState()
	{
	}
	public String accountNumber;
	public String accountName;
	public long expiryTime;
	public int subscriptionType;
	public String planId;
	public VttPlan currentPlan;
	public VttPlan activePlan;
	public int statusCode = -1;

}
