package com.valtaren.akkus.vehicletracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Alertclass {

	/** Shows the message in a dialog whose OK button closes it. */
	public static void showAlertAndDialogdismiss(Context context, String message, String status) {
		// The dialog shows at once, so the context must be one that can show a window.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
}
