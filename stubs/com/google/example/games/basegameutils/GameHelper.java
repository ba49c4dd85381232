package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for the games sample's sign-in helper, on the device's Google accounts: sign-in takes
 * the first account of the listening activity's device; with none, it is cancelled and fails.
 */
public class GameHelper {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final GoogleApiClient client = new GoogleApiClient();
	private GameHelperListener listener;
	private boolean userInitiated;
	private boolean cancelled;

	public GoogleApiClient getApiClient() {
		return client;
	}

	public void setMaxAutoSignInAttempts(int max) {
	}

	public void setShowErrorDialogs(boolean show) {
	}

	/** The listener is the activity that signs in. */
	public void setup(GameHelperListener listener) {
		this.listener = listener;
	}

	public boolean isConnectOnStart() {
		return !cancelled;
	}

	public boolean isUserInitiatedSignIn() {
		return userInitiated;
	}

	public boolean isSignInCancelled() {
		return cancelled;
	}

	/** Sign-in ends before its call returns. */
	public boolean isConnecting() {
		return false;
	}

	public void beginUserInitiatedSignIn() {
		userInitiated = true;
		onStart(null);
	}

	public void onStart(Activity activity) {
		Account[] accounts = AccountManager.get(((Context) listener).getApplicationContext()).getAccountsByType("com.google");
		cancelled = accounts.length == 0;
		client.accountName = cancelled ? null : accounts[0].name;
		if (cancelled) {
			listener.onSignInFailed();
		} else {
			listener.onSignInSucceeded();
		}
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	public void signOut() {
		client.accountName = null;
		userInitiated = false;
	}
}
