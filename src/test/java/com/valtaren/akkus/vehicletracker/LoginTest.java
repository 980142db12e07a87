/*
 * Exercises the login screen end to end against the test server. A good login stores the customer
 * id and opens the tracking screen, which lists that customer's devices. A wrong password leaves
 * nothing stored and shows an error dialog, and an empty field is refused without sending any
 * request.
 */
package com.valtaren.akkus.vehicletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    /**
     * Fills both fields and clicks, as a user would. Any request is still pending when this
     * returns.
     */
    private Login_page loginWith(String username, String password) {
        Login_page page = Robolectric.buildActivity(Login_page.class).setup().get();
        ((EditText) page.findViewById(R.id.edt_username)).setText(username);
        ((EditText) page.findViewById(R.id.edt_password)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
        return page;
    }

    @Test
    public void loginStoresTokenAndOpensTrackingScreenWithTheCustomersDevices() throws Exception {
        Login_page page = loginWith("anna", "secret");
        // The screen finishes only after a successful answer.
        waitUntil(page::isFinishing);

        assertEquals("101", prefs("locatorLogin").getString("Customerid", null));
        Intent next = shadowOf(page).getNextStartedActivity();
        // Opens the tracking screen from the intent the login started.
        MyActivity tracking = Robolectric.buildActivity(MyActivity.class, next).setup().get();
        Spinner spinner = (Spinner) tracking.findViewById(R.id.spinner_vehicle);
        // "Select" plus anna's two devices, Van 1 and Guide.
        waitUntil(() -> spinner.getCount() == 3);
        assertEquals("Select", spinner.getItemAtPosition(0));
        assertEquals("Van 1", spinner.getItemAtPosition(1));
        assertEquals("Guide", spinner.getItemAtPosition(2));
    }

    @Test
    public void wrongPasswordShowsDialogAndStoresNothing() throws Exception {
        Login_page page = loginWith("anna", "wrong");
        waitUntil(() -> "Invalid username or password".equals(dialogMessage()));

        assertFalse(page.isFinishing());
        assertTrue(prefs("locatorLogin").getAll().isEmpty());
    }

    @Test
    public void emptyPasswordSendsNothing() throws Exception {
        loginWith("anna", "");
        assertEquals("Enter user name and password", dialogMessage());

        // a request would come back 401 and replace the dialog
        Thread.sleep(500);
        // Then runs the looper once, so any answer received in that time would be delivered.
        waitUntil(() -> true);
        assertEquals("Enter user name and password", dialogMessage());
    }
}
