package com.ixmevex.server;

/**
 * Receives the vendor server's answer to one request; an empty string stands for a refusal or a
 * failed request.
 */
public interface WEMXServerCallback {
	public void onResult(String result);
}
