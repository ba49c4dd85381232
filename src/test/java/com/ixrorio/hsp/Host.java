/*
 * Drives the emulated device until an SDK flow settles: run() idles the main looper and calls
 * step() until five 50 ms rounds pass with no event and no worker thread alive. Each step handles
 * one pending event in priority order: a started intent (answering consent, opening the UI screen,
 * or opening Google login over it), then a finishing Google login whose result goes back to ui,
 * then a finishing ui. AsyncTask bodies run on real threads counted in workers.
 */
package com.ixrorio.hsp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.ixrorio.hsp.ui.HSPUiActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Does Android's and the player's part for the SDK: starts each started activity, hands each
 * result back to its caller, answers Google's consent and waits for the login's worker thread.
 */
public final class Host {
	public final List<String> logins = new CopyOnWriteArrayList<>();
	public final List<Integer> googleResults = new CopyOnWriteArrayList<>();
	public final HSPCore.HSPLoginCB callback = (result, isPlayable) -> logins.add(result + " playable=" + isPlayable);
	public boolean acceptConsent = true;
	public ActivityController<HSPUiActivity> ui;
	private ActivityController<GoogleLoginActivity> google;
	private Intent googleIntent;
	private final AtomicInteger workers = new AtomicInteger();

	public Host() {
		// The counter rises before the thread starts and falls in finally, so run() never sees
		// zero while a task is pending or after one throws.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			workers.incrementAndGet();
			new Thread(() -> {
				try {
					task.run();
				} finally {
					workers.decrementAndGet();
				}
			}).start();
		});
	}

	/** Runs until nothing has happened for a quarter of a second. */
	public Host run() throws InterruptedException {
		// Any event or live worker resets quiet to 0; five quiet rounds of 50 ms make the quarter
		// second.
		for (int quiet = 0; quiet < 5; quiet = step() || workers.get() > 0 ? 0 : quiet + 1) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		return this;
	}

	private boolean step() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent with no component is the consent request, answered on the open Google
		// activity, so google must be set here.
		if (intent != null && intent.getComponent() == null) {
			shadowOf(google.get()).receiveResult(intent, acceptConsent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
		} else if (intent != null && intent.getComponent().getClassName().equals(HSPUiActivity.class.getName())) {
			ui = Robolectric.buildActivity(HSPUiActivity.class, intent).setup();
		} else if (intent != null) {
			// Another activity now covers the screen, so ui is paused first; the intent is kept to
			// route the result back.
			ui.pause();
			googleIntent = intent;
			google = Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup();
		} else if (google != null && google.get().isFinishing()) {
			int code = shadowOf(google.get()).getResultCode();
			googleResults.add(code);
			google.pause();
			// The result reaches ui before it resumes and before the Google activity is destroyed.
			shadowOf(ui.get()).receiveResult(googleIntent, code, null);
			ui.resume();
			google.stop().destroy();
			google = null;
		} else if (ui != null && ui.get().isFinishing()) {
			ui.pause().stop().destroy();
			ui = null;
		} else {
			return false;
		}
		return true;
	}
}
