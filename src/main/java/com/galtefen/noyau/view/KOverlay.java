/*
 * Builds a dialog from a layout resource that has no title and a transparent window background,
 * for use as an overlay over an Activity. The two shorter overloads pass a null dismiss listener
 * and the windowed theme to the four-argument one. The dialog is returned without being shown.
 */
package com.galtefen.noyau.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

public class KOverlay {
    public static Dialog create(Activity activity, int ressLayout) {
        return create(activity, ressLayout, null, false);
    }

    public static Dialog create(Activity activity, int ressLayout, DialogInterface.OnDismissListener onDismiss) {
        return create(activity, ressLayout, onDismiss, false);
    }

    public static Dialog create(Activity activity, int ressLayout, DialogInterface.OnDismissListener onDismiss, boolean withFullScreen) {
        // Framework theme ids: full screen variant or windowed variant
        Dialog dialog = new Dialog(activity, withFullScreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar);
        // The feature request has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is cleared so that only the layout's own views draw over the
        // activity.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(ressLayout);
        // The shorter overloads pass null here, so those dialogs get no dismiss callback.
        dialog.setOnDismissListener(onDismiss);
        return dialog;
    }
}
