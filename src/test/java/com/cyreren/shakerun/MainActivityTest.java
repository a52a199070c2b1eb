/*
 * Robolectric tests drive MainActivity through its screen, with installed packages seeded in the
 * shadow package manager and the ShakeApp.txt settings file written before the activity opens.
 * Clicks on the list, bar, buttons and back key are then checked against what was shown, saved,
 * started or stopped. Settings are a package name and a threshold joined by a semicolon.
 * ShakeServiceTest reuses the static helpers install and save to set up the same app and settings
 * before starting the service.
 */
package com.cyreren.shakerun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A single shared drawable, so a row's icon can be compared by identity with the one given to
	 * the package manager.
	 */
	static final Drawable ICON = new ColorDrawable(Color.RED);
	private final Application context = RuntimeEnvironment.getApplication();

	/** Installs a package; a launchable one gets a MAIN/LAUNCHER activity. */
	static void install(String pkg, String label, boolean launchable) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setApplicationIcon(pkg, ICON);
		// Only launchable packages get a MAIN/LAUNCHER activity; the opening test shows the list
		// leaves out packages without one.
		if (launchable) {
			ComponentName main = new ComponentName(pkg, pkg + ".Main");
			shadowOf(pm).addActivityIfNotPresent(main);
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
			filter.addCategory(Intent.CATEGORY_LAUNCHER);
			shadowOf(pm).addIntentFilterForActivity(main, filter);
		}
	}

	/**
	 * Writes the settings file that MainActivity reads when it opens, replacing any earlier
	 * content because MODE_PRIVATE does not append; the text looks like com.example.camera;1.7.
	 */
	static void save(String settings) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("ShakeApp.txt", Context.MODE_PRIVATE);
		out.write(settings.getBytes());
		out.close();
	}

	/**
	 * Reads the whole settings file back as a string with the platform default charset, matching
	 * the bytes save wrote.
	 */
	String saved() throws Exception {
		FileInputStream in = context.openFileInput("ShakeApp.txt");
		String text = new String(in.readAllBytes());
		in.close();
		return text;
	}

	/**
	 * setupActivity runs the activity through create, start and resume, so its views exist and the
	 * settings file has already been read.
	 */
	MainActivity open() {
		return Robolectric.setupActivity(MainActivity.class);
	}

	static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list position of the package's row, or -1 when it has none. */
	static int rowOf(ListView list, String pkg) {
		// Walks every adapter item as an App and matches on its installed package name, so any row
		// order passes.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((App) list.getAdapter().getItem(i)).getInstaledPkg().equals(pkg)) {
				return i;
			}
		}
		return -1;
	}

	/** Start hidden, Stop shown, list and bar disabled: the screen while the service runs. */
	static void assertLocked(MainActivity a, boolean locked) {
		// With locked false each check flips: Start visible, Stop gone, list and bar enabled.
		assertEquals(locked ? View.GONE : View.VISIBLE, a.findViewById(R.id.btnStart).getVisibility());
		assertEquals(locked ? View.VISIBLE : View.GONE, a.findViewById(R.id.btnStop).getVisibility());
		assertEquals(!locked, a.findViewById(R.id.listView1).isEnabled());
		assertEquals(!locked, a.findViewById(R.id.SensiBar).isEnabled());
	}

	@Test
	public void opensWithLaunchableAppsAndSavedSettings() throws Exception {
		// Camera is launchable and Daemon is not, so only Camera should get a row.
		install("com.example.camera", "Camera", true);
		install("com.example.daemon", "Daemon", false);
		save("com.example.camera;1.7");
		MainActivity a = open();

		assertEquals("Shake and Run", a.getSupportActionBar().getTitle().toString());
		ListView list = (ListView) a.findViewById(R.id.listView1);
		assertEquals(-1, rowOf(list, "com.example.daemon"));
		// A null convertView makes the adapter build a fresh row to inspect.
		View row = list.getAdapter().getView(rowOf(list, "com.example.camera"), null, list);
		assertEquals("Camera", ((TextView) row.findViewById(R.id.txtTitulo)).getText().toString());
		assertEquals(ICON, ((ImageView) row.findViewById(R.id.imgApp)).getDrawable());
		assertEquals("App: com.example.camera", text(a, R.id.txtPack));
		assertEquals("Sensitivity: 1.7", text(a, R.id.txtSensi));
		// The bar holds the threshold in tenths, so 1.7 becomes progress 17.
		assertEquals(17, ((SeekBar) a.findViewById(R.id.SensiBar)).getProgress());
		assertLocked(a, false);
	}

	@Test
	public void tappingRowAndMovingBarChooseAppAndThreshold() {
		install("com.example.camera", "Camera", true);
		MainActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// Clicking the row chooses its package, as the App label then shows.
		shadowOf(list).performItemClick(rowOf(list, "com.example.camera"));
		((SeekBar) a.findViewById(R.id.SensiBar)).setProgress(23);

		assertEquals("App: com.example.camera", text(a, R.id.txtPack));
		// Progress 23 divided by ten is shown as 2.3.
		assertEquals("Sensitivity: 2.3", text(a, R.id.txtSensi));
	}

	@Test
	public void startSavesSettingsStartsServiceAndLocks() throws Exception {
		save("com.example.camera;2.5");
		MainActivity a = open();
		a.findViewById(R.id.btnStart).performClick();

		// A threshold of 2.5 passes through Start unchanged.
		assertEquals("com.example.camera;2.5", saved());
		Intent started = shadowOf(context).getNextStartedService();
		assertEquals(ShakeService.class.getName(), started.getComponent().getClassName());
		// A successful start also shows the SvStart toast.
		assertEquals(context.getString(R.string.SvStart), ShadowToast.getTextOfLatestToast());
		assertLocked(a, true);
	}

	@Test
	public void startRaisesLowThresholdTo1point4() throws Exception {
		save("com.example.camera;0.5");
		open().findViewById(R.id.btnStart).performClick();

		// A saved threshold of 0.5 is below the floor, so Start writes 1.4 in its place.
		assertEquals("com.example.camera;1.4", saved());
	}

	@Test
	public void startWithoutChosenAppShowsErrorAndStartsNothing() {
		// Nothing is saved in this test, so no app is chosen when Start is clicked.
		MainActivity a = open();
		a.findViewById(R.id.btnStart).performClick();

		assertEquals(context.getString(R.string.SvError), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(context).getNextStartedService());
		assertLocked(a, false);
	}

	@Test
	public void stopStopsServiceAndUnlocks() throws Exception {
		save("com.example.camera;1.5");
		MainActivity a = open();
		a.findViewById(R.id.btnStart).performClick();
		a.findViewById(R.id.btnStop).performClick();

		// Stop must stop the same ShakeService that Start launched.
		Intent stopped = shadowOf(context).getNextStoppedService();
		assertEquals(ShakeService.class.getName(), stopped.getComponent().getClassName());
		assertLocked(a, false);
	}

	@Test
	public void opensLockedWhileServiceRuns() {
		// Lists a running ShakeService in the shadow ActivityManager so the activity sees it when
		// it opens and starts locked.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, ShakeService.class);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Arrays.asList(running));
		assertLocked(open(), true);
	}

	@Test
	public void backAsksToRateAndNoLeaves() {
		MainActivity a = open();
		a.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals(context.getString(R.string.AlertTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(context.getString(R.string.AlertMsj), shadowOf(dialog).getMessage().toString());
		assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
		Button no = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(context.getString(R.string.AlertBtnNo), no.getText().toString());
		no.performClick();
		// Idles the main looper so the dialog's click handler and finish run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// No leaves without starting any activity.
		assertNull(shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void backYesOpensStorePageAndLeaves() {
		MainActivity a = open();
		a.onBackPressed();
		Button yes = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(context.getString(R.string.AlertBtnYes), yes.getText().toString());
		yes.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent market = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Yes opens the store page for this app's own package before finishing.
		assertEquals("market://details?id=com.cyreren.shakerun", market.getDataString());
		assertTrue(a.isFinishing());
	}
}
