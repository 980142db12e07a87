/*
 * Exercises the tracking screen against the test server. It covers the device spinner and the map
 * marker, camera and line drawn for the chosen device. It also covers the stored last position and
 * device that survive reopening, the zoom and map type controls, the blinking alert icon, the
 * menu, and the periodic start of Alert_service. Several tests wait on the wall clock because the
 * screen blinks and polls on real timers. One test replaces the server with a plain page to reach
 * the error paths.
 */
package com.valtaren.akkus.vehicletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valtaren.akkus.helpers.Alert_service;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import trackerserver.TrackerServer;

public class MyActivityTest extends AppTestBase {

    /**
     * Compares coordinates with a 1e-9 tolerance, since they pass through string and double
     * conversions.
     */
    private static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-9);
        assertEquals(expected.longitude, actual.longitude, 1e-9);
    }

    @Test
    public void serverAnswerErrors() throws Exception {
        // a fix without latitude is passed over
        serve(DATA.replace("'latitude':'9.0',", ""));
        storeLogin("anna", "secret");
        // A stored device makes the screen fetch Guide's track at once; its only fix now lacks a
        // latitude.
        prefs("Static_preference").edit().putString("static_device", "8").putString("static_devname", "Guide").commit();
        MyActivity tracking = open(MyActivity.class);
        // A log under this tag is the sign that the answer was handled.
        waitUntil(() -> !ShadowLog.getLogsForTag("responseeeeeeeee").isEmpty());
        // The fix without a latitude was skipped, so there is no marker.
        assertTrue(tracking.googleMap.getMarkers().isEmpty());
        // Cleared so the next screens opened do not track a device.
        prefs("Static_preference").edit().clear().commit();

        // anna's token does not open bo's devices: the server answers 401
        prefs("locatorLogin").edit().putString("Customerid", "102").commit();
        open(MyActivity.class);
        // The 401 shows the same maintenance dialog as other failures.
        waitUntil(() -> "Server under maintenance".equals(dialogMessage()));

        // The tracker server is replaced by one that answers every path with a 200 HTML page.
        server.stop();
        // Listens on loopback port 443 with the tracker server's own SSL setup, so the screen's
        // HTTPS requests are answered by it.
        HttpsServer other = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        other.setHttpsConfigurator(new HttpsConfigurator(TrackerServer.ssl()));
        other.createContext("/", exchange -> {
            byte[] page = "<html>down for maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        other.start();
        try {
            Spinner spinner = (Spinner) open(MyActivity.class).findViewById(R.id.spinner_vehicle);
            // A 200 answer that is not JSON leaves the spinner with the single entry "No data".
            waitUntil(() -> spinner.getCount() == 1);
            assertEquals("No data", spinner.getItemAtPosition(0));
        } finally {
            // Stopped in finally so a failing assertion does not leave the port bound.
            other.stop(0);
        }

        // With no active network the screen warns at once, before any request, so no wait is
        // needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(MyActivity.class);
        assertEquals("Check your internet coonection", dialogMessage());
    }

    @Test
    public void choosingADeviceTracksIt() throws Exception {
        storeLogin("anna", "secret");
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = screen.get();
        Spinner spinner = (Spinner) activity.findViewById(R.id.spinner_vehicle);
        waitUntil(() -> spinner.getCount() == 3);
        // An old position that choosing a device must clear.
        prefs("locatorPREFERENCES").edit().putString("position1", "1.0").putString("position2", "2.0").commit();
        // Index 2 is Guide: device 8, devicetype 1.
        spinner.setSelection(2);
        GoogleMap map = activity.googleMap;
        // The marker appears once Guide's track has been fetched.
        waitUntil(() -> map.getMarkers().size() == 1);

        assertEquals("8", prefs("Static_preference").getString("static_device", null));
        Marker marker = map.getMarkers().get(0);
        assertEquals("Guide", marker.getTitle());
        assertEquals("Park", marker.getSnippet());
        // devicetype 1 maps to the human marker.
        assertEquals(R.drawable.human_marker, marker.getIcon().getResourceId());
        assertAt(new LatLng(9.0, 77.0), map.getCameraTarget());
        // The camera centres on the fix at zoom 8.
        assertEquals(8f, map.getCameraZoom(), 0f);
        // The fix's latitude is stored as the new last position.
        assertEquals("9.0", prefs("locatorPREFERENCES").getString("position1", null));
        // the old position was cleared: the line starts at the first fix
        assertAt(new LatLng(9.0, 77.0), map.getPolylines().get(0).getPoints().get(0));
        // The screen polls the device every 200000 ms, that is, 200 s.
        assertEquals(200000, pollPeriod());

        // another device: the camera follows it
        spinner.setSelection(1);
        waitUntil(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getTitle().equals("Van 1"));
        // Van 1's first fix, 10.5, 76.25.
        assertAt(new LatLng(10.5, 76.25), map.getCameraTarget());

        // leaving the screen stops the polling
        screen.pause().stop().destroy();
        // Destroying the screen cancels polling and clears the static timer field.
        assertNull(positionTimer());
    }

    @Test
    public void reopeningResumesStoredDeviceAndDrawsLineFromLastPosition() throws Exception {
        storeLogin("anna", "secret");
        // Stored device 7 (Van 1, type 2) at spinner position 1, as an earlier choice would leave
        // it.
        prefs("Static_preference").edit().putString("static_device", "7").putString("static_devname", "Van 1")
                .putInt("static_devtype", 2).putString("spinnerposc", "1").commit();
        // The last known position before reopening.
        prefs("locatorPREFERENCES").edit().putString("position1", "8.5").putString("position2", "76.5").commit();
        GoogleMap map = open(MyActivity.class).googleMap;
        // The line needs the fetched fix, so the test waits for it.
        waitUntil(() -> map.getPolylines().size() == 1);

        // devicetype 2 gives the truck marker.
        assertEquals(R.drawable.truck_marker, map.getMarkers().get(0).getIcon().getResourceId());
        // The line runs from the stored position to Van 1's first fix.
        assertAt(new LatLng(8.5, 76.5), map.getPolylines().get(0).getPoints().get(0));
        assertAt(new LatLng(10.5, 76.25), map.getPolylines().get(0).getPoints().get(1));
        // After that, the fix becomes the stored position.
        assertEquals("76.25", prefs("locatorPREFERENCES").getString("position2", null));
    }

    @Test
    public void zoomGoesToLastStoredPosition() throws Exception {
        storeLogin("anna", "secret");
        MyActivity activity = open(MyActivity.class);
        activity.findViewById(R.id.btn_zoom).performClick();
        // Without a stored position, zoom goes to these default coordinates at zoom 5.
        assertAt(new LatLng(8.5074, 76.973), activity.googleMap.getCameraTarget());
        assertEquals(5f, activity.googleMap.getCameraZoom(), 0f);

        prefs("locatorPREFERENCES").edit().putString("position1", "12.5").putString("position2", "77.5").commit();
        activity.findViewById(R.id.btn_zoom).performClick();
        assertAt(new LatLng(12.5, 77.5), activity.googleMap.getCameraTarget());
        // With a stored position, zoom goes there at zoom 8.
        assertEquals(8f, activity.googleMap.getCameraZoom(), 0f);
    }

    @Test
    public void mapTypeButtonsSwitchTypeAndHighlightTab() throws Exception {
        storeLogin("anna", "secret");
        MyActivity activity = open(MyActivity.class);
        // Parallel arrays: the button, tab and expected map type for each index.
        int[] buttons = {R.id.btn_normal, R.id.btn_satelite, R.id.btn_terrain};
        int[] tabs = {R.id.txtt1, R.id.txtt2, R.id.txtt3};
        int[] types = {GoogleMap.MAP_TYPE_NORMAL, GoogleMap.MAP_TYPE_SATELLITE, GoogleMap.MAP_TYPE_TERRAIN};
        // The order 1, 2, 0 makes each click change the type, and checks normal again after
        // leaving it.
        for (int chosen : new int[] {1, 2, 0}) {
            activity.findViewById(buttons[chosen]).performClick();
            assertEquals(types[chosen], activity.googleMap.getMapType());
            for (int i = 0; i < 3; i++) {
                int colour = ((ColorDrawable) activity.findViewById(tabs[i]).getBackground()).getColor();
                // The chosen tab is #2196f3; the other two are #bbdefb.
                assertEquals(Color.parseColor(i == chosen ? "#2196f3" : "#bbdefb"), colour);
            }
        }
    }

    @Test
    public void toolbarIcons() throws Exception {
        storeLogin("anna", "secret");
        ActivityController<MyActivity> screen = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity activity = screen.get();
        View alertIcon = activity.findViewById(R.id.img_alertlist);
        // The alarm icon is hidden when notifications are off, which is the default.
        assertEquals(View.GONE, activity.findViewById(R.id.img_aleralarm).getVisibility());
        int changes = 0;
        int last = alertIcon.getVisibility();
        // Samples the icon every 50 ms for 3.5 s; at least two visibility changes show that it
        // blinks.
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; ) {
            waitUntil(() -> true);
            changes += alertIcon.getVisibility() != last ? 1 : 0;
            last = alertIcon.getVisibility();
            Thread.sleep(50);
        }
        assertTrue("blinks " + changes, changes >= 2);

        // Tapping the icon opens the alert list.
        alertIcon.performClick();
        assertEquals(Alertlisting_Activity.class.getName(), nextScreen(activity));

        // the blinking ends with the screen
        screen.pause().stop().destroy();
        last = alertIcon.getVisibility();
        // After destroy, the visibility stays fixed for 2.5 s.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) {
            waitUntil(() -> true);
            assertEquals(last, alertIcon.getVisibility());
            Thread.sleep(50);
        }

        // blinkid "two" stops the blinking, and notifications on shows the alarm icon.
        prefs("locatorPREFERENCES").edit().putString("blinkid", "two").putString("notification", "on").commit();
        activity = open(MyActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_aleralarm).getVisibility());
        alertIcon = activity.findViewById(R.id.img_alertlist);
        // The alert icon stays visible the whole time.
        for (long end = System.currentTimeMillis() + 2500; System.currentTimeMillis() < end; ) {
            waitUntil(() -> true);
            assertEquals(View.VISIBLE, alertIcon.getVisibility());
            Thread.sleep(50);
        }
    }

    @Test
    public void menuOpensSettingsAndLogsOut() throws Exception {
        storeLogin("anna", "secret");
        MyActivity activity = open(MyActivity.class);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The toolbar menu carries these three items.
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
        assertEquals("Track", menu.findItem(R.id.action_track).getTitle());
        assertEquals("Logout", menu.findItem(R.id.action_logout).getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Settings finishes this screen and opens Settings_Activity.
        assertTrue(activity.isFinishing());
        assertEquals(Settings_Activity.class.getName(), nextScreen(activity));

        // A stored device, to show that logout empties Static_preference too.
        prefs("Static_preference").edit().putString("static_device", "7").commit();
        activity = open(MyActivity.class);
        // Logout stops the alert service, opens login, removes the token and empties
        // Static_preference.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(Alert_service.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(Login_page.class.getName(), nextScreen(activity));
        assertNull(prefs("locatorLogin").getString("token", null));
        assertTrue(prefs("Static_preference").getAll().isEmpty());
    }

    @Test
    public void startsAlertServiceWhenCreatedAndEveryTenSeconds() throws Exception {
        storeLogin("anna", "secret");
        MyActivity activity = open(MyActivity.class);
        // The newly created screen starts the service at once.
        assertEquals(Alert_service.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // Drains the started-service list, so the next read sees only a later start.
        while (shadowOf(activity).getNextStartedService() != null) {
        }
        // Waits just past the ten-second period, then runs the looper so the timer's start gets
        // through.
        Thread.sleep(10500);
        waitUntil(() -> true);
        assertEquals(Alert_service.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
