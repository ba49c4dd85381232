/*
 * Bridges JSON commands from a Unity caller to Android services and sends replies back through
 * UnitySendMessage. execute parses a JSON string holding an "action" and an optional "data"
 * object, then hands it to process on a lazily created shared instance. process branches on the
 * action string to report memory, locale or free storage, fire Quatavo events, or post an alert
 * dialog to the main thread. Replies go through the response overloads, which wrap the action, a
 * code, and an optional desc and result into JSON for the "onUniPlugResponse" method of the
 * "UniPlug" game object.
 */
package kr.syvivel.uniplug;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

import com.neovisionaries.i18n.CountryCode;

import kr.co.quatavo.Quatavo;

import org.json.JSONException;
import org.json.JSONObject;

public class UniPlug {
	/**
	 * Shared instance; ShowAlert reads it directly to send its reply.
	 */
	private static UniPlug instance = null;

	public static UniPlug getInstance() {
		if (instance == null)
			instance = new UniPlug();
		return instance;
	}

	/**
	 * A parse error, a missing action or any exception thrown by process is printed and dropped,
	 * so the caller gets no reply in those cases.
	 */
	public static void execute(String _params) {
		try {
			JSONObject params = new JSONObject(_params);
			getInstance().process(params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * getString throws if "action" is absent, while "data" stays null when it is missing or is not
	 * an object; an unknown action does nothing and sends no reply.
	 */
	protected void process(JSONObject params) throws Exception {
		String action = params.getString(StringKey.action);
		JSONObject data = null;

		// A missing data object is not an error at this point; only the branches that read from
		// data need it.
		try {
			data = params.getJSONObject(StringKey.data);
		} catch (JSONException e) {
		}

		// Replies with total, used and free memory, all in bytes.
		if (action.equals(StringKey.getMemoryInfo)) {
			JSONObject result = new JSONObject();

			long availableBytes = 0;
			long totalBytes = 0;
			long usedBytes = 0;
			ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				// MemoryInfo.totalMem is unavailable here, so read the total from /proc/meminfo (in kB)
				String memInfoPath = "/proc/meminfo";
				try {
					// If the read fails, the IOException is swallowed and totalBytes stays 0.
					BufferedReader bufferedReader = new BufferedReader(new FileReader(memInfoPath), 8192);
					String firstLine = bufferedReader.readLine();
					String[] fields = firstLine.split("\\s+");
					// The first line looks like "MemTotal: 2048000 kB" and splits into
					// ["MemTotal:", "2048000", "kB"], so 2048000 * 1024L gives 2097152000 bytes;
					// the long literal keeps the multiplication out of int range.
					totalBytes = Integer.parseInt(fields[1]) * 1024L;

					bufferedReader.close();

					for (int i = 0; i < fields.length; i++) {
						fields[i] = null;
					}

				} catch (IOException e) {
				}
			} else {
				totalBytes = memoryInfo.totalMem;
			}

			availableBytes = memoryInfo.availMem;
			// Example: a total of 4000000000 and 1500000000 available gives 2500000000 used.
			usedBytes = totalBytes - availableBytes;

			result.put("total", totalBytes);
			result.put("used", usedBytes);
			result.put("free", availableBytes);

			response(action, result);
		} else if (action.equals(StringKey.getStorageInfo)) {
			JSONObject result = new JSONObject();

			response(action, result);
		} else if (action.equals(StringKey.getLocaleInfo)) {
			JSONObject result = new JSONObject();

			// Uses the locale from the activity's current configuration, not the JVM default.
			Locale curLocale = UnityPlayer.currentActivity.getResources().getConfiguration().locale;

			result.put("country code", curLocale.getCountry());
			// Adds the numeric ISO 3166-1 code, for example 410 for "KR".
			result.put("country code num",
					CountryCode.getByCode(curLocale.getCountry()).getNumeric());
			result.put("country", curLocale.getDisplayCountry());

			// Locale.equals compares the full locale, so only zh_CN and zh_TW map to script tags;
			// a locale such as zh_HK falls through to plain "zh".
			if (Locale.SIMPLIFIED_CHINESE.equals(curLocale)) {
				result.put("language code", "zh-Hans");
			} else if (Locale.TRADITIONAL_CHINESE.equals(curLocale)) {
				result.put("language code", "zh-Hant");
			} else {
				result.put("language code", curLocale.getLanguage());
			}

			result.put("language", curLocale.getDisplayLanguage());

			response(action, result);
		} else if (action.equals(StringKey.quatavoAppFirstLaunched)) {
			// Each call builds a new Quatavo and sends no response back. data must carry APP_ID.
			Quatavo quatavo = new Quatavo(UnityPlayer.currentActivity, data.getString(StringKey.appid));
			quatavo.appFirstLaunched();
		} else if (action.equals(StringKey.quatavoMissionCompleted)) {
			Quatavo quatavo = new Quatavo(UnityPlayer.currentActivity, data.getString(StringKey.appid));
			quatavo.missionCompleted();
		} else if (action.equals(StringKey.getAvailableStorageSize)) {
			JSONObject result = new JSONObject();

			// Requires an "absolutepath" string in data.
			String absoluteloc = data.getString("absolutepath");

			// find the known storage root that contains the requested path
			String loc = Environment.getDataDirectory().getAbsolutePath();
			if(!absoluteloc.startsWith(loc)) {
				loc = Environment.getExternalStorageDirectory().getAbsolutePath();
				if(!absoluteloc.startsWith(loc)) {
					loc = Environment.getRootDirectory().getAbsolutePath();
					if(!absoluteloc.startsWith(loc)) {
						loc = Environment.getDownloadCacheDirectory().getAbsolutePath();
						if(!absoluteloc.startsWith(loc))
							loc = null;
					}
				}
			}

			// When no root matches, the reply carries code -1 and no result.
			if(loc == null) {
				response(action, -1);
			} else {
				StatFs stat = new StatFs(loc);

				long availableSize = 0;
				// getAvailableBytes exists only from API 18. Older versions multiply blocks by
				// block size, with a cast to long first, because 1000000 blocks * 4096 =
				// 4096000000 would overflow an int.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					availableSize = stat.getAvailableBytes();
				} else {
					availableSize = (long)stat.getAvailableBlocks() * stat.getBlockSize();
				}

				// free is sent as a decimal string, not a number.
				result.put("free", String.valueOf(availableSize));
				response(action, result);
			}
		} else if (action.equals(StringKey.alert)) {
			// The dialog must be built and shown on the main thread, so the work is posted to its
			// looper and process returns before the dialog appears.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new ShowAlert(data));
		}
	}

	/**
	 * These strings form the JSON protocol: keys for requests and replies, the target object and
	 * method for UnitySendMessage, and the action names that process matches.
	 */
	public class StringKey {
		public static final String targetGameObject = "UniPlug";
		public static final String targetResponse = "onUniPlugResponse";
		public static final String action = "action";
		public static final String data = "data";
		public static final String code = "code";
		public static final String desc = "desc";
		public static final String result = "result";

		public static final String appid = "APP_ID";

		public static final String getMemoryInfo = "getMemoryInfo";
		public static final String getStorageInfo = "getStorageInfo";
		public static final String getLocaleInfo = "getLocaleInfo";
		public static final String quatavoAppFirstLaunched = "quatavoAppFirstLaunched";
		public static final String quatavoMissionCompleted = "quatavoMissionCompleted";
		public static final String getAvailableStorageSize = "getAvailableStorageSize";
		public static final String alert = "alert";
	}

	/**
	 * Each overload builds a reply from the action and a code, and adds desc or result if given;
	 * code 0 marks success here. On a JSONException, the stack trace is printed and nothing is
	 * sent.
	 */
	public void response(String action, JSONObject result) {
		JSONObject obj = new JSONObject();

		try {
			obj.put(StringKey.action, action);
			obj.put(StringKey.code, 0);
			obj.put(StringKey.result, result);

			UnityPlayer.UnitySendMessage(StringKey.targetGameObject, StringKey.targetResponse, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends only the action and code; process uses it for the -1 storage reply and for dismissing
	 * the alert.
	 */
	public void response(String action, int code) {
		JSONObject obj = new JSONObject();

		try {
			obj.put(StringKey.action, action);
			obj.put(StringKey.code, code);

			UnityPlayer.UnitySendMessage(StringKey.targetGameObject, StringKey.targetResponse, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void response(String action, int code, String desc) {
		JSONObject obj = new JSONObject();

		try {
			obj.put(StringKey.action, action);
			obj.put(StringKey.code, code);
			obj.put(StringKey.desc, desc);

			UnityPlayer.UnitySendMessage(StringKey.targetGameObject, StringKey.targetResponse, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void response(String action, int code, JSONObject result) {
		JSONObject obj = new JSONObject();

		try {
			obj.put(StringKey.action, action);
			obj.put(StringKey.code, code);
			obj.put(StringKey.result, result);

			UnityPlayer.UnitySendMessage(StringKey.targetGameObject, StringKey.targetResponse, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void response(String action, int code, String desc, JSONObject result) {
		JSONObject obj = new JSONObject();

		try {
			obj.put(StringKey.action, action);
			obj.put(StringKey.code, code);
			obj.put(StringKey.desc, desc);
			obj.put(StringKey.result, result);

			UnityPlayer.UnitySendMessage(StringKey.targetGameObject, StringKey.targetResponse, obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the main thread and shows a dialog built from the "ok", "title" and "message"
	 * strings in data.
	 */
	class ShowAlert implements Runnable {
		JSONObject data;

		public ShowAlert(JSONObject _data) {
			this.data = _data;
		}

		@Override
		public void run() {
			AlertDialog.Builder alert = new AlertDialog.Builder(UnityPlayer.currentActivity);
			// Back presses and outside touches do not close the dialog, so it closes only through
			// the OK button, which is the path that sends the reply.
			alert.setCancelable(false);

			// The keys are read in order; the first missing one stops the rest from being set, and
			// show still runs.
			try {
				alert.setPositiveButton(data.getString("ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Tells the caller the alert was acknowledged, with code 0 and no result.
						UniPlug.instance.response(StringKey.alert, 0);
						dialog.dismiss();
					}
				});

				alert.setTitle(data.getString("title"));
				alert.setMessage(data.getString("message"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			alert.show();
		}
	}

}
