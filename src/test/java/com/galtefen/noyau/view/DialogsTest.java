/*
 * Shows Nexus4Dialog and a KOverlay dialog on a Robolectric activity and checks their text,
 * buttons and dismissal. Clicks and dismissals are handled through the main looper, so each is
 * followed by idling it before anything is checked.
 */
package com.galtefen.noyau.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galtefen.noyau.tools.Nexus4Dialog;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Nexus4Dialog and KOverlay. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void nexus4DialogWarnsAndOpensSupport() {
		// Static message setup, done before the dialog is built so the name appears in its text.
		Nexus4Dialog.updateWarningMSG("FaceApp");
		Nexus4Dialog dialog = new Nexus4Dialog(activity);
		dialog.show();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("while using FaceApp."));

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The negative button is expected to open the support URL as a view intent.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Nexus4Dialog.WARNING_SUPPORT_URL, intent.getDataString());

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void overlayShowsTheLayoutAndReportsItsDismissal() {
		AtomicInteger dismissed = new AtomicInteger();
		DialogInterface.OnDismissListener onDismiss = d -> dismissed.incrementAndGet();
		for (boolean fullScreen : new boolean[] { false, true }) {
			// Both the windowed and the full-screen variant inflate the given layout, whose text1
			// view must be found.
			Dialog dialog = KOverlay.create(activity, android.R.layout.simple_list_item_1, onDismiss, fullScreen);
			dialog.show();
			assertNotNull(dialog.findViewById(android.R.id.text1));
			dialog.dismiss();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One dismissal per variant, so the shared listener runs twice.
		assertEquals(2, dismissed.get());
	}
}
