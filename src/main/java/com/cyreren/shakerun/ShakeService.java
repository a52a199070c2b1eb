/*
 * Watches the accelerometer and proximity sensor and, on a strong enough shake, launches the app
 * whose package the main screen saved. On start it goes to the foreground with a notification,
 * reads "package;sensitivity" from the shared private file and registers for both sensors.
 * onSensorChanged then routes each reading by sensor type. Proximity readings set a flag that
 * blocks launches while the sensor reads 0, and launches are spaced at least 2000 ms apart.
 */
package com.cyreren.shakerun;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShakeService extends Service implements SensorEventListener {
	boolean running = false;
	String Pack;
	float Sensi;
	/**
	 * Counts qualifying shakes that arrive too soon after the last launch; the value is only
	 * logged.
	 */
	int count=0;
	boolean prox=true;
	SensorManager sensorManager;
	private long lastUpdate;
	/**
	 * Notification id passed to startForeground; stopForeground(true) in onDestroy removes that
	 * notification.
	 */
	static final int myID = 1234;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		running = true;
		Log.d("Creado", "onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		running = false;
		Log.d("onDestroy", "onDestroy");
		sensorManager.unregisterListener(this);
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Intent inte=new Intent(this, MainActivity.class);
		inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping the notification brings the existing main screen to the front instead of
		// stacking a new one.
		PendingIntent pendIntent=PendingIntent.getActivity(this, 0, inte, 0);
		Notification notice = new Notification(R.drawable.ic_launcher,"Shake and Run",System.currentTimeMillis());
        notice.setLatestEventInfo(this, "Shake and Run", "", pendIntent);
        // FLAG_NO_CLEAR keeps the notification from being removed by clear-all while the service
        // runs.
        notice.flags|= Notification.FLAG_NO_CLEAR;
        startForeground(myID,notice); 
		try {
			FileInputStream fIn = openFileInput("ShakeApp.txt");
			InputStreamReader isr = new InputStreamReader(fIn);
			char[] inputBuffer = new char[3000];
			isr.read(inputBuffer);
			isr.close();
			String readString = new String(inputBuffer);
			// Same format the main screen writes; trim drops the unused zero chars left in the
			// buffer.
			String rta[] = readString.trim().split(";");
			Pack = rta[0];
			Sensi = Float.parseFloat(rta[1]);
		} catch (IOException ioe) {
		}
		Log.d("Contenido", Pack);
		Log.d("Sensi", Sensi+"");
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		lastUpdate =System.currentTimeMillis();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	private void getAccelerometer(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
		float[] values = event.values;
		float x = values[0];
		float y = values[1];
		float z = values[2];
		// Squared magnitude in units of g squared, so no square root is needed: a phone at rest
		// reads about 1.0, and a threshold of 1.4 needs about 1.18 g.
		float accelerationSquared = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
		long actualTime = System.currentTimeMillis();
		Log.d("Dato",accelerationSquared+"");	
		 if (accelerationSquared >=Sensi && prox)
	        {
	        // lastUpdate is set in onStart and at each launch. Qualifying events within 2000 ms of it
	        // are only counted; the first later one launches the app.
	        if (actualTime - lastUpdate < 2000) {
	            	count++;
	           }
	            else{
	            		Log.d("Servicio", "Se Sacudio "+ count);
	            		Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(Pack);
	            		lastUpdate = actualTime;
	            		// No launch intent when the chosen app has been uninstalled.
	            		if (LaunchIntent != null) {
	            			startActivity(LaunchIntent); 
	            		}
	            		}
	        	}
	        }
	}

	private void getProx(SensorEvent event) {
		// A reading of 0 means an object is near the sensor; any other value allows launches
		// again.
		if(event.values[0]==0){
			prox=false;
		}else{
			prox=true;
		}
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
	// Any event that is not from the accelerometer is treated as proximity, because only these two
	// sensors are registered.
	if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
		getAccelerometer(event);
	}else{
		getProx(event);
	}
	}
	protected void onResume() {
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),SensorManager.SENSOR_DELAY_GAME);
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}
	protected void onPause() {
		sensorManager.unregisterListener(this);
	}



}
