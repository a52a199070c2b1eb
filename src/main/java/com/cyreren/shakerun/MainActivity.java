/*
 * Main screen where the user picks an installed app and a shake sensitivity, then starts or stops
 * the shake service. The choices reach the service through a private file holding
 * "package;sensitivity". onCreate reads this file to restore the last choices, and the start
 * button rewrites it before starting the service. While the service runs, the slider and list are
 * disabled and only the stop button shows; onCreate sets this state by asking the system whether
 * the service is running.
 */
package com.cyreren.shakerun;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
	/**
	 * Package name of the chosen app; it stays null until the file is read or a row is tapped, and
	 * the start button refuses to run while it is null.
	 */
	String elegido;
	Button btnStart,btnStop;
	/**
	 * Shake threshold that the service compares against squared acceleration in units of g; the
	 * slider holds ten times this value.
	 */
	float  Sensibilidad;
	ListView lst;
	SeekBar sensi;
	String antE;
	TextView txtPack,txtS;
	ArrayList<App> apps = new ArrayList<App>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AdView adView = (AdView)this.findViewById(R.id.adView); 
		AdRequest adRequest = new AdRequest.Builder()
	    .build(); 
	    adView.loadAd(adRequest);
		
		// If the file is missing, the catch leaves elegido null and Sensibilidad 0, so the label
		// shows "null" and the slider starts at 0.
		try {
			FileInputStream fIn = openFileInput("ShakeApp.txt");
			InputStreamReader isr = new InputStreamReader(fIn);
			// Reads at most 3000 chars in one call; unused slots stay zero chars, which trim
			// removes before splitting, so "com.x;1.4" gives rta[0]="com.x" and rta[1]="1.4".
			char[] inputBuffer = new char[3000];
			isr.read(inputBuffer);
			isr.close();
			String readString = new String(inputBuffer);
			String rta[] = readString.trim().split(";");
			Sensibilidad = Float.parseFloat(rta[1]);
			// The literal text null in the first field becomes an empty string rather than a
			// chosen package.
			if (rta[0].equals("null")) {
				elegido = "";
			} else {
				elegido = rta[0];
			}
		} catch (IOException ioe) {
		}
		ProgressDialog loading = new ProgressDialog(this);
		loading.setMessage(getResources().getString(R.string.loadlist));
		loading.show();
		//Lista de apks Instaladas
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			// Keeps only packages that have a launch intent, since the service starts the chosen
			// app through that intent.
			if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
				Log.d("Activity",
						"Installed package :" + packageInfo.packageName);
				Log.d("Activity",
						"Source dir : "
								+ pm.getApplicationLabel(packageInfo)
										.toString());
				Log.d("Activity",
						"Launch Activity :"
								+ pm.getLaunchIntentForPackage(packageInfo.packageName));

				apps.add(new App(packageInfo.packageName,
						packageInfo.sourceDir, pm.getApplicationLabel(packageInfo)
								.toString()));
			}
		}	
		loading.dismiss();
		txtS = (TextView)findViewById(R.id.txtSensi);
		sensi = (SeekBar)findViewById(R.id.SensiBar);
		txtPack=(TextView)findViewById(R.id.txtPack);
		txtPack.setText(getResources().getString(R.string.app)+" "+elegido);
		// Slider progress is ten times the sensitivity, rounded, so 1.4 becomes 14.
		sensi.setProgress(Math.round(Sensibilidad*10));
		txtS.setText(getResources().getString(R.string.sensi)+" "+Sensibilidad);
		sensi.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    }

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }

		    @Override
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	// Inverse of the mapping in onCreate: progress 25 gives 2.5, so the slider moves
		    	// in steps of 0.1.
		    	Sensibilidad = (float) progress/10;
				txtS.setText(getResources().getString(R.string.sensi)+" "+Sensibilidad);
		    }
		});		
		lst = (ListView) findViewById(R.id.listView1);
		btnStop= (Button)findViewById(R.id.btnStop);
		btnStart= (Button)findViewById(R.id.btnStart);
		
		//Start Btn
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(elegido!=null){
					// Values under 1.0 are raised to 1.4; a phone at rest reads about 1.0 in the
					// service's squared-g units, so a lower threshold would fire with no shake at
					// all.
					if(Sensibilidad<1.0){
						Sensibilidad=1.4f;
					}
					try {
						// The file is written before startService so the service reads the new
						// values when it starts; MODE_PRIVATE replaces the old contents, so only
						// the latest choice remains.
						FileOutputStream fOut = openFileOutput("ShakeApp.txt",MODE_PRIVATE);
						OutputStreamWriter osw = new OutputStreamWriter(fOut);
						osw.write(elegido + ";"+Sensibilidad);
						osw.flush();
						osw.close();
						} catch (FileNotFoundException e) {
						e.printStackTrace();
						} catch (IOException e) {
						e.printStackTrace();
						}
					startService(new Intent(getApplicationContext(), ShakeService.class));
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.SvStart), Toast.LENGTH_LONG).show();
					btnStop.setVisibility(View.VISIBLE);
					btnStart.setVisibility(View.GONE);
					sensi.setEnabled(false);
					lst.setEnabled(false);
				}else{ 
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.SvError), Toast.LENGTH_LONG).show();
				}
			}
		});
		//Servicio se esta ejecutando o no
		if (isMyServiceRunning(ShakeService.class)) {
			btnStop.setVisibility(View.VISIBLE);
			btnStart.setVisibility(View.GONE);
			sensi.setEnabled(false);
			lst.setEnabled(false);		
		} else {
			btnStop.setVisibility(View.GONE);
			btnStart.setVisibility(View.VISIBLE);
			sensi.setEnabled(true);
			lst.setEnabled(true);
		}
		
		//Stop BTN
		btnStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopService(new Intent(getApplicationContext(), ShakeService.class));
				btnStop.setVisibility(View.GONE);
				btnStart.setVisibility(View.VISIBLE);
				sensi.setEnabled(true);
				lst.setEnabled(true);
			}
		});
		
		
		
		// The adapter shares the apps list built above, so a row position maps straight to the App
		// that was tapped.
		final AppAdpater adp = new AppAdpater(getApplicationContext(), apps);
		lst.setAdapter(adp);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				App p = (App) adp.getItem(position);
				elegido = p.getInstaledPkg();
				txtPack.setText(getResources().getString(R.string.app)+" "+elegido);
			}
		});

	}
	@Override
	public void onBackPressed() {
		 // Back first asks the user to rate the app: both buttons end with the default back
		 // action, and Yes first tries to open the store page.
		 new AlertDialog.Builder(this)
		.setTitle(R.string.AlertTitle)
		.setMessage(R.string.AlertMsj)
        .setNegativeButton(R.string.AlertBtnNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                MainActivity.super.onBackPressed();
            }
        })
        .setPositiveButton(R.string.AlertBtnYes, new DialogInterface.OnClickListener() {
			
        	@Override
			public void onClick(DialogInterface dialog, int which) {
        		Uri uri = Uri.parse("market://details?id=" + MainActivity.this.getApplicationContext().getPackageName());
        	    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        	    goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        	    	try {
	        	        MainActivity.this.getApplicationContext().startActivity(goToMarket);
	        	    	} catch (ActivityNotFoundException e) {}
	        	    	// Runs even when no app handles the market URI, because that exception is
	        	    	// swallowed just above.
	        	    	MainActivity.super.onBackPressed();
            }
        })
        .setIcon(R.drawable.ic_launcher)
        .show();
	}
    /**
     * Scans every running service the system reports and matches on the fully qualified class
     * name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
