/*
 * Shows the signed-in customer's alerts. onCreate inflates alert_list into the shared my_main
 * frame, then list_alerts reads the customer id and token from the locatorLogin preferences and
 * fetches a JSON array of alert groups through the app-wide Volley queue. Each group becomes one
 * card of rows inside lyt_list_alerts. A blocking progress dialog stays up until the first card is
 * attached, the request fails or parsing fails. Without a token it stops Alert_service and opens
 * Login_page instead, and the options menu and back key leave for other screens, finishing this
 * one.
 */
package com.valtaren.akkus.vehicletracker;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valtaren.akkus.helpers.Alert_service;
import com.valtaren.akkus.helpers.MyApplicationvolley;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alertlisting_Activity extends ActionBarActivity {
    private static String TAG = Alertlisting_Activity.class.getSimpleName();
    /**
     * Notification id from the NOTIFICATION_ID extra. It stays 0 when there are no extras, when
     * the value is not numeric or when the activity is recreated, and 0 is then what reaches
     * Alert_service.getDismissIntent.
     */
    int myNum;
    /**
     * Loading dialog shared by list_alerts and its Volley callbacks, which close it on every
     * outcome they handle.
     */
    private ProgressDialog dialog;
    LinearLayout lyt_list_alerts;
    TextView viewmore_link;
    ImageButton img_alertlist,img_alarm;
    private TextView txtheading;
    /**
     * These fields hold only the views of the row built most recently, because each alert
     * reassigns them.
     */
    private TextView tv_devicename,tv_text,tv_date;
    ImageView imgicon;
    private  WebView webView;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so it runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main);
        Toolbar topToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(topToolBar);
        // my_main holds the toolbar and a ViewStub. The views looked up below exist only after the
        // stub is replaced by alert_list through inflate().
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.alert_list);
        stub.inflate();
         txtheading=(TextView)findViewById(R.id.txtheading);
        lyt_list_alerts=(LinearLayout)findViewById(R.id.lyt_list_alerts);
        txtheading.setText(" Alerts ");
        // lyt_list_alerts is already found at this point, and the response is delivered later on
        // the main thread, where cards are added to it.
        list_alerts();
        viewmore_link = (TextView) findViewById(R.id.text2VIEWMORE);
        viewmore_link.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the web portal in whatever app handles the link, usually a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://portal.example/"));
                startActivity(browserIntent);
            }
        });
        img_alertlist=(ImageButton)findViewById(R.id.img_alertlist);
        img_alertlist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Starts a new copy of this activity on top of the current one, which runs
                // list_alerts again.
                Intent i = new Intent(Alertlisting_Activity.this, Alertlisting_Activity.class);
                startActivity(i);
            }
        });
        img_alarm=(ImageButton)findViewById(R.id.img_aleralarm);
        // Extras are read only on first creation; a recreated activity keeps myNum at its default
        // 0.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String newString = extras.getString("NOTIFICATION_ID");
                try {
                    // A non-numeric id is only printed, and myNum keeps its previous value.
                    myNum = Integer.parseInt(newString.toString());
                } catch (NumberFormatException nfe) {
                    System.out.println("Could not parse " + nfe);
                }

            }
        }
        // Cancels the PendingIntent that Alert_service builds for this id, so it can no longer be
        // sent.
        PendingIntent dismissIntent = Alert_service.getDismissIntent(myNum, this);
        dismissIntent.cancel();

        // The alarm button is visible only when "notification" is "on", in any case; a missing
        // value reads as "off" and hides it.
        final SharedPreferences settings = getApplicationContext().getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
        String notification =settings.getString("notification", "off");
        if (notification.equalsIgnoreCase("on")) {
            img_alarm.setVisibility(View.VISIBLE);
        } else {
            img_alarm.setVisibility(View.GONE);
        }

        // This is the same locatorPREFERENCES file. commit() writes synchronously, so "two" is
        // stored under blinkid before onCreate returns.
        SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("blinkid", "two");
        editor.commit();

    }

    @Override
    public  boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public  boolean onOptionsItemSelected(MenuItem item) {

        boolean flag = true;
        int id = item.getItemId();
        // Settings and Track both finish this screen, so back from the next screen does not return
        // here.
        if (id== R.id.action_settings)
        {
            Intent intent=new Intent(Alertlisting_Activity.this,Settings_Activity.class);
            finish();
            startActivity(intent);
        }
        else if (id==R.id.action_track)
        {
            Intent i = new Intent(Alertlisting_Activity.this, MyActivity.class);
            finish();
            startActivity(i);
        }
        else if (id==R.id.action_logout)
        {
            // Logout stops the alert service first, then wipes every key in locatorLogin, which
            // removes the customer id and token that list_alerts reads.
            Intent servicetostop_intent = new Intent(Alertlisting_Activity.this, Alert_service.class);
            stopService(servicetostop_intent);
            Intent intent=new Intent(Alertlisting_Activity.this,Login_page.class);
            finish();
            startActivity(intent);
            SharedPreferences sharedpreferences = getSharedPreferences("locatorLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.clear();
            editor.commit();
        }

        else
            flag = super.onOptionsItemSelected(item);
        // Items not handled above fall through to the superclass, and its result is returned.
        return flag;
    }

    @Override
    public  boolean onKeyUp(int keyCode, KeyEvent event){
        // Back is taken over: it opens MyActivity and finishes this screen instead of returning to
        // the caller, and true marks the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, MyActivity.class);
            finish();
            startActivity(i);
            return true;
        }else
            return super.onKeyUp(keyCode, event);
    }


    /**
     * Shows the loading dialog, then either queues the alert request or, with no stored token,
     * signs the user out. Results arrive asynchronously in onResponse or onErrorResponse.
     */
    public void list_alerts(){
        // ProgressDialog.show already displays the dialog. Its content is then swapped for
        // uploading_layout on a transparent background, and back presses and outside taps cannot
        // cancel it, so only the code below closes it.
        dialog = ProgressDialog.show(Alertlisting_Activity.this, null, null, false, true);
        dialog.setContentView(R.layout.uploading_layout);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        final SharedPreferences settings = getSharedPreferences("locatorLogin", Context.MODE_PRIVATE);
        // Missing keys default to the string "null". An absent token and a stored literal "null"
        // (in any case) therefore both take the logout branch.
        String customerid = settings.getString("Customerid", "null");
        String Token = settings.getString("token", "null");
        if (!Token.equalsIgnoreCase("null")){

            // GET on getalerts/{customerid} with the token as a query parameter. For example,
            // customer 42 with token abc requests .../getalerts/42?token=abc.
            StringRequest strReq = new StringRequest(Request.Method.GET,
                    "https://api.example/api/getalerts/" + customerid +"?token="+ Token, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d(TAG, response.toString());
                    try {
                        // The expected shape is an outer array of inner arrays of alert objects. A
                        // top level or item that is not an array throws JSONException.
                        JSONArray jsonArray = new JSONArray(response);
                        if (jsonArray.length() != 0) {

                            for (int k = 0; k < jsonArray.length(); k++) {
                                JSONArray alertGroup = jsonArray.getJSONArray(k);

                                // Each non-empty inner array becomes one vertical card, parent,
                                // and empty groups add nothing.
                                if (alertGroup.length() != 0) {
                                    LinearLayout parent = new LinearLayout(Alertlisting_Activity.this.getApplicationContext());
                                    parent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    params.setMargins(7, 7,4, 7);
                                    parent.setLayoutParams(params);
                                    parent.setOrientation(LinearLayout.VERTICAL);

                                    for (int i = 0; i < alertGroup.length(); i++) {
                                        JSONObject jsobj = alertGroup.getJSONObject(i);

                                        // optString gives "" for a missing key, so an absent text
                                        // or device name shows as a blank line.
                                        String logid = jsobj.optString("logid");
                                        String text = jsobj.optString("text");
                                        String devicename = jsobj.optString("devicename");
                                        // logtime must be a numeric string in epoch seconds. A
                                        // missing or non-numeric value throws
                                        // NumberFormatException, caught below like bad JSON.
                                        long alerttime = Long.parseLong(jsobj.optString("logtime"));
                                        // For example, a logtime of 90 becomes 90000 ms.
                                        Date date = new Date(alerttime * 1000L); // *1000 is to convert seconds to milliseconds
                                        // Formatted in the device's default time zone and locale,
                                        // with z appending the zone name.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"); // the format of your date
                                        String formattedDate = sdf.format(date);

                                        // btnparams, with weight 1, goes to the text and date
                                        // rows; btnparams1, without weight, goes to the device
                                        // name; btnimage wraps the icon.
                                        LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                                        btnparams.setMargins(10,1,10,1);
                                        LinearLayout.LayoutParams btnparams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                        btnparams.setMargins(10,1,10,1);
                                        LinearLayout.LayoutParams btnimage = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        btnparams.setMargins(10,1,10,1);

                                       imgicon= new ImageView(Alertlisting_Activity.this.getApplicationContext());
                                        imgicon.setBackgroundDrawable(getResources().getDrawable(R.drawable.alerticon));
                                        imgicon.setLayoutParams(btnimage);

                                        tv_devicename = new TextView(Alertlisting_Activity.this.getApplicationContext());
                                        tv_devicename.setLayoutParams(btnparams1);
                                        tv_devicename.setTextColor(Color.parseColor("#59687b"));
                                        tv_devicename.setTypeface(Typeface.DEFAULT_BOLD);
                                        tv_devicename.setText(devicename);
                                        tv_devicename.setBackgroundColor(Color.WHITE);
                                        tv_devicename.setGravity(Gravity.BOTTOM);

                                        tv_text = new TextView(Alertlisting_Activity.this.getApplicationContext());
                                        tv_text.setLayoutParams(btnparams);
                                        tv_text.setTextColor(Color.parseColor("#59687b"));
                                        tv_text.setBackgroundColor(Color.WHITE);
                                        tv_text.setText(text);
                                        tv_text.setGravity(Gravity.TOP);

                                        tv_date = new TextView(Alertlisting_Activity.this.getApplicationContext());
                                        tv_date.setLayoutParams(btnparams);
                                        tv_date.setTextColor(Color.parseColor("#59687b"));
                                        tv_date.setBackgroundColor(Color.WHITE);
                                        tv_date.setText(formattedDate);
                                        tv_date.setGravity(Gravity.TOP);

                                        // Text sizes in sp step down with the screen-size class;
                                        // on a LARGE screen, for example, the name is 18, the text
                                        // 16 and the date 15. SMALL uses the NORMAL sizes, and an
                                        // undefined size matches no case, so the default sizes
                                        // stay.
                                        int screenSize = Alertlisting_Activity.this.getResources().getConfiguration().screenLayout &Configuration.SCREENLAYOUT_SIZE_MASK;
                                        switch (screenSize) {
                                            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                                                tv_devicename.setTextSize(21);
                                                tv_text.setTextSize(19);
                                                tv_date.setTextSize(16);
                                                break;
                                            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                                                tv_devicename.setTextSize(18);
                                                tv_text.setTextSize(16);
                                                tv_date.setTextSize(15);
                                                break;

                                            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                                                tv_devicename.setTextSize(16);
                                                tv_text.setTextSize(14);
                                                tv_date.setTextSize(13);
                                                break;

                                            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                                                tv_devicename.setTextSize(16);
                                                tv_text.setTextSize(14);
                                                tv_date.setTextSize(13);
                                                break;
                                        }

                                        // transparams is shared by both row containers: full
                                        // width, height fitting their children.
                                        LinearLayout.LayoutParams transparams = new LinearLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        LinearLayout trans = new LinearLayout(Alertlisting_Activity.this.getApplicationContext());
                                        trans.setOrientation(LinearLayout.VERTICAL);
                                        trans.setLayoutParams(transparams);
                                        trans.setPadding(5, 1, 1, 1);
                                        trans.setGravity(Gravity.CENTER);

                                        LinearLayout trans1 = new LinearLayout(Alertlisting_Activity.this.getApplicationContext());
                                        trans1.setOrientation(LinearLayout.HORIZONTAL);
                                        trans1.setLayoutParams(transparams);
                                        trans1.setPadding(5, 1, 1, 1);
                                        // Minimum height in pixels, so a row with short text still
                                        // keeps the icon area tall.
                                        trans1.setMinimumHeight(110);
                                        trans1.setGravity(Gravity.CENTER);

                                        View v = new View(Alertlisting_Activity.this.getApplicationContext());
                                        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 15));
                                        v.setBackgroundColor(Color.TRANSPARENT);

                                        View v1 = new View(Alertlisting_Activity.this.getApplicationContext());
                                        // A 1 px grey divider that follows each row in the card.
                                        v1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                        v1.setBackgroundColor(Color.parseColor("#acacac"));
                                        parent.setPadding(6, 1, 6, 1);

                                        // Nesting per alert: trans stacks name, text and date
                                        // vertically, trans1 places the icon to the left of trans,
                                        // and parent receives trans1 followed by the divider.
                                        trans.addView(tv_devicename);
                                        trans.addView(tv_text);
                                        trans.addView(tv_date);

                                        trans1.addView(imgicon);
                                        trans1.addView(trans);

                                        parent.addView(trans1);
                                        parent.addView(v1);

                                    }
                                    // A card is attached only once all of its rows are built. The
                                    // dialog closes after the first card, and the isShowing check
                                    // keeps later cards from dismissing it again.
                                    lyt_list_alerts.addView(parent);
                                    if (dialog.isShowing())
                                        dialog.dismiss();
                                }
                            }
                        }
                        // no alert groups to show: the loading dialog still has to go
                        if (dialog.isShowing())
                            dialog.dismiss();
                    } catch (JSONException | NumberFormatException e) {
                        // A JSON error or a bad logtime stops the loop where it happens. Cards
                        // already attached stay on screen, and the same maintenance message as a
                        // network failure is passed to Alertclass.
                        Alertclass.showAlertAndDialogdismiss(Alertlisting_Activity.this, "Server under maintenance", "0");
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Reached on a timeout, a network error or an HTTP error once the retry is
                    // used up.
                    Alertclass.showAlertAndDialogdismiss(Alertlisting_Activity.this, "Server under maintenance", "0");
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            }) {

                // There are no body parameters, because the customer id and token travel in the
                // URL.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

            };

            // The first attempt waits 60 s and one retry is allowed. With DEFAULT_BACKOFF_MULT of
            // 1 the retry waits 60000 + 60000 × 1 = 120000 ms before onErrorResponse runs.
            int socketTimeout = 60000;//60 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);

             // The request goes through the single queue held by MyApplicationvolley.
             MyApplicationvolley.getInstance().addToRequestQueue(strReq);
        }else{
            // With no token, the alert service is stopped and the dialog is closed before
            // finish(), so no dialog window stays on a finished activity. Login_page is opened,
            // then locatorPREFERENCES is cleared (the menu logout clears locatorLogin instead).
            Intent servicetostop_intent = new Intent(Alertlisting_Activity.this, Alert_service.class);
            stopService(servicetostop_intent);
            Intent intent=new Intent(Alertlisting_Activity.this,Login_page.class);
            dialog.dismiss();
            finish();
            startActivity(intent);
            SharedPreferences sharedpreferences1 = Alertlisting_Activity.this.getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences1.edit();
            editor.clear();
            editor.commit();
        }



    }


    /**
     * Returns true only when an active network exists and is connected; a null active network
     * counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }
}
