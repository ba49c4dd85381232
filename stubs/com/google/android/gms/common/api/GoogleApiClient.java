package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API client: connected while it holds a signed-in account.
 */
public class GoogleApiClient {
	/** The signed-in account's name, or null. */
	public String accountName;

	public boolean isConnected() {
		return accountName != null;
	}
}
