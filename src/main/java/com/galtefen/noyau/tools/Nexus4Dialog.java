/*
 * Shows a cancelable warning dialog whose message has the application name inserted. It has one
 * button that dismisses it and one that opens a support page in a viewer. The message lives in a
 * static field that updateWarningMSG rebuilds, so that method must run before a dialog is
 * constructed for the new name to appear.
 */
package com.galtefen.noyau.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class Nexus4Dialog extends AlertDialog {
	
	public static String APP_NAME = "APP_NAME";
	public static String WARNING_MSG = "Dear Nexus 4 user, \n\nYou may have experienced device restarts while using "+APP_NAME+". Unfortunately, this behavior is caused by a bug in the Nexus 4 and is out of "+APP_NAME+"'s control. " +
			"If you would like to let Google know that this issue is important to you, please visit Nexus 4 support. " +
			"Thank you for your patience.";
	/**
	 * Assigning APP_NAME directly leaves WARNING_MSG unchanged; only this method rebuilds the text
	 * with the new name.
	 */
	public static void updateWarningMSG(String _appName){
		APP_NAME=_appName;
		WARNING_MSG = "Dear Nexus 4 user, \n\nYou may have experienced device restarts while using "+APP_NAME+". Unfortunately, this behavior is caused by a bug in the Nexus 4 and is out of "+APP_NAME+"'s control. " +
				"If you would like to let Google know that this issue is important to you, please visit Nexus 4 support. " +
				"Thank you for your patience.";
	}
	
	public static String WARNING_BT_OK = "Okay";
	public static String WARNING_BT_SUPPORT = "Support";
	public static String WARNING_SUPPORT_URL = "http://www.googlenexusforum.com/forum/nexus-4-support/";

	public Nexus4Dialog(final Context _ctx) {
		super(_ctx, true, null);
		
		// WARNING_MSG is read once here, so later updates do not reach dialogs that are already
		// built.
		setMessage(WARNING_MSG);
		setButton(WARNING_BT_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancel();
			}
		});
		setButton2(WARNING_BT_SUPPORT, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse(WARNING_SUPPORT_URL);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(uri);
				_ctx.startActivity(i);
			}
		});
	}
}
