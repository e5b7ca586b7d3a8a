/*
 * Receives a GET's outcome on the request's own background thread.
 */
package com.belnovo.overseas.sdk.net;

import java.io.IOException;

public interface RequestListener {

	void onIOException(IOException e, Exception ex);

	void onComplete(String response);
}
