/*
 * Static helpers that build and show dialogs and toasts at once. Every dialog is non-cancelable,
 * so only its single positive button closes it. The three makeAlert overloads differ in whether
 * they show a message or a custom view and whether the button runs a listener, while the last two
 * methods also finish the activity or start another one from the button.
 */
package com.pelmeto.qr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class AlertUtil {
    /**
     * Create easy simple alert
     *
     * @param context
     * @param title
     * @param message
     * @param iconResourceId
     */
    public static void makeAlert(Context context, String title, String message, int iconResourceId) {
        // With a null button listener, AlertDialog still dismisses the dialog when the button is
        // clicked.
        new AlertDialog.Builder(new ContextThemeWrapper(context, 0))
                .setIcon(iconResourceId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }

    /**
     * general single alert
     *
     * @param context
     * @param title
     * @param message
     * @param iconResourceId
     * @param listener
     */
    public static void makeAlert(Context context, String title, String message, int iconResourceId, DialogInterface.OnClickListener listener) {
        // The caller's listener runs on the OK click, and the dialog then dismisses itself.
        new AlertDialog.Builder(new ContextThemeWrapper(context, 0))
                .setIcon(iconResourceId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(false)
                .show();
    }

    /**
     * create alert with custom view
     *
     * @param context
     * @param view
     * @param title
     * @param iconResourceId
     */
    public static void makeAlert(Context context, View view, String title, int iconResourceId) {
        // The caller's view becomes the dialog body in place of a message, so it must not already
        // be attached to another parent.
        new AlertDialog.Builder(new ContextThemeWrapper(context, 0))
                .setIcon(iconResourceId)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
    }

    /**
     * create easy toast
     *
     * @param message
     * @param context
     */
    public static void makeToast(String message, Context context) {
        // Display toast
        Toast toast = Toast.makeText(new ContextThemeWrapper(context, 0),
                message, Toast.LENGTH_LONG);
        // Centres the toast vertically instead of using the default bottom position.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Takes an Activity rather than a plain Context because the button ends it; the button label
     * is a fixed literal, not a string resource.
     */
    public static void makeAlertAndFinishActivity(final Activity activity, String message, String title, int drawable) {
        new AlertDialog.Builder(activity)
                .setIcon(drawable)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Dismisses first so the dialog is closed before the activity it belongs
                        // to finishes.
                        dialogInterface.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    public static void makeAlertAndStartActivity(final Activity activity, String message, String title,
                                                 final Intent intent, final int requestCode, int drawable) {
        new AlertDialog.Builder(activity)
                .setIcon(drawable)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tamam", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // The started activity's result comes back to this activity's
                        // onActivityResult with requestCode.
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .show();
    }

}
