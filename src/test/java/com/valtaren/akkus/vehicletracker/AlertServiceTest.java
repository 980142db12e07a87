/*
 * Drives Alert_service directly. Each test stores preferences, starts the service once and waits
 * for the Volley answer on the main looper. It then inspects the notifications, their channels and
 * intents, the started popups and the recorded logids. The last test runs the alarm popup screen
 * alone, checking that it wakes the screen and lifts the keyguard while shown, and restores both
 * when destroyed.
 */
package com.valtaren.akkus.vehicletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.valtaren.akkus.helpers.Alert_service;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

public class AlertServiceTest extends AppTestBase {
    /**
     * The shadow of this manager counts and returns the notifications the service posted.
     */
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);

    private void startService() {
        // Create, then a single startCommand, so exactly one fetch is made.
        Robolectric.buildService(Alert_service.class).create().startCommand(0, 1);
    }

    @Test
    public void newAlertRaisesNotificationAndPopup() throws Exception {
        storeLogin("anna", "secret");
        // blinkid starts as "two" so the test can see the service set it back to "one".
        prefs("locatorPREFERENCES").edit().putString("notification", "on").putString("blinkid", "two").commit();
        startService();
        // Two notifications, one for each of anna's alerts.
        waitUntil(() -> notifications.size() == 2);

        Notification notification = notifications.getNotification(9001);
        assertEquals("Van 1", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Overspeed", notification.extras.getString(Notification.EXTRA_TEXT));
        // notsound is unset and defaults to on, so the channel keeps a sound.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()).getSound());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Alertlisting_Activity.class.getName(), opens.getComponent().getClassName());
        assertEquals("9001", opens.getStringExtra("NOTIFICATION_ID"));
        // getNextStartedActivity returns the most recent intent first, so the 9002 popup
        // ("Ignition off") comes out before the 9001 one.
        assertEquals("Ignition off", shadowOf(app).getNextStartedActivity().getStringExtra("message"));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(Myalrmactivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Overspeed", popup.getStringExtra("message"));
        // Both ids are recorded in arrival order, separated by a space.
        assertEquals("9001 9002", prefs("locatorPREFERENCES").getString("alertlastid", null));
        assertEquals("one", prefs("locatorPREFERENCES").getString("blinkid", null));
    }

    @Test
    public void seenAlertRaisesNothingAndSoundFollowsSetting() throws Exception {
        storeLogin("anna", "secret");
        // 9001 already counts as seen, and sound is off.
        prefs("locatorPREFERENCES").edit().putString("notification", "on").putString("notsound", "off")
                .putString("alertlastid", "9001").commit();
        startService();
        // Only 9002 is new, so there is one notification.
        waitUntil(() -> notifications.size() == 1);

        assertNull(notifications.getNotification(9001));
        Notification notification = notifications.getNotification(9002);
        // With sound off, the notification uses the channel whose sound was removed.
        assertNull(manager.getNotificationChannel(notification.getChannelId()).getSound());
        assertEquals("Ignition off", shadowOf(app).getNextStartedActivity().getStringExtra("message"));
        // There is no second popup, because the seen alert started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void notificationsOffRecordsAlertsOnly() throws Exception {
        storeLogin("anna", "secret");
        // notification is unset here and so defaults to off.
        startService();
        // The test waits on the record, since nothing visible happens.
        waitUntil(() -> prefs("locatorPREFERENCES").contains("alertlastid"));

        assertEquals("9001 9002", prefs("locatorPREFERENCES").getString("alertlastid", null));
        assertEquals(0, notifications.size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void popupShowsMessageClosesAndWakesScreen() {
        // The screen is set off, so the popup has to wake it.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        ShadowKeyguardLock keyguard = shadowOf(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock("test"));
        Intent intent = new Intent(app, Myalrmactivity.class).putExtra("message", "Overspeed");
        ActivityController<Myalrmactivity> popupScreen = Robolectric.buildActivity(Myalrmactivity.class, intent).setup();

        // While shown, the popup holds a wake lock and the keyguard is disabled.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(keyguard.isEnabled());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Overspeed", ((TextView) popup.findViewById(R.id.textViewMessage)).getText().toString());
        // The close button dismisses the dialog and finishes the screen.
        popup.findViewById(R.id.btnclose).performClick();
        assertFalse(popup.isShowing());
        assertTrue(popupScreen.get().isFinishing());
        // Destroying the screen releases the wake lock and re-enables the keyguard.
        popupScreen.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(keyguard.isEnabled());
    }
}
