/*
 * Shows a settings screen that loads and saves three values in the "locatorPREFERENCES" file: the
 * reload interval label, whether notifications are on, and whether notification sound is on.
 * onCreate inflates the settings layout into a shared frame and restores each control from the
 * stored strings. It then attaches listeners that write every user change back with a synchronous
 * commit. Menu items and the back key replace this activity with another screen, and logout also
 * stops Alert_service and wipes the "locatorLogin" file.
 */
package com.valtaren.akkus.vehicletracker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valtaren.akkus.helpers.Alert_service;

import java.util.ArrayList;
import java.util.List;

public class Settings_Activity extends ActionBarActivity {
    ImageButton img_alarm;
    ImageButton img_alertlist;
    TextView txtheading;
    TextView viewmore_link;
    Spinner spinner_time;
    Switch switchnotification;
    Switch switchalarm;
    /**
     * The order of these labels fixes the spinner positions that onCreate picks from the stored
     * "reload" value, so 20 sec is 0 and 300 sec is 5; reordering or adding labels means updating
     * that mapping too.
     */
    List<String> spinnerArray = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, which is why this runs
        // ahead of super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_main);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ViewStub stub = (ViewStub) findViewById(R.id.layout_stub);
        stub.setLayoutResource(R.layout.settings_page);
        stub.inflate();

        viewmore_link = (TextView) findViewById(R.id.text2VIEWMORE);
        // The shared frame has a "view more" link that this screen does not use, so it is removed
        // from layout entirely.
        viewmore_link.setVisibility(View.GONE);
        img_alarm = (ImageButton) findViewById(R.id.img_aleralarm);
        img_alertlist = (ImageButton) findViewById(R.id.img_alertlist);
        img_alertlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_alerts = new Intent(Settings_Activity.this, Alertlisting_Activity.class);
                startActivity(intent_alerts);
            }
        });
        txtheading= (TextView) findViewById(R.id.txtheading);
        txtheading.setText(" Settings ");
        spinner_time = (Spinner) findViewById(R.id.spinner_time);
        switchnotification = (Switch) findViewById(R.id.switchnotification);
        switchalarm = (Switch) findViewById(R.id.switchalarm);

        spinnerArray.add("20 sec");
        spinnerArray.add("40 sec");
        spinnerArray.add("80 sec");
        spinnerArray.add("140 sec");
        spinnerArray.add("200 sec");
        spinnerArray.add("300 sec");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_dropdown_item_wite, spinnerArray);
        adapter.setDropDownViewResource(R.layout.spinner_item_wite);
        spinner_time.setAdapter(adapter);

        // A missing "reload" key yields the string "null", which matches no label and falls
        // through to position 0, the 20 sec entry.
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
        String reload = sharedpreferences.getString("reload","null");
        // Comparison ignores case, so a stored "300 SEC" still selects position 5.
        if (reload.equalsIgnoreCase("300 sec")){
            spinner_time.setSelection(5);
        }else if (reload.equalsIgnoreCase("200 sec")) {
            spinner_time.setSelection(4);
        }else if (reload.equalsIgnoreCase("140 sec")) {
            spinner_time.setSelection(3);
        }else if (reload.equalsIgnoreCase("80 sec")) {
            spinner_time.setSelection(2);
        }else if (reload.equalsIgnoreCase("40 sec")) {
            spinner_time.setSelection(1);
        }else{
            spinner_time.setSelection(0);
        }

        // Defaults differ per key: notifications count as off and sound counts as on until the
        // user changes them.
        String notification_on_off_status = sharedpreferences.getString("notification","off");
        // Setting the checked state here, before the listeners are attached, keeps the restore
        // from writing back to preferences; the alarm icon shows for a stored "on".
        if (notification_on_off_status.equalsIgnoreCase("on")){
            switchnotification.setChecked(true);
            img_alarm.setVisibility(View.VISIBLE);
        }else{
            switchnotification.setChecked(false);
        }

        String sound_on_off_status = sharedpreferences.getString("notsound","on");
        if (sound_on_off_status.equalsIgnoreCase("on")){
            switchalarm.setChecked(true);
        }else{
            switchalarm.setChecked(false);
        }

        // Turning notifications on or off also shows or hides the alarm icon.
        switchnotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                      // The activity's getSharedPreferences with the same name opens the same file
                      // that onCreate read through the application context, so reads and writes
                      // share state.
                      SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = sharedpreferences.edit();
                      editor.putString("notification","on");
                      // commit writes synchronously on the UI thread and returns only after the
                      // file is updated, so another screen started next sees the new value.
                      editor.commit();
                      img_alarm.setVisibility(View.VISIBLE);
                }else{
                      SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                      SharedPreferences.Editor editor = sharedpreferences.edit();
                      editor.putString("notification","off");
                      editor.commit();
                      img_alarm.setVisibility(View.GONE);
                }
            }
        });
        // Sound is stored under "notsound" as "on" or "off", with "on" meaning the sound switch is
        // checked.
        switchalarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("notsound", "on");
                    editor.commit();
                }else{
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("notsound", "off");
                    editor.commit();
                }
            }
        });

        // The spinner usually reports its current selection once after first layout, even though
        // this listener is attached after setSelection, so the restored or defaulted label can be
        // written back to "reload" right away; a stored value that matched nothing becomes "20
        // sec" this way.
        spinner_time.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each branch stores the selected label text itself, so the stored value is always
                // one of the six spinnerArray strings that onCreate knows how to restore.
                if (spinner_time.getSelectedItem().equals("80 sec")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("reload", "80 sec");
                    editor.commit();
                }else if (spinner_time.getSelectedItem().equals("140 sec")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("reload", "140 sec");
                    editor.commit();
                }else if (spinner_time.getSelectedItem().equals("40 sec")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("reload", "40 sec");
                    editor.commit();
                }else if (spinner_time.getSelectedItem().equals("20 sec")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("reload", "20 sec");
                    editor.commit();
                }
                else if (spinner_time.getSelectedItem().equals("300 sec")) {
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("reload", "300 sec");
                    editor.commit();
                }
                else {
                    // The only label not matched above is "200 sec", so this branch covers exactly
                    // that item.
                    SharedPreferences sharedpreferences = getSharedPreferences("locatorPREFERENCES", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("reload", "200 sec");
                    editor.commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Choosing settings here finishes this instance and starts a fresh one, which reruns
        // onCreate and rereads the preferences.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(Settings_Activity.this,Settings_Activity.class);
            finish();
            startActivity(intent);
            return true;
        }else if (id == R.id.action_track) {
            Intent intent = new Intent(Settings_Activity.this,MyActivity.class);
            finish();
            startActivity(intent);
            return true;
        }else if(id == R.id.action_logout){
            // Logout stops the alert service before leaving, then clears only the "locatorLogin"
            // file; the settings in "locatorPREFERENCES" survive for the next login.
            stopService(new Intent(Settings_Activity.this,Alert_service.class));
            Intent intent = new Intent(Settings_Activity.this,Login_page.class);
            finish();
            startActivity(intent);
            SharedPreferences sharedpreferences = getSharedPreferences("locatorLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.clear();
            editor.commit();
            return true;
        }
        // Unhandled menu ids fall back to the default handling, which returns false for items it
        // does not consume.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key release and always routes to MyActivity instead of popping the
        // task stack; returning true stops the default back behaviour from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(Settings_Activity.this,MyActivity.class);
            finish();
            startActivity(intent);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
