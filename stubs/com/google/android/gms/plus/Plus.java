package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' Plus API: the name of the client's signed-in account.
 */
public final class Plus {
	public static final class AccountApi {
		public static String getAccountName(GoogleApiClient client) {
			return client.accountName;
		}
	}
}
