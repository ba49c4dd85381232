/*
 * Mirrors this machine into the emulated device, then plays Unity's part. Physical memory sizes
 * fill the activity manager's memory info, and each storage root gets the sizes of the disk at
 * "/". Each message is executed and the looper idled; a showing alert is printed and confirmed
 * before the next message. All Unity and ad SDK log lines are printed only after every message has
 * run.
 */
package kr.syvivel.uniplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.sun.management.OperatingSystemMXBean;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Unity calling the bridge: each line of -Duniplug.params goes to UniPlug.execute, the player presses
 * OK on each alert, and every message that Unity (and the ad SDK) received is printed. The device has
 * this machine's memory, and its storage roots this machine's disk.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() {
		UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// The com.sun bean is needed for the total and free physical memory sizes.
		OperatingSystemMXBean machine = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = machine.getTotalMemorySize();
		memory.availMem = machine.getFreeMemorySize();
		shadowOf((ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		File disk = new File("/");
		for (File root : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory(), Environment.getRootDirectory(), Environment.getDownloadCacheDirectory()}) {
			System.out.println("storage root: " + root);
			// Sizes are given in 4096-byte blocks and cast to int, so a disk above about 8 TiB
			// would wrap.
			ShadowStatFs.registerStats(root, (int) (disk.getTotalSpace() / 4096), (int) (disk.getFreeSpace() / 4096), (int) (disk.getUsableSpace() / 4096));
		}
		// With the property unset, the split yields one empty message, which is still executed.
		for (String message : System.getProperty("uniplug.params", "").split("\n")) {
			UniPlug.execute(message);
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest alert is checked, and one already confirmed is no longer showing, so
			// it is not pressed twice.
			if (alert != null && alert.isShowing()) {
				System.out.println("alert: " + shadowOf(alert).getTitle() + " / " + shadowOf(alert).getMessage());
				alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("Unity") || item.tag.equals("Quatavo")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}
}
