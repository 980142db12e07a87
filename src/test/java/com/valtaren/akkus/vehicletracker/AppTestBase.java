/*
 * Shared base for the app's Robolectric tests. Before each test a server starts on a fresh temp
 * file holding DATA, with single quotes turned into double quotes, and it is stopped after the
 * test. serve lets a test swap in other data midway. Helpers read preferences and log in directly
 * to seed the login preferences. Others pump the main looper until a condition holds, open
 * screens, and read what they started or showed. The last two reach by reflection into
 * MyActivity's position timer to read its period.
 */
package com.valtaren.akkus.vehicletracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import trackerserver.TrackerServer;

/** Runs each test against the tracker server replacement, serving a data file that the test writes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** anna owns a truck (2 fixes) and a person (no alerts); bo owns one car. */
    static final String DATA = "{'customers':["
            + "{'username':'anna','password':'secret','id':'101','devices':["
            + "{'id':'7','name':'Van 1','devicetype':2,'track':["
            + "{'latitude':'10.5','longitude':'76.25','address':'Harbour Rd'},"
            + "{'latitude':'10.75','longitude':'76.5','address':'Hill St'}]},"
            + "{'id':'8','name':'Guide','devicetype':1,'track':[{'latitude':'9.0','longitude':'77.0','address':'Park'}]}],"
            + "'alerts':[{'logid':'9001','devicename':'Van 1','text':'Overspeed','logtime':'1700000000'},"
            + "{'logid':'9002','devicename':'Van 1','text':'Ignition off','logtime':'1700003600'}]},"
            + "{'username':'bo','password':'pw2','id':'102','devices':["
            + "{'id':'9','name':'Truck 9','devicetype':3,'track':[{'latitude':'1','longitude':'2','address':'Dock'}]}],"
            + "'alerts':[]}]}";

    /**
     * Robolectric's application for the current test, which is also the context the app's code
     * sees.
     */
    final Application app = RuntimeEnvironment.getApplication();
    TrackerServer server;

    @Before
    public void startServer() throws Exception {
        serve(DATA);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Stops any running server first, so a call inside a test replaces the data for later
     * requests.
     */
    void serve(String data) throws Exception {
        if (server != null) {
            server.stop();
        }
        Path file = Files.createTempFile("tracker", ".json");
        // Swapping single quotes for double quotes turns DATA into valid JSON.
        Files.write(file, data.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        server = TrackerServer.start(file.toString());
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Logs in as Login_page does and stores the login where the screens read it. */
    void storeLogin(String username, String password) throws Exception {
        // Calls the login endpoint directly with HttpURLConnection, so the call completes before
        // the test moves on, without the Volley queue or the looper.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://tracker-api.example/api/login").openConnection();
        // Enabling output turns the request into a POST that carries the form body below.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("username=" + username + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        JSONObject login = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Uses the same keys and file that Login_page writes and that the screens and
        // Alert_service read.
        prefs("locatorLogin").edit().putString("Customerid", login.getString("Customerid"))
                .putString("token", login.getString("token")).commit();
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for at most 10 s. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        // do-while checks the condition at least once, so waitUntil(() -> true) just runs the
        // looper a single time.
        do {
            // Runs everything queued on the main looper, where Volley delivers responses.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives Volley's background threads time to finish the network call.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start, postCreate, resume and visible, leaving the screen ready for
        // clicks.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** The class name of the screen that the activity opened last. */
    static String nextScreen(Activity activity) {
        // Takes the most recently started intent, and throws NullPointerException if the activity
        // started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog was shown. The message is a CharSequence, hence
        // String.valueOf.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** MyActivity's timer that polls the tracked device's position. */
    static Timer positionTimer() throws Exception {
        // The timer is a static field, hence get(null). MyActivityTest expects it to be null after
        // the screen is destroyed.
        Field timerField = MyActivity.class.getDeclaredField("t");
        timerField.setAccessible(true);
        return (Timer) timerField.get(null);
    }

    /** The period, in ms, at which MyActivity polls the tracked device's position. */
    static long pollPeriod() throws Exception {
        // java.util.Timer keeps its tasks in a TaskQueue whose array is a binary heap counted from
        // 1, so index 1 is the next task due.
        Field queueField = Timer.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(positionTimer());
        Field tasksField = queue.getClass().getDeclaredField("queue");
        tasksField.setAccessible(true);
        Object task = ((Object[]) tasksField.get(queue))[1];
        // The task is an anonymous TimerTask subclass, so period is declared one class up. It is
        // positive for fixed-rate scheduling; Timer.schedule's fixed-delay form stores it negated.
        Field periodField = task.getClass().getSuperclass().getDeclaredField("period");
        periodField.setAccessible(true);
        return periodField.getLong(task);
    }
}
