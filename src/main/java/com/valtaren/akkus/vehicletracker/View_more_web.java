/*
 * Fills the screen with a WebView built in code that loads the portal page, with no layout file or
 * other controls.
 */
package com.valtaren.akkus.vehicletracker;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

/** Shows the portal page in a WebView. */
public class View_more_web extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl("http://portal.example/");
	}
}
