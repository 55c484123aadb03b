/*
 * Stand-in for PhoneGap 1.x's com.phonegap.api.PluginResult: this project's own small
 * replacement, with only the members the app's plugins and com.phonegap.DroidGap use.
 */
package com.phonegap.api;

import org.json.JSONObject;

/**
 * What a plugin action answers: a status and a message, handed to the page's callback.
 * getStatus() is the status's ordinal (NO_RESULT 0, OK 1, INVALID_ACTION 2, ERROR 3) and
 * getMessage() the message as a JavaScript literal: a quoted string, or a number for
 * (Status,int); with (Status) alone it is the quoted status name.
 */
public class PluginResult {

	/**
	 * PhoneGap's enum has more statuses, so its INVALID_ACTION and ERROR numbers differ from
	 * these.
	 */
	public enum Status { NO_RESULT, OK, INVALID_ACTION, ERROR }

	private final int status;
	private final String message;

	public PluginResult(Status status) {
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status.ordinal();
		this.message = JSONObject.quote(message);
	}

	public PluginResult(Status status, int i) {
		this.status = status.ordinal();
		this.message = String.valueOf(i);
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
