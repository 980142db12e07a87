/*
 * Polls the tracker API for the logged-in customer's alerts each time the service is started, and
 * turns alerts it has not seen before into signals on the device. onStartCommand reads the
 * customer id and token from "locatorLogin" and queues a GET on the shared Volley queue. Volley
 * delivers the answer, an array of alert arrays, to newAlerts on the main thread. newAlerts keeps
 * a space-separated list of seen logids in "locatorPREFERENCES". For each new logid it sets the
 * blink flag and, when notifications are on, calls notifyAlert, which posts a notification that
 * opens the alert list and starts the alarm popup.
 */
package com.valtaren.akkus.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valtaren.akkus.vehicletracker.Alertlisting_Activity;
import com.valtaren.akkus.vehicletracker.MyActivity;
import com.valtaren.akkus.vehicletracker.Myalrmactivity;
import com.valtaren.akkus.vehicletracker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the customer's alerts on each start; every alert whose logid is not yet in "alertlastid"
 * is recorded there, makes the alert icon blink and, with notifications on, raises a notification
 * and the alarm popup.
 */
public class Alert_service extends Service {
	private static final String TAG = Alert_service.class.getSimpleName();

	/**
	 * The service is only started, never bound, so returning null refuses binding.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This is the file Login_page fills; missing entries default to the text "null".
		SharedPreferences settings = getSharedPreferences("locatorLogin", Context.MODE_PRIVATE);
		String customerid = settings.getString("Customerid", "null");
		String token = settings.getString("token", "null");
		// With no token stored, for example before login or after logout empties the file, the
		// default "null" is read and no request is sent.
		if (!token.equalsIgnoreCase("null")) {
			StringRequest strReq = new StringRequest(Request.Method.GET,
					"https://api.example/api/getalerts/" + customerid + "?token=" + token,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// A body that is not an array of arrays throws JSONException and
								// is only logged. Alerts handled before the failing entry stay
								// recorded, because each one is committed as it is processed.
								newAlerts(new JSONArray(response));
							} catch (JSONException e) {
								Log.e(TAG, "Bad alerts: " + e.getMessage());
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "Error: " + error.getMessage());
						}
					});
			MyApplicationvolley.getInstance().addToRequestQueue(strReq);
		}
		// Not sticky, so the system does not restart the service after killing it. The tracking
		// screen starts it again every ten seconds, as its test checks.
		return START_NOT_STICKY;
	}

	private void newAlerts(JSONArray groups) throws JSONException {
		SharedPreferences prefs = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
		for (int k = 0; k < groups.length(); k++) {
			JSONArray group = groups.getJSONArray(k);
			for (int i = 0; i < group.length(); i++) {
				JSONObject alert = group.getJSONObject(i);
				String logid = alert.optString("logid");
				// The list is read again for every alert, so an id recorded earlier in the same
				// response already counts as seen.
				String seen = prefs.getString("alertlastid", "");
				// Padding both sides with spaces matches whole ids only. With seen "19001 9002",
				// logid "9001" gives " 9001 ", which is not in " 19001 9002 ", so it counts as
				// new.
				if ((" " + seen + " ").contains(" " + logid + " ")) {
					continue;
				}
				// Appending then trimming stores the first id without a leading space: "9001",
				// then "9001 9002". The value "one" is what makes the tracking screen's alert icon
				// blink.
				prefs.edit().putString("alertlastid", (seen + " " + logid).trim())
						.putString("blinkid", "one").commit();
				// Notifications default to off. The alert is still recorded above either way, so
				// it will not be announced later.
				if (prefs.getString("notification", "off").equalsIgnoreCase("on")) {
					// The logid, read again as an int, becomes the notification id and the
					// PendingIntent request code. optInt yields 0 for a non-numeric logid.
					notifyAlert(alert.optInt("logid"), alert.optString("devicename"),
							alert.optString("text"),
							prefs.getString("notsound", "on").equalsIgnoreCase("on"));
				}
			}
		}
	}

	private void notifyAlert(int notificationId, String devicename, String text, boolean sound) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// A channel's sound cannot be changed once the channel exists, so silent alerts get their
		// own channel id instead of altering "alerts".
		String channelId = sound ? "alerts" : "alerts_silent";
		NotificationChannel channel = new NotificationChannel(channelId, "Alerts",
				NotificationManager.IMPORTANCE_HIGH);
		if (!sound) {
			channel.setSound(null, null);
		}
		// Creating an existing channel again leaves its sound as it was, so this runs harmlessly
		// for every alert.
		manager.createNotificationChannel(channel);
		Notification notification = new Notification.Builder(this, channelId)
				.setSmallIcon(R.drawable.alerticon)
				.setContentTitle(devicename)
				.setContentText(text)
				.setContentIntent(getDismissIntent(notificationId, this))
				.setAutoCancel(true)
				.build();
		// Posting with an id already in use replaces that notification, so there is one
		// notification per logid.
		manager.notify(notificationId, notification);

		// The popup is started for every notified alert, alongside the notification, and carries
		// only the alert text.
		Intent alarm = new Intent(this, Myalrmactivity.class);
		alarm.putExtra("message", text);
		// This flag is needed to start an activity from a service context, which has no task of
		// its own.
		alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(alarm);
	}

	/** The intent of an alert's notification: it opens the alert list with the notification id as text. */
	public static PendingIntent getDismissIntent(int notificationId, Context context) {
		Intent intent = new Intent(context, Alertlisting_Activity.class);
		// The id is passed as a string, because the alert list reads NOTIFICATION_ID as a string
		// extra.
		intent.putExtra(MyActivity.NOTIFICATION_ID, String.valueOf(notificationId));
		// Using the notification id as request code gives each alert its own PendingIntent. The
		// same id yields the same PendingIntent again, which is what lets the alert list cancel
		// it.
		return PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
