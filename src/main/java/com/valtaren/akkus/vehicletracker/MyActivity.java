/*
 * Shows a tracked device on a Google map: onCreate builds the screen, fetches the customer's
 * devices into a spinner using the stored login token, and resumes polling for any device saved in
 * Static_preference. Choosing a device persists it and calls getposition, which puts the single
 * static Timer on a fixed-rate schedule of server position requests. Each reply moves one marker
 * and draws a line from the last position stored under position1 and position2. A second timer
 * runs while the screen is resumed; it restarts the alert service and starts the alert icon's
 * blink loop when blinkid asks for it. Logout and onDestroy stop the position timer.
 */
package com.valtaren.akkus.vehicletracker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.valtaren.akkus.helpers.Alert_service;
import com.valtaren.akkus.helpers.MyApplicationvolley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements LocationListener, but only onLocationChanged does anything; the three provider
 * callbacks are left empty.
 */
public class MyActivity extends ActionBarActivity implements LocationListener {
	public static final String NOTIFICATION_ID = "NOTIFICATION_ID";
	private ProgressDialog dialog;
	private SharedPreferences prefs_locator;
	private RequestQueue MREQ;
	Button btn_normal, btn_satelite, btn_terrain;
	ImageButton img_alertlist, btn_zoom, img_alarm;
	TextView viewmore_link;
	Marker marker;
	private Spinner spinner_vehicle;
	GoogleMap googleMap;
	LatLng latLng, latLng1, latLng2, latLng3;
	Polyline line;
	private SharedPreferences prefs_static;
	private SharedPreferences prefs_login;
	TextView txtt1, txtt2, txtt3;
	String coordinanteold1, coordinanteold2;
	/**
	 * Static, so one position timer is shared by every instance of this screen; getposition
	 * cancels whatever it holds before scheduling anew, so only the latest schedule keeps firing.
	 */
	private static Timer t;
	/**
	 * Created in onResume and cancelled in onPause, so the periodic refresh only runs while the
	 * screen is in front.
	 */
	private static Timer autoUpdate;
	String static_deviceid_duplicate, static_devicename_duplicate,
			static_position_duplicate;
	String static_deviceid, static_devicename;
	int static_devicetype, static_position;
	String old_device = "";
	Alertclass alertclass;
	/**
	 * The name, id and type lists stay index-aligned with the spinner: fillspinner adds one of
	 * each per device after a "Select" placeholder at index 0, so a spinner position indexes all
	 * three.
	 */
	List<String> spinnerArraydevicename = new ArrayList<String>();

	List<String> spinnerArraycode = new ArrayList<String>();
	List<String> spinnerArraydeviceid = new ArrayList<String>();
	List<Integer> spinnerArraydevicetype = new ArrayList<Integer>();

	/**
	 * Read by the timer task on each run rather than captured, so every request uses the id set by
	 * the latest getposition call; the string "null" means no device.
	 */
	String currentDeviceId = "null";
	TextView txtheading;
	private GoogleApiClient client;
	String isnull1 = "", isnull2 = "";
	/**
	 * Saved spinner index, reapplied once the device list loads; spinnerposc holds it as a decimal
	 * string.
	 */
	int spin_position = 0;
	/**
	 * Set once the blink loop starts; updateHTML checks it on every refresh.
	 */
	boolean blinking = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		prefs_locator = getApplicationContext().getSharedPreferences(
				"locatorPREFERENCES", Context.MODE_PRIVATE);
		prefs_static = getApplicationContext().getSharedPreferences(
				"Static_preference", Context.MODE_PRIVATE);
		prefs_login = this.getSharedPreferences("locatorLogin",
				Context.MODE_PRIVATE);
		// Window features must be requested before any content view is set, so these calls come
		// ahead of setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		// Without Play services the map cannot load, so the screen closes right after
		// isGooglePlayServicesAvailable has shown its error dialog.
		if (!isGooglePlayServicesAvailable()) {
			finish();
			return;
		}
		// Permits all operations on the main thread, disk and network included, on every API level
		// above Gingerbread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Starts the alert service and possibly the blink loop before the layout exists; the first
		// toggle is posted to the main thread, which cannot run it until onCreate has returned and
		// assigned img_alertlist.
		updateHTML();
		setContentView(R.layout.my_main);
		img_alarm = (ImageButton) this.findViewById(R.id.img_aleralarm);
		img_alarm.setVisibility(View.GONE);
		viewmore_link = (TextView) this.findViewById(R.id.text2VIEWMORE);
		viewmore_link.setVisibility(View.GONE);
		viewmore_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable()) {
					Intent viewMoreIntent = new Intent(MyActivity.this,
							View_more_web.class);
					startActivity(viewMoreIntent);
				} else {
					Alertclass.showAlertAndDialogdismiss(MyActivity.this,
							"Check your internet coonection", "0");
				}

			}

		});

		// notification defaults to off, so the alarm icon stays hidden unless the stored value is
		// "on" in any letter case.
		String notification = prefs_locator.getString("notification", "off");
		if (notification.equalsIgnoreCase("on")) {
			img_alarm.setVisibility(View.VISIBLE);
		} else {
			img_alarm.setVisibility(View.GONE);
		}
		Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(topToolBar);
		// The tracking layout is inflated into the stub before its views are looked up below;
		// findViewById would not find them earlier.
		ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
		stub.setLayoutResource(R.layout.tracking_layout);
		stub.inflate();

		txtheading = (TextView) this.findViewById(R.id.txtheading);
		img_alertlist = (ImageButton) this.findViewById(R.id.img_alertlist);
		btn_zoom = (ImageButton) this.findViewById(R.id.btn_zoom);
		img_alertlist.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				Intent myIntent = new Intent(MyActivity.this,
						Alertlisting_Activity.class);
				startActivity(myIntent);


			}
		});
		btn_zoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-centres on the last position stored by the poll at zoom 8; both values are
				// "null" when nothing has been stored yet or a new device was just picked, and
				// then the tap does nothing.
				String coordinanteold1 = prefs_locator
						.getString("position1", "null");
				String coordinanteold2 = prefs_locator
						.getString("position2", "null");
				if (coordinanteold1.equalsIgnoreCase("null")
						&& coordinanteold2.equalsIgnoreCase("null")) {

				} else {

					LatLng post = new LatLng(Double.parseDouble(coordinanteold1),
							Double.parseDouble(coordinanteold2));
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(post, 8));
				}

			}

		});

		spinner_vehicle = (Spinner) this.findViewById(R.id.spinner_vehicle);
		btn_normal = (Button) findViewById(R.id.btn_normal);
		btn_satelite = (Button) findViewById(R.id.btn_satelite);
		btn_terrain = (Button) findViewById(R.id.btn_terrain);
		txtt1 = (TextView) findViewById(R.id.txtt1);
		txtt2 = (TextView) findViewById(R.id.txtt2);
		txtt3 = (TextView) findViewById(R.id.txtt3);
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.googleMap)).getMap();
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		locationManager.getBestProvider(criteria, true);
		 // The animated zoom is followed at once by a camera move to a default point at zoom 5,
		 // which stays in view until a position arrives.
		 googleMap.animateCamera( CameraUpdateFactory.zoomTo( 13 ) );
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
				new LatLng(8.5074, 76.973), 5));
		// spinnerposc defaults to "0", so a first run selects the placeholder entry.
		String spinnerposition = prefs_static.getString("spinnerposc", "0");
		spin_position = Integer.parseInt(spinnerposition);
		static_deviceid = prefs_static.getString("static_device", "null");
		static_devicename = prefs_static.getString("static_devname", "null");
		static_devicetype = prefs_static.getInt("static_devtype", 0);

		if (isNetworkAvailable()) {
			fillspinner();
		} else {
			Alertclass.showAlertAndDialogdismiss(MyActivity.this,
					"Check your internet coonection", "0");
		}
		// When a device was saved in an earlier session, polling for it starts before the device
		// list has loaded.
		if (!static_deviceid.equalsIgnoreCase("null")) {
			getposition(static_deviceid, static_devicename, static_devicetype);
		}

		spinner_vehicle
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Placeholder entries start no polling.
						if (spinner_vehicle.getSelectedItem().toString()
								.equalsIgnoreCase("Select")
								|| spinner_vehicle.getSelectedItem().toString()
										.equalsIgnoreCase("No data")) {
						} else if (spinner_vehicle.getSelectedItem().toString()
								.equalsIgnoreCase(static_devicename)) {

						} else {
							// Reached only for a name other than the one now tracked; this also
							// ignores the re-selection of the saved device that setSelection fires
							// once the list loads, when the saved name matches.
							static_devicename = spinner_vehicle
									.getSelectedItem().toString();
							static_position = position;
							// Clearing the stored last position keeps the new device's trail from
							// being joined to the old device's last point.
							SharedPreferences.Editor editor1 = prefs_locator.edit();
							editor1.putString("position1", "null");
							editor1.putString("position2", "null");
							editor1.commit();
							// The selected text is checked against the name list at the same index
							// before that index is used for ids and types.
							if (spinner_vehicle
									.getSelectedItem()
									.toString()
									.equalsIgnoreCase(
											spinnerArraydevicename.get(position))) {
								// Persists index, name, id and type so the next onCreate restores
								// the selection and resumes polling this device.
								SharedPreferences.Editor editor2 = prefs_static
										.edit();
								editor2.putString("spinnerposc",
										String.valueOf(static_position));
								editor2.putString("spinnerstatic",
										spinner_vehicle.getSelectedItem()
												.toString());

								editor2.putString("static_device",
										spinnerArraydeviceid.get(position));
								editor2.putString("static_devname",
										spinnerArraydevicename.get(position));
								editor2.putInt("static_devtype",
										spinnerArraydevicetype.get(position));
								editor2.commit();
								isnull1 = prefs_locator.getString("position1", "null");
								isnull2 = prefs_locator.getString("position2", "null");

								// position1 and position2 were committed as "null" just above, so
								// this test holds and polling switches to the newly chosen device.
								if (isnull1.equalsIgnoreCase("null")
										|| isnull2.equalsIgnoreCase("null")) {
									getposition(
											spinnerArraydeviceid.get(position),
											spinnerArraydevicename
													.get(position),
											spinnerArraydevicetype
													.get(position));
								}
								// Clearing the map and nulling marker makes the next poll reply
								// take the branch that moves the camera onto the device at zoom 8.
								googleMap.clear();
								marker = null;
								googleMap.animateCamera( CameraUpdateFactory.zoomTo( 5 ) );
							
							}
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Each map-type button marks its own tab strip in the darker blue and resets the other two
		// to the light shade.
		btn_normal.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				txtt1.setBackgroundColor(Color.parseColor("#2196f3"));
				txtt2.setBackgroundColor(Color.parseColor("#bbdefb"));
				txtt3.setBackgroundColor(Color.parseColor("#bbdefb"));

			}
		});

		btn_satelite.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

				txtt1.setBackgroundColor(Color.parseColor("#bbdefb"));
				txtt2.setBackgroundColor(Color.parseColor("#2196f3"));
				txtt3.setBackgroundColor(Color.parseColor("#bbdefb"));

			}
		});

		btn_terrain.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
				txtt1.setBackgroundColor(Color.parseColor("#bbdefb"));
				txtt2.setBackgroundColor(Color.parseColor("#bbdefb"));
				txtt3.setBackgroundColor(Color.parseColor("#2196f3"));

			}
		});

		// Applies the normal map type and tab colours as the starting state.
		btn_normal.performClick();
		// Keep only the second half of the stored alert ids once they grow too long, cut at a space
		String alertmeid = prefs_locator.getString("alertlastid", "null");
		// Example: twenty-one ids in a 120-character string give word = 21, so the search for a
		// space starts at index 60 and everything after that space is kept; if no space follows
		// the midpoint, indexOf gives -1 and the whole string is stored back.
		int word = (alertmeid.trim().split("\\s+").length);
		int word1 = alertmeid.length();
		if (word > 20) {
			String ss = alertmeid.substring(alertmeid.indexOf(' ', word1 / 2) + 1);
			SharedPreferences.Editor editor = prefs_locator.edit();
			editor.putString("alertlastid", ss);
			editor.commit();

		}

		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix adds another plain marker without removing earlier ones, then centres on it at
		// zoom 15.
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		LatLng latLng = new LatLng(latitude, longitude);

		googleMap.addMarker(new MarkerOptions().position(latLng));
		googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/** Checks if the GoogleplayServices are available. */
	private boolean isGooglePlayServicesAvailable() {
		boolean checked = false;
		// Any status other than SUCCESS shows the Play services error dialog with request code 0
		// and reports false.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status == ConnectionResult.SUCCESS) {
			checked = true;
		} else {
			GooglePlayServicesUtil.getErrorDialog(status, this, 0).show();
		}
		return checked;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onclick = true;
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent settingsIntent = new Intent(MyActivity.this,
					Settings_Activity.class);
			// finish comes before startActivity; the settings screen still starts, and this one is
			// not kept on the back stack.
			finish();
			startActivity(settingsIntent);
		} else if (id == R.id.action_track) {
		} else if (id == R.id.action_logout) {
			// Stops the static position timer first, so no further requests are queued while the
			// credentials are being cleared.
			if (t != null) {
				t.cancel();
				t.purge();
				t = null;
			}
			stopService(new Intent(MyActivity.this, Alert_service.class));
			Intent i = new Intent(MyActivity.this, Login_page.class);
			// All three preference files are wiped, so the next launch has no token, saved device
			// or stored position.
			prefs_login.edit().clear().commit();
			prefs_locator.edit().clear().commit();
			prefs_static.edit().clear().commit();
			startActivity(i);
			this.finish();
		} else {
			onclick = super.onOptionsItemSelected(item);
		}
		return onclick;
	}

	private void fillspinner() {

		String custid = prefs_login.getString("Customerid", "null");
		String token = prefs_login.getString("token", "null");
		// Without a stored token, the user is sent to the login screen, the alert service is
		// stopped and the locator preferences are cleared instead of requesting devices.
		if (token.equalsIgnoreCase("null")) {
			stopService(new Intent(MyActivity.this, Alert_service.class));
			Intent i = new Intent(MyActivity.this, Login_page.class);
			finish();
			startActivity(i);
			SharedPreferences.Editor editor1 = prefs_locator.edit();
			editor1.clear();
			editor1.commit();

		} else {
			// The device list request carries the customer id and token in the URL; its listener
			// fills the three spinner lists.
			StringRequest strReq = new StringRequest(Request.Method.GET,
					"https://tracker-api.example/api/getdevices/" + custid + "?token=" + token,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Log.d("spinner response", response.toString());
							try {
								JSONObject jobj;
								jobj = new JSONObject(response);
								JSONArray jsonArray = jobj
										.getJSONArray("Devices");
								// The placeholder gives index 0 the name "Select", id "null" and
								// type 0; with an empty Devices array only the placeholder is
								// added and no adapter is set.
								spinnerArraydevicename.add("Select");
								spinnerArraydeviceid.add("null");
								spinnerArraydevicetype.add(0);
								if (jsonArray.length() != 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsobj = jsonArray
												.getJSONObject(i);
										// optString and optInt fall back to an empty string and 0
										// when a field is missing, so a device without a type gets
										// the default car icon in getposition.
										String deviceid = jsobj.optString("id");
										String devicename = jsobj
												.optString("name");
										int devicetype = jsobj
												.optInt("devicetype");

										spinnerArraydevicename.add(devicename);
										spinnerArraydevicetype.add(devicetype);
										spinnerArraydeviceid.add(deviceid);

										// A fresh adapter is set and the saved index reapplied on
										// each pass; after the last pass the spinner shows every
										// name.
										ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
												MyActivity.this,
												R.layout.spinner_item_wite,
												spinnerArraydevicename);
										adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item_wite);
										spinner_vehicle.setAdapter(adapter1);
										spinner_vehicle
												.setSelection(spin_position);
									}
								}
							} catch (JSONException e) {

								// A malformed reply appends "No data" to the names only; the
								// selection listener ignores that entry, so the id and type lists
								// are never indexed for it.
								spinnerArraydevicename.add("No data");
								ArrayAdapter<String> adapter = new ArrayAdapter<String>(
										MyActivity.this,
										android.R.layout.simple_spinner_item,
										spinnerArraydevicename);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinner_vehicle.setAdapter(adapter);

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Any Volley failure, a timeout included, is shown to the user as
							// server maintenance.
							Alertclass.showAlertAndDialogdismiss(
									MyActivity.this, "Server under maintenance",
									"0");
							Log.e(getCallingPackage(),
									"Error: " + error.getMessage());
						}
					}) {

				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("no", "no");
					return params;
				}
			};

			// Adding request to request queue
			int socketTimeout = 60000;
			// 60-second socket timeout with one retry; under the default backoff multiplier of 1
			// the retry waits 120 seconds before the error listener runs.
			RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
			strReq.setRetryPolicy(policy);
			MyApplicationvolley.getInstance().addToRequestQueue(strReq);
		}
	}

	private void getposition(final String deviceid, final String devicename,
			final int devicetype) {
		// Stored in the field the timer task reads, while devicename and devicetype stay fixed for
		// this schedule.
		currentDeviceId = deviceid;
		// reload holds the chosen refresh label; for example "40 sec" gives 40000 ms, and any
		// label not listed falls back to 80000 ms.
		String repeat = prefs_locator.getString("reload", "200 sec");
		int repeattime;
		if (repeat.equalsIgnoreCase("200 sec")) {
			repeattime = 200000;
		} else if (repeat.equalsIgnoreCase("140 sec")) {
			repeattime = 140000;
		} else if (repeat.equalsIgnoreCase("20 sec")) {
			repeattime = 20000;
		} else if (repeat.equalsIgnoreCase("40 sec")) {
			repeattime = 40000;
		} else if (repeat.equalsIgnoreCase("300 sec")) {
			repeattime = 300000;
		} else {
			repeattime = 80000;
		}
		// Cancelling and purging the old timer before creating a new one leaves a single polling
		// schedule, so switching devices stops requests for the previous one.
		try {
			if (t != null) {
				t.cancel();
				t.purge();
				t = null;
			}
		} catch (Exception e) {

		}
		try {
			if (t == null) {
				t = new Timer();
			}
		} catch (Exception e) {
		}

		// The first run fires at once (delay 0), then every repeattime ms; the task runs on the
		// timer's background thread and only builds and queues the request.
		t.scheduleAtFixedRate(new TimerTask() {

			public void run() {
				String custid = prefs_login.getString("Customerid", "null");
				String token = prefs_login.getString("token", "null");
				Log.e("Device token", deviceid);
				// A cleared token, as after logout, makes each run skip the request while the
				// timer keeps firing.
				if (token.equalsIgnoreCase("null")) {

				} else {
					System.out.println("Exact device id is=" + currentDeviceId);

					StringRequest strReq = new StringRequest(Request.Method.GET,
							"https://tracker-api.example/api/position/" + custid + "/" + currentDeviceId
									+ "?token=" + token,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.e("responseeeeeeeee",
											response.toString());

									try {
										// The reply is read as an array whose first element is the
										// position; an empty array or unparsable coordinates
										// throw, and that update is skipped.
										JSONArray jsonArray = new JSONArray(
												response);
										JSONObject jsobj = jsonArray
												.getJSONObject(0);
										String address = jsobj
												.optString("address");
										String latitude = jsobj
												.optString("latitude");
										String longitude = jsobj
												.optString("longitude");
										latLng = new LatLng(Double
												.parseDouble(latitude), Double
												.parseDouble(longitude));
										// Only one device marker is kept: an existing one is
										// removed, and when none exists, as on the first reply or
										// after the map was cleared, the camera moves to the
										// device at zoom 8.
										if (marker != null) {
											marker.remove();
											marker = null;
										} else {
											googleMap.moveCamera(CameraUpdateFactory
													.newLatLngZoom(latLng, 8));

										}
										// Icon by type: 1 human, 2 truck, 4 bus; 3 and any other
										// value keep the car icon.
										BitmapDescriptor bd = BitmapDescriptorFactory
												.fromResource(R.drawable.car_marker);
										if (devicetype == 1) {
											bd = BitmapDescriptorFactory
													.fromResource(R.drawable.human_marker);
										} else if (devicetype == 2) {
											bd = BitmapDescriptorFactory
													.fromResource(R.drawable.truck_marker);
										} else if (devicetype == 3) {
											bd = BitmapDescriptorFactory
													.fromResource(R.drawable.car_marker);
										} else if (devicetype == 4) {
											bd = BitmapDescriptorFactory
													.fromResource(R.drawable.bus_marker);
										}

										marker = googleMap
												.addMarker(new MarkerOptions()
														.title(devicename)
														.snippet(address)
														.icon(bd).position(
																latLng));

										coordinanteold1 = prefs_locator.getString(
												"position1", "null");
										coordinanteold2 = prefs_locator.getString(
												"position2", "null");
										Log.e("old latitude", coordinanteold1);
										Log.e("old  longitude", coordinanteold2);
										Log.e("static password", static_devicename);
										// The coordinates are compared as strings with the stored
										// ones; an unchanged position draws no line and leaves the
										// stored values as they are.
										if (latitude
												.equalsIgnoreCase(coordinanteold1)
												&& longitude
														.equalsIgnoreCase(coordinanteold2)) {
										} else {
											Log.e("old latitude",
													coordinanteold1);
											Log.e("old  longitude",
													coordinanteold2);
											Log.e("new latitude", latitude);
											Log.e("new longitude", longitude);
											// The trail and stored position change only when the
											// reply's device_id matches the currently selected
											// device, so a late reply for an earlier device cannot
											// extend the new trail.
											if (currentDeviceId
													.equalsIgnoreCase(jsobj
															.optString("device_id"))) {
												LatLng latLng2 = new LatLng(
														Double.parseDouble(latitude),
														Double.parseDouble(longitude));
												LatLng latLng3 = new LatLng(
														Double.parseDouble(latitude),
														Double.parseDouble(longitude));
												// With no stored point, latLng3 equals latLng2 and
												// the first segment has zero length; with stored
												// 10.0,76.0 and new 10.1,76.1 the line joins those
												// two points.
												if (coordinanteold1
														.equalsIgnoreCase("null")
														|| coordinanteold2
																.equalsIgnoreCase("null")) {
												} else {
													latLng3 = new LatLng(
															Double.parseDouble(coordinanteold1),
															Double.parseDouble(coordinanteold2));

												}
												line = googleMap
														.addPolyline(new PolylineOptions()
																.add(latLng3,
																		latLng2)
																.width(5)
																.color(Color.parseColor("#2196f3")));
												// The new point becomes the start of the next
												// segment and the btn_zoom target.
												SharedPreferences.Editor editor1 = prefs_locator
														.edit();
												editor1.putString("position1",
														latitude);
												editor1.putString("position2",
														longitude);
												editor1.commit();
											}

										}

									} catch (JSONException | NumberFormatException e) {

									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Poll failures are only logged; the next timer run tries
									// again.
									Log.e(getCallingPackage(),
											"Error: " + error.getMessage());
								}
							}) {

						@Override
						protected Map<String, String> getParams() {
							Map<String, String> params = new HashMap<String, String>();
							return params;
						}
					};

					// Adding request to request queue
					int socketTimeout = 60000;
					RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
							1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
					strReq.setRetryPolicy(policy);
					MyApplicationvolley.getInstance().addToRequestQueue(strReq);
				}
			}
		}, 0, repeattime);

	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		// No active network gives null and so false; a network that exists but is still connecting
		// also counts as unavailable.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void blink() {
		// The Handler binds to the calling thread, the main thread here, so the posted toggle runs
		// where views may be touched.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int timeToBlink = 1000;
				// in milliseconds
				try {
					// Each cycle sleeps one second on a new thread, then toggles the icon between
					// VISIBLE and INVISIBLE and calls blink again; the loop ends once the activity
					// is destroyed.
					Thread.sleep(timeToBlink);
				} catch (Exception e) {
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) {
							return;
						}
						if (img_alertlist.getVisibility() == View.VISIBLE) {
							img_alertlist.setVisibility(View.INVISIBLE);
						} else {
							img_alertlist.setVisibility(View.VISIBLE);
						}
						blink();
					}
				});
			}
		}).start();
	}

	public void blink1() {
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int timeToBlink = 1000;
				// in milliseconds
				try {
					Thread.sleep(timeToBlink);
				} catch (Exception e) {
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (img_alertlist.getVisibility() == View.VISIBLE) {
							img_alertlist.setVisibility(View.VISIBLE);
						} else {
							img_alertlist.setVisibility(View.VISIBLE);
						}
						blink();
					}
				});
			}
		}).stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// refresh every 10 seconds
		autoUpdate = new Timer();
		// The timer thread hands updateHTML to the UI thread, because it starts a service and may
		// start the blink loop, whose Handler must belong to the main thread.
		autoUpdate.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					// run in the Main thread
					@Override
					public void run() {
						updateHTML();
					}
				});
			}
		}, 0, 10000);
	}

	@Override
	public void onPause() {
		// Cancelling here lets each onResume create a fresh timer without earlier ones still
		// firing.
		autoUpdate.cancel();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// the position timer is static: stop it with the screen, else it polls on for ever
		if (t != null) {
			t.cancel();
			t = null;
		}
		super.onDestroy();
	}

	private void updateHTML() {
		// Runs on every refresh; starting a service that is already running just delivers another
		// start request to it.
		startService(new Intent(MyActivity.this, Alert_service.class));

		try {

			// blinkid defaults to "one", so unless another value is stored the alert icon starts
			// blinking on the first refresh.
			String blink = prefs_locator.getString("blinkid", "one");
			System.out.println("hellloooooooooooo" + blink);
			// one blinking loop at a time: two would undo each other's toggles
			if (blink.equalsIgnoreCase("one") && !blinking) {
				blinking = true;
				blink();
			} else if (blink.equalsIgnoreCase("two")) {
				blink1();
			}
		} catch (Exception e) {
		}
	}

}
