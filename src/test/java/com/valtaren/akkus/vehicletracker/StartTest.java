package com.valtaren.akkus.vehicletracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherWithoutLoginOpensLoginScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MyActivity activity = Robolectric.buildActivity(MyActivity.class, launch).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(Login_page.class.getName(), nextScreen(activity));
    }

    @Test
    public void viewMoreOpensPortalPage() throws Exception {
        storeLogin("anna", "secret");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        activity.findViewById(R.id.text2VIEWMORE).performClick();

        Intent viewMore = shadowOf(activity).getNextStartedActivity();
        View_more_web page = Robolectric.buildActivity(View_more_web.class, viewMore).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://portal.example/", shadowOf(web).getLastLoadedUrl());
    }
}
