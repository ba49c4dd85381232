package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixrorio.hsp.HSPCore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the stack of SDK views, the top one current, and the one HSPUiActivity that shows them.
 * View work runs on the main thread.
 */
public final class HSPUiLauncher {
	private static final HSPUiLauncher instance = new HSPUiLauncher();

	private final List<HSPUiView> views = new CopyOnWriteArrayList<>();
	private final List<HSPUiEventListener> listeners = new CopyOnWriteArrayList<>();
	private HSPUiActivity activity;
	private MainViewContainer container;

	public interface HSPUiEventListener {
		void onShow();

		void onHide();

		void onClose();

		void onUserInteraction();

		void onRotate(int orientation);
	}

	/**
	 * Shows the current view on the screen and hands it the results of the activities it started.
	 */
	public final class MainViewContainer extends FrameLayout {
		MainViewContainer(Context context) {
			super(context);
		}

		public void notifyActivityResult(int requestCode, int resultCode, Intent data) {
			HSPUiView view = getCurrentView();
			if (view != null) {
				view.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public static HSPUiLauncher getInstance() {
		return instance;
	}

	public static void runOnMain(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	public HSPUiView getCurrentView() {
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	public Activity getActivity() {
		return activity;
	}

	public MainViewContainer getMainViewContainer() {
		return container;
	}

	/**
	 * Puts the uri's view on top, shown in the running screen or in a new one; with
	 * _closecurrentview=true the current view closes first.
	 */
	public void launch(final HSPUiUri uri) {
		runOnMain(() -> {
			if ("true".equals(uri.getParameter("_closecurrentview")) && !views.isEmpty()) {
				removeView(getCurrentView());
			}
			views.add(HSPUiFactory.createView(uri));
			if (activity != null) {
				showCurrentView();
			} else {
				Context context = HSPCore.getInstance().getContext();
				context.startActivity(new Intent(context, HSPUiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
	}

	/**
	 * Closes every view; the screen stays for the next launch.
	 */
	public void closeAllView() {
		runOnMain(() -> {
			while (!views.isEmpty()) {
				removeView(getCurrentView());
			}
		});
	}

	/**
	 * Closes a view once the main thread's current work is done; the screen closes with its last
	 * view.
	 */
	public void closeView(final HSPUiView view) {
		new Handler(Looper.getMainLooper()).post(() -> {
			removeView(view);
			if (views.isEmpty() && activity != null) {
				HSPUiActivity closing = activity;
				onDestroyActivity();
				closing.requestDestroy();
			}
		});
	}

	private void removeView(HSPUiView view) {
		if (views.remove(view)) {
			showCurrentView();
			ViewEventManager.notifyCloseViewEvent(view.getUri());
		}
	}

	private void showCurrentView() {
		if (container != null) {
			container.removeAllViews();
			if (getCurrentView() != null) {
				container.addView(getCurrentView().getContent(activity));
			}
		}
	}

	public void addUiEventListener(HSPUiEventListener listener) {
		listeners.add(listener);
	}

	public void removeUiEventListener(HSPUiEventListener listener) {
		listeners.remove(listener);
	}

	void onCreateActivity(HSPUiActivity activity) {
		this.activity = activity;
		container = new MainViewContainer(activity);
		activity.setContentView(container);
		showCurrentView();
	}

	void onResumeActivity() {
		runOnMain(() -> {
			for (HSPUiEventListener listener : listeners) {
				listener.onShow();
			}
		});
	}

	void onPauseActivity() {
		for (HSPUiEventListener listener : listeners) {
			listener.onHide();
		}
	}

	/**
	 * The screen is gone; its views stay for the next one.
	 */
	void onDestroyActivity() {
		for (HSPUiEventListener listener : listeners) {
			listener.onClose();
		}
		if (container != null) {
			container.removeAllViews();
		}
		activity = null;
		container = null;
	}

	void onUserInteraction() {
		for (HSPUiEventListener listener : listeners) {
			listener.onUserInteraction();
		}
	}

	void updateOrientation(int orientation) {
		for (HSPUiEventListener listener : listeners) {
			listener.onRotate(orientation);
		}
	}

	void onBackButtonPressed() {
		if (getCurrentView() != null) {
			closeView(getCurrentView());
		}
	}

	void onSaveInstanceState(Bundle outState) {
		if (getCurrentView() != null) {
			getCurrentView().onSaveInstanceState(outState);
		}
	}

	void onRestoreInstanceState(Bundle savedInstanceState) {
		if (getCurrentView() != null) {
			getCurrentView().onRestoreInstanceState(savedInstanceState);
		}
	}
}
