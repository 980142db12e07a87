/*
 * Logs the user in. A button click checks that both fields are filled and posts them as form
 * fields to the login endpoint through the shared Volley queue. A JSON answer holding Customerid
 * and token is saved in "locatorLogin", the file Alert_service and the other screens read, and the
 * tracking screen then replaces this one. A 401 shows an invalid-credentials dialog; any other
 * failure shows a maintenance dialog.
 */
package com.valtaren.akkus.vehicletracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valtaren.akkus.helpers.MyApplicationvolley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Login screen: stores the customer id and token in "locatorLogin" and opens the tracking screen. */
public class Login_page extends ActionBarActivity {
	EditText edt_username, edt_password;
	Button btn_login;
	/**
	 * It is opened in onCreate, before any click can call login.
	 */
	private SharedPreferences prefs_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		prefs_3 = getSharedPreferences("locatorLogin", Context.MODE_PRIVATE);
		edt_username = (EditText) findViewById(R.id.edt_username);
		edt_password = (EditText) findViewById(R.id.edt_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user name is trimmed; a password of spaces counts as filled and is sent
				// as typed.
				String username = edt_username.getText().toString().trim();
				String password = edt_password.getText().toString();
				// An empty field shows a dialog and sends no request.
				if (username.length() == 0 || password.length() == 0) {
					Alertclass.showAlertAndDialogdismiss(Login_page.this,
							"Enter user name and password", "0");
				} else {
					login(username, password);
				}
			}
		});
	}

	private void login(final String username, final String password) {
		StringRequest strReq = new StringRequest(Request.Method.POST,
				"https://tracker-api.example/api/login",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject jobj = new JSONObject(response);
							// getString throws before commit if either key is missing, so a
							// partial answer stores nothing and falls through to the maintenance
							// dialog.
							prefs_3.edit()
									.putString("Customerid", jobj.getString("Customerid"))
									.putString("token", jobj.getString("token"))
									.commit();
							startActivity(new Intent(Login_page.this, MyActivity.class));
							// Finishing takes the login screen off the back stack, so Back from
							// tracking does not return here.
							finish();
						} catch (JSONException e) {
							Alertclass.showAlertAndDialogdismiss(Login_page.this,
									"Server under maintenance", "0");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// networkResponse is null when no HTTP answer arrived, such as with no
						// connection. That case, like every status other than 401, lands in the
						// maintenance branch.
						if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
							Alertclass.showAlertAndDialogdismiss(Login_page.this,
									"Invalid username or password", "0");
						} else {
							Alertclass.showAlertAndDialogdismiss(Login_page.this,
									"Server under maintenance", "0");
						}
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", username);
				params.put("password", password);
				return params;
			}
		};
		MyApplicationvolley.getInstance().addToRequestQueue(strReq);
	}
}
