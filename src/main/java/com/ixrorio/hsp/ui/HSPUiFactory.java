/*
 * Turns an action into an SDK view, either the Google login view or a WebView for a URL; any other
 * action throws.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.cynebex.hsp.auth.login.view.GoogleLoginView;

public final class HSPUiFactory {
	public static HSPUiUri getUiUri(String action) {
		return new HSPUiUri(action);
	}

	/**
	 * auth.login.google is the Google login; auth.login.webview a WebView that loads weburl.
	 */
	static HSPUiView createView(final HSPUiUri uri) {
		if ("auth.login.google".equals(uri.getAction())) {
			return new GoogleLoginView(uri);
		}
		if (!"auth.login.webview".equals(uri.getAction())) {
			throw new IllegalArgumentException("unknown action: " + uri.getAction());
		}
		return new HSPUiView(uri) {
			private WebView webView;

			@Override
			protected View onCreateView(Activity activity) {
				webView = new WebView(activity);
				// The weburl parameter is loaded once, when the view's content is first made.
				webView.loadUrl(uri.getParameter("weburl"));
				return webView;
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
				// Saves and restores the WebView's history through the activity's bundle, so a
				// recreated screen shows the same page.
				webView.saveState(outState);
			}

			@Override
			public void onRestoreInstanceState(Bundle savedInstanceState) {
				webView.restoreState(savedInstanceState);
			}
		};
	}
}
