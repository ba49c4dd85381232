package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Play services' exception that carries the intent the player must answer.
 */
public class UserRecoverableAuthException extends Exception {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return new Intent(intent);
	}
}
