package com.valtaren.akkus.helpers;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** The application: holds the one Volley queue that every screen and the alert service send through. */
public class MyApplicationvolley extends Application {
	private static MyApplicationvolley mInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until the application has been created.
		mInstance = this;
	}

	public static synchronized MyApplicationvolley getInstance() {
		return mInstance;
	}

	public synchronized <T> void addToRequestQueue(Request<T> req) {
		// The queue is created lazily on first use, under the lock, so only one is ever made.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue.add(req);
	}
}
