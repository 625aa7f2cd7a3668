/*
 * Keeps three preference values, a use counter, the next use at which to ask and a done flag, and
 * at most one AlertDialog at a time in a static field. One instance created per dialog handles its
 * buttons, cancel and dismiss, and writes choices back with commit so they are stored before show
 * is called again.
 */
package com.evmeRen.rate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

/**
 * Asks for a rating after some uses of the app. Every call of {@link #show} counts one use; the
 * dialog comes after {@link #FIRST_ASK} uses and again {@link #LATER_DELAY} uses after "later".
 * "Rate" and "never" stop the asking for good.
 */
public final class RateDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private static final int FIRST_ASK = 5;
    private static final int LATER_DELAY = 10;
    private static final String KEY_USES = "rate_uses";
    private static final String KEY_NEXT = "rate_next";
    private static final String KEY_DONE = "rate_done";

    /**
     * Shared across calls so only one dialog is shown; cleared by onDismiss or dismissDialog.
     */
    private static AlertDialog dialog;

    private final Context context;
    private final SharedPreferences prefs;
    private final RateCallback callback;

    private RateDialog(Context context, SharedPreferences prefs, RateCallback callback) {
        this.context = context;
        this.prefs = prefs;
        this.callback = callback;
    }

    public static void show(Context context, SharedPreferences prefs, String appName, Drawable icon,
                            RateCallback callback) {
        if (prefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        // Each call counts a use before the threshold check, even when a dialog is already open.
        int uses = prefs.getInt(KEY_USES, 0) + 1;
        prefs.edit().putInt(KEY_USES, uses).commit();
        // With no later choice stored the threshold is FIRST_ASK: the fifth call sees uses 5 and
        // shows the dialog.
        if (uses < prefs.getInt(KEY_NEXT, FIRST_ASK) || dialog != null) {
            return;
        }
        RateDialog listener = new RateDialog(context, prefs, callback);
        dialog = new AlertDialog.Builder(context)
                .setIcon(icon)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy using " + appName
                        + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", listener)
                .setNeutralButton("Later", listener)
                .setNegativeButton("No, thanks", listener)
                .setOnCancelListener(listener)
                .create();
        // The dismiss listener clears the static field however the dialog closes.
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * Closes the dialog if one is open; it is asked again on the next use.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Later postpones; Rate and No, thanks both set the done flag, and only Rate calls the
        // callback.
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            later();
        } else {
            prefs.edit().putBoolean(KEY_DONE, true).commit();
            if (which == DialogInterface.BUTTON_POSITIVE) {
                callback.onRated(context);
            }
        }
    }

    /** Back key or touch outside: same as "later". */
    @Override
    public void onCancel(DialogInterface d) {
        later();
    }

    @Override
    public void onDismiss(DialogInterface d) {
        // Only the dialog still held is cleared, so a late dismiss of an earlier one leaves a
        // newer one in place.
        if (dialog == d) {
            dialog = null;
        }
    }

    private void later() {
        // The next ask is counted from the current uses: later at use 5 sets next to 15.
        prefs.edit().putInt(KEY_NEXT, prefs.getInt(KEY_USES, 0) + LATER_DELAY).commit();
    }
}
