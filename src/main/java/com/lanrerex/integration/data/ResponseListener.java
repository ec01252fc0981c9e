/*
 * FormPostTask calls this once with the response stream, null on failure, and the status code.
 */
package com.lanrerex.integration.data;

public interface ResponseListener {

	void onResponse(final ResponseStream response, final int i);

}
