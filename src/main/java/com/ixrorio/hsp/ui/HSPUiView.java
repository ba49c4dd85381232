package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A view of the SDK screen, made for a uri.
 */
public abstract class HSPUiView {
	private final HSPUiUri uri;
	private View content;

	protected HSPUiView(HSPUiUri uri) {
		this.uri = uri;
	}

	public HSPUiUri getUri() {
		return uri;
	}

	/**
	 * Makes the view's content, once, when the view is first shown.
	 */
	protected abstract View onCreateView(Activity activity);

	View getContent(Activity activity) {
		if (content == null) {
			content = onCreateView(activity);
		}
		return content;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}
}
