/*
 * An action plus string parameters; setting a key again replaces its value, and an unset key reads
 * as null.
 */
package com.ixrorio.hsp.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * An SDK screen's action and its parameters.
 */
public final class HSPUiUri {
	private final String action;
	private final Map<String, String> parameters = new HashMap<>();

	HSPUiUri(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}

	public void setParameter(String key, String value) {
		parameters.put(key, value);
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}
}
