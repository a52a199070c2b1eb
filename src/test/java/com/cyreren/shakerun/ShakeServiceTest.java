/*
 * Robolectric tests start ShakeService with the same intent MainActivity's Start button sends,
 * then feed accelerometer and proximity readings through the shadow sensor manager and check which
 * launch intents follow. SystemClock.sleep advances the time the service reads. That clears its
 * two-second wait after start and after each launch.
 */
package com.cyreren.shakerun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

// Instrumenting the app's package lets SystemClock.sleep move the service's System.currentTimeMillis.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cyreren.shakerun")
public class ShakeServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Both sensors are registered in setUp before the service starts, so it can find them and
	 * listen.
	 */
	private ShadowSensorManager sensors;
	private Sensor accelerometer, proximity;

	@Before
	public void setUp() {
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		sensors.addSensor(accelerometer);
		sensors.addSensor(proximity);
		// Installs the chosen app as launchable so a shake can resolve a launch intent for it.
		MainActivityTest.install("com.example.camera", "Camera", true);
	}

	/** Starts the service as MainActivity's Start does, with the given app and threshold. */
	ServiceController<ShakeService> start(String settings) throws Exception {
		MainActivityTest.save(settings);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.btnStart).performClick();
		Intent sent = shadowOf(app).getNextStartedService();
		// Builds the service from the captured intent and delivers one start command with flags 0
		// and start id 1.
		return Robolectric.buildService(ShakeService.class, sent).create().startCommand(0, 1);
	}

	void send(Sensor sensor, float... values) {
		// Delivers the reading only to listeners registered for that sensor.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	/** A reading of 1 g on each of the given number of axes: (|a|/g)² is that number. */
	void shake(int axes) {
		float g = SensorManager.GRAVITY_EARTH;
		// For example, axes 2 gives (g, g, 0), so |a|² is 2g² and the squared ratio is 2.
		send(accelerometer, g, axes > 1 ? g : 0f, axes > 2 ? g : 0f);
	}

	/**
	 * Takes the next started activity off the shadow's queue, giving null when nothing was
	 * launched since the last call.
	 */
	Intent launched() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void goesForegroundReadsSettingsAndListens() throws Exception {
		ShakeService service = start("com.example.camera;2.0").get();

		// The service runs in the foreground with notification id 1234, and tapping the
		// notification opens MainActivity.
		assertEquals(1234, shadowOf(service).getLastForegroundNotificationId());
		Notification notice = shadowOf(service).getLastForegroundNotification();
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// Pack and Sensi hold the package and threshold read from the settings file.
		assertEquals("com.example.camera", service.Pack);
		assertEquals(2.0f, service.Sensi, 0f);
		assertTrue(sensors.hasListener(service, accelerometer));
		assertTrue(sensors.hasListener(service, proximity));
	}

	@Test
	public void destroyStopsListeningAndForeground() throws Exception {
		ServiceController<ShakeService> controller = start("com.example.camera;2.0");
		ShakeService service = controller.get();
		controller.destroy();

		assertFalse(sensors.hasListener(service));
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void hardShakeAfterTwoSecondsLaunchesChosenApp() throws Exception {
		start("com.example.camera;2.0");
		// Waits 2100 ms so the two-second wait after start has passed.
		SystemClock.sleep(2100);
		shake(2);

		assertEquals("com.example.camera", launched().getPackage());
		shake(2);
		// A second shake right after a launch falls inside the new wait and is ignored.
		assertNull(launched());
		SystemClock.sleep(2100);
		shake(2);
		assertEquals("com.example.camera", launched().getPackage());
	}

	@Test
	public void shakeForAnAppNoLongerInstalledLaunchesNothing() throws Exception {
		// The package is not installed, so there is no launch intent to start.
		start("com.example.removed;2.0");
		SystemClock.sleep(2100);
		shake(2);

		assertNull(launched());
	}

	@Test
	public void weakOrEarlyShakeLaunchesNothing() throws Exception {
		start("com.example.camera;2.0");
		// A strong reading, but it arrives before the two-second wait has passed.
		shake(3);
		assertNull(launched());
		SystemClock.sleep(2100);
		// One axis gives a squared ratio of 1, below the threshold of 2.0.
		shake(1);
		assertNull(launched());
	}

	@Test
	public void coveredProximitySensorHoldsShakesUntilUncovered() throws Exception {
		start("com.example.camera;2.0");
		SystemClock.sleep(2100);
		// A proximity value of 0 holds back shakes, even a strong one; the later value of 5
		// releases them.
		send(proximity, 0f);
		shake(3);
		assertNull(launched());
		send(proximity, 5f);
		shake(3);
		assertEquals("com.example.camera", launched().getPackage());
	}
}
