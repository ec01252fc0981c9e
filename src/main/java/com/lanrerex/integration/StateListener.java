/*
 * Callback for reporting request state and messages, and finding a request by index.
 */
package com.lanrerex.integration;

import com.lanrerex.integration.connectivity.NetRequest;

public interface StateListener {

	void notifyState(NetRequest netRequest, int resource);

	void notifyMessage(NetRequest request, ServiceListener serviceListener);

	NetRequest lookup(int index);
}
