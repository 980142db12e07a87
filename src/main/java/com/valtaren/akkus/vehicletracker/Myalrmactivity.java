/*
 * Shows an alert message full screen. onCreate puts the "message" extra into a non-cancellable
 * custom dialog over a transparent layout and keeps the screen on. If the screen was off, it also
 * disables the keyguard and takes a wake lock that turns the screen on. The close button dismisses
 * the dialog and finishes the activity, and onDestroy gives back the keyguard and wake lock.
 */
package com.valtaren.akkus.vehicletracker;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class Myalrmactivity extends Activity {
        private ProgressDialog dialog;
        String name;
        String feedback,userid,title,show_status;
        int dialogpos=1;
        String popup_type,dialognumber,inboxmessage;
        TextToSpeech tts;
        MediaPlayer mp;
        boolean isWorking=false;
        Runnable runnable;
        Handler handler;
        int message;
        KeyguardManager.KeyguardLock kl;
        PowerManager.WakeLock wl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        // Only when the screen is off is the keyguard disabled and a wake lock taken to turn the
        // screen on. Both are given back when the activity is destroyed.
        if (!isScreenOn) {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            kl = km.newKeyguardLock("MyKeyguardLock");
            kl.disableKeyguard();
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
            // ON_AFTER_RELEASE keeps it lit for a short time after release.
            wl = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "MyWakeLock");
            wl.acquire();
        }
        // A missing extra gives null, which shows as empty text.
        name= getIntent().getStringExtra("message");
        dialog = ProgressDialog.show(this, null, null, false, true);
        dialog.setContentView(R.layout.customalert);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The button and text are looked up in the dialog, whose content is customalert, not in
        // the activity's own layout.
        Button btn_close =(Button)dialog.findViewById(R.id.btnclose);
        TextView text_info=(TextView) dialog.findViewById(R.id.textViewMessage);
        text_info.setText(name);
        btn_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                    // Closing the dialog closes the transparent activity too.
                    dialog.dismiss();
                    finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // kl and wl are set together, and only in the screen-off branch, so the kl check covers
        // both.
        if (kl != null) {
            kl.reenableKeyguard();
            wl.release();
        }
        super.onDestroy();
    }

    }
