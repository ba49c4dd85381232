/*
 * Tests the JSON bridge UniPlug.execute, checking its answers to Unity for each action. Each
 * answer is read from the "Unity" log, where it follows the "object.method: " prefix, and has
 * action, code and an optional result. setUp gives each test a fresh activity as
 * UnityPlayer.currentActivity. Ad events are checked on the "Quatavo" log instead, and an action
 * without its data gets no answer.
 */
package kr.syvivel.uniplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UniPlugTest {
	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
	}

	/** Sends the message to the bridge, and returns every answer Unity received so far. */
	static List<JSONObject> send(String message) throws Exception {
		// The main looper is idled so that answers posted to it are logged before they are read.
		UniPlug.execute(message);
		shadowOf(Looper.getMainLooper()).idle();
		List<JSONObject> answers = new ArrayList<>();
		// Log entries build up within a test, so the list holds every answer so far and callers
		// pick one by index.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// The message starts after the first ": ", e.g. "X.Y: {...}" gives "{...}".
			answers.add(new JSONObject(item.msg.substring(item.msg.indexOf(": ") + 2)));
		}
		return answers;
	}

	@Test
	public void memoryInfoGivesTotalUsedAndFreeBytes() throws Exception {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = 1024000000L;
		info.availMem = 400000000L;
		shadowOf((ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
		JSONObject answer = send("{\"action\":\"getMemoryInfo\"}").get(0);
		// Used is total minus available: 1024000000 - 400000000 = 624000000.
		assertEquals("{\"action\":\"getMemoryInfo\",\"code\":0,\"result\":{\"total\":1024000000,\"used\":624000000,\"free\":400000000}}", answer.toString());
	}

	@Test
	public void storageInfoAnswersEmpty() throws Exception {
		assertEquals("{\"action\":\"getStorageInfo\",\"code\":0,\"result\":{}}", send("{\"action\":\"getStorageInfo\"}").get(0).toString());
	}

	@Test
	public void localeInfoNamesCountryAndLanguage() throws Exception {
		JSONObject result = send("{\"action\":\"getLocaleInfo\"}").get(0).getJSONObject("result");
		assertEquals("US", result.getString("country code"));
		// 840 is the ISO 3166 numeric code of US.
		assertEquals(840, result.getInt("country code num"));
		assertEquals("en", result.getString("language code"));
		assertEquals("English", result.getString("language"));
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void traditionalChineseIsZhHant() throws Exception {
		JSONObject result = send("{\"action\":\"getLocaleInfo\"}").get(0).getJSONObject("result");
		assertEquals(158, result.getInt("country code num"));
		// Taiwan's numeric code is 158, and zh-TW maps to the script tag zh-Hant.
		assertEquals("zh-Hant", result.getString("language code"));
	}

	@Test
	public void quatavoEventsReachTheAdSdkWithTheAppId() throws Exception {
		send("{\"action\":\"quatavoAppFirstLaunched\",\"data\":{\"APP_ID\":\"A1\"}}");
		List<JSONObject> answers = send("{\"action\":\"quatavoMissionCompleted\",\"data\":{\"APP_ID\":\"A2\"}}");
		// Ad events answer Unity nothing; each event logs the APP_ID of its own message.
		assertEquals(0, answers.size());
		assertEquals("appFirstLaunched A1", ShadowLog.getLogsForTag("Quatavo").get(0).msg);
		assertEquals("missionCompleted A2", ShadowLog.getLogsForTag("Quatavo").get(1).msg);
	}

	@Test
	public void availableStorageSizeIsTheRootsAvailableBytes() throws Exception {
		// The data directory gets 100 blocks, 20 free and 10 available; the answer is the
		// available count times 4096 bytes, 40960.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		String path = Environment.getDataDirectory().getAbsolutePath() + "/game/save";
		JSONObject answer = send("{\"action\":\"getAvailableStorageSize\",\"data\":{\"absolutepath\":\"" + path + "\"}}").get(0);
		assertEquals(String.valueOf(10L * 4096), answer.getJSONObject("result").getString("free"));

		// The second answer is at index 1; a path under no registered root gives code -1 and no
		// result.
		answer = send("{\"action\":\"getAvailableStorageSize\",\"data\":{\"absolutepath\":\"/nowhere/save\"}}").get(1);
		assertEquals("{\"action\":\"getAvailableStorageSize\",\"code\":-1}", answer.toString());
	}

	@Test
	public void alertShowsTheDataAndAnswersOnOk() throws Exception {
		assertEquals(0, send("{\"action\":\"alert\",\"data\":{\"title\":\"T\",\"message\":\"M\",\"ok\":\"Yes\"}}").size());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("T", shadowOf(dialog).getTitle().toString());
		assertEquals("M", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Sending "{}" only idles and collects: the first answer is the alert's, posted once OK is
		// pressed.
		assertEquals("{\"action\":\"alert\",\"code\":0}", send("{}").get(0).toString());
	}

	@Test
	public void actionWithoutItsDataAnswersNothing() throws Exception {
		// Without data neither action answers nor logs an ad event.
		send("{\"action\":\"quatavoAppFirstLaunched\"}");
		assertTrue(send("{\"action\":\"getAvailableStorageSize\"}").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("Quatavo").isEmpty());
	}
}
