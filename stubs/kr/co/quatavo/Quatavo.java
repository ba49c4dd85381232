package kr.co.quatavo;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the reward-ad SDK: logs each event with its app id (tag "Quatavo").
 */
public class Quatavo {
	private final String appId;

	public Quatavo(Context context, String appId) {
		this.appId = appId;
	}

	public void appFirstLaunched() {
		Log.i("Quatavo", "appFirstLaunched " + appId);
	}

	public void missionCompleted() {
		Log.i("Quatavo", "missionCompleted " + appId);
	}
}
