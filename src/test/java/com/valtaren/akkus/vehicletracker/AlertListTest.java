/*
 * Checks the alert list screen against the test server's data. It covers how a loaded group is
 * laid out and timed, and the maintenance dialog on bad data or a rejected token. It also covers
 * the redirect to login when no token is stored, the cancelling of the notification intent the
 * screen was opened from, and the screen's link and menu. Tests that need data log in first, since
 * the screen fetches with the stored token.
 */
package com.valtaren.akkus.vehicletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.akkus.helpers.Alert_service;

import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AlertListTest extends AppTestBase {

    @Test
    public void showsOneBlockPerGroupWithLocalTimes() throws Exception {
        storeLogin("anna", "secret");
        // logtime 1700000000 is in epoch seconds, 22:13:20 UTC. With the default zone set to
        // +5:30, the card must show 03:43:20 IST, which proves the time is shown in local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        LinearLayout list = (LinearLayout) open(Alertlisting_Activity.class).findViewById(R.id.lyt_list_alerts);
        // The fetch answers asynchronously, so the list stays empty until the looper has delivered
        // the answer.
        waitUntil(() -> list.getChildCount() > 0);

        // A single child means the response held one group of anna's alerts.
        assertEquals(1, list.getChildCount());
        ViewGroup block = (ViewGroup) list.getChildAt(0);
        assertEquals(4, block.getChildCount());
        // The first card is the second child of the block's first child. It holds device name,
        // text and time in that order.
        ViewGroup card = (ViewGroup) ((ViewGroup) block.getChildAt(0)).getChildAt(1);
        assertEquals("Van 1", ((TextView) card.getChildAt(0)).getText().toString());
        assertEquals("Overspeed", ((TextView) card.getChildAt(1)).getText().toString());
        assertEquals("2023-11-15 03:43:20 IST", ((TextView) card.getChildAt(2)).getText().toString());
        // The last dialog the screen showed is closed once the list is built, and no error dialog
        // took its place.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Viewing the list sets blinkid to "two", the value that keeps the tracking screen's alert
        // icon from blinking.
        assertEquals("two", prefs("locatorPREFERENCES").getString("blinkid", null));
    }

    @Test
    public void badAlertOrServerErrorShowsMaintenance() throws Exception {
        // A non-numeric logtime in the first alert makes the screen fail while reading the data.
        serve(DATA.replace("'1700000000'", "'yesterday'"));
        storeLogin("anna", "secret");
        open(Alertlisting_Activity.class);
        waitUntil(() -> "Server under maintenance".equals(dialogMessage()));
        // The first dialog shown, before the error, is closed by then.
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // The server rejects an unknown token, and the error branch shows the same message.
        prefs("locatorLogin").edit().putString("token", "expired").commit();
        // Clears the recorded dialogs so the wait cannot pass on the first run's dialog.
        ShadowDialog.reset();
        open(Alertlisting_Activity.class);
        waitUntil(() -> "Server under maintenance".equals(dialogMessage()));
    }

    @Test
    public void withoutTokenGoesToLogin() {
        // A stored setting lets the test see that a screen opened without a token removes it.
        prefs("locatorPREFERENCES").edit().putString("reload", "20 sec").commit();
        Alertlisting_Activity activity = open(Alertlisting_Activity.class);

        // Without a token, the screen stops the alert service before sending the user to login.
        assertEquals(Alert_service.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(Login_page.class.getName(), nextScreen(activity));
        assertFalse(prefs("locatorPREFERENCES").contains("reload"));
    }

    @Test
    public void openedFromNotificationCancelsItsIntent() throws Exception {
        storeLogin("anna", "secret");
        // Builds the same PendingIntent the notification for logid 9001 carries: same request code
        // and same target.
        PendingIntent notificationIntent = Alert_service.getDismissIntent(9001, app);
        // The extra is a string, as getDismissIntent stores it.
        Intent intent = new Intent(app, Alertlisting_Activity.class).putExtra("NOTIFICATION_ID", "9001");
        Robolectric.buildActivity(Alertlisting_Activity.class, intent).setup();

        assertTrue(shadowOf(notificationIntent).isCanceled());
    }

    @Test
    public void viewMoreMenuAndBack() throws Exception {
        storeLogin("anna", "secret");
        Alertlisting_Activity activity = open(Alertlisting_Activity.class);
        // View more opens the portal in a browser through ACTION_VIEW.
        activity.findViewById(R.id.text2VIEWMORE).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://portal.example/", browser.getDataString());

        // Each menu choice starts another screen, so a fresh list is opened before the next
        // choice.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(Settings_Activity.class.getName(), nextScreen(activity));
        activity = open(Alertlisting_Activity.class);
        shadowOf(activity).clickMenuItem(R.id.action_track);
        assertEquals(MyActivity.class.getName(), nextScreen(activity));
        activity = open(Alertlisting_Activity.class);
        // Back finishes the list and returns to the tracking screen.
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        assertEquals(MyActivity.class.getName(), nextScreen(activity));

        activity = open(Alertlisting_Activity.class);
        // Logout stops the alert service, opens login and empties the stored login.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(Alert_service.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(Login_page.class.getName(), nextScreen(activity));
        assertTrue(prefs("locatorLogin").getAll().isEmpty());
    }
}
