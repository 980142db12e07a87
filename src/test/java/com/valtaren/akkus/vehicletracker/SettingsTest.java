package com.valtaren.akkus.vehicletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTestBase {

    @Test
    public void chosenIntervalIsStoredAndUsedByTracking() throws Exception {
        prefs("locatorPREFERENCES").edit().putString("reload", "140 sec").commit();
        Spinner spinner = (Spinner) open(Settings_Activity.class).findViewById(R.id.spinner_time);
        assertEquals(6, spinner.getCount());
        assertEquals("140 sec", spinner.getSelectedItem());

        spinner.setSelection(1);
        assertEquals("40 sec", prefs("locatorPREFERENCES").getString("reload", null));

        storeLogin("anna", "secret");
        prefs("Static_preference").edit().putString("static_device", "7").putString("static_devname", "Van 1").commit();
        Robolectric.buildActivity(MyActivity.class).setup();
        assertEquals(40000, pollPeriod());
    }

    @Test
    public void switchesStoreNotificationAndSound() throws Exception {
        prefs("locatorPREFERENCES").edit().putString("notification", "on").commit();
        Settings_Activity activity = open(Settings_Activity.class);
        View alarmIcon = activity.findViewById(R.id.img_aleralarm);
        assertEquals(View.VISIBLE, alarmIcon.getVisibility());

        activity.findViewById(R.id.switchnotification).performClick();
        assertEquals("off", prefs("locatorPREFERENCES").getString("notification", null));
        assertEquals(View.GONE, alarmIcon.getVisibility());
        activity.findViewById(R.id.switchnotification).performClick();
        assertEquals("on", prefs("locatorPREFERENCES").getString("notification", null));
        assertEquals(View.VISIBLE, alarmIcon.getVisibility());

        activity.findViewById(R.id.switchalarm).performClick();
        assertEquals("off", prefs("locatorPREFERENCES").getString("notsound", null));
    }

    @Test
    public void menuAndBack() throws Exception {
        Settings_Activity activity = open(Settings_Activity.class);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Settings_Activity.class.getName(), nextScreen(activity));
        activity = open(Settings_Activity.class);
        shadowOf(activity).clickMenuItem(R.id.action_track);
        assertEquals(MyActivity.class.getName(), nextScreen(activity));
        activity = open(Settings_Activity.class);
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(MyActivity.class.getName(), nextScreen(activity));

        storeLogin("anna", "secret");
        prefs("locatorPREFERENCES").edit().putString("notification", "on").commit();
        activity = open(Settings_Activity.class);
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(Login_page.class.getName(), nextScreen(activity));
        assertTrue(prefs("locatorLogin").getAll().isEmpty());
        assertEquals("on", prefs("locatorPREFERENCES").getString("notification", null));
    }
}
