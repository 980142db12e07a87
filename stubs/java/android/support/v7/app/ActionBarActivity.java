package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/** Stand-in for appcompat-v7's ActionBarActivity (no registry serves appcompat-v7): the Toolbar becomes the platform action bar. */
public class ActionBarActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
