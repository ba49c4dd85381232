package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Play services' token API: the first request for an account asks for the player's
 * consent; later requests get a fresh token.
 */
public final class GoogleAuthUtil {
	private static final Set<String> consentAsked = Collections.synchronizedSet(new HashSet<String>());

	public static String getToken(Context context, String accountName, String scope) throws UserRecoverableAuthException {
		if (consentAsked.add(accountName)) {
			throw new UserRecoverableAuthException("NeedPermission",
					new Intent("com.google.android.gms.auth.CONSENT").putExtra("authAccount", accountName).putExtra("scope", scope));
		}
		return UUID.randomUUID().toString();
	}

	/** Each token is fresh, so there is no cache to clear: this only logs. */
	public static void clearToken(Context context, String token) {
		Log.d("GoogleAuthUtil", "clearToken " + token);
	}
}
