package com.zentaro.ipcviewer.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows errors as a dialog: the title, the message and, when given, the detail below it.
 */
public final class ErrorHelper {

    private ErrorHelper() {
    }

    public static void reportError(Activity activity, int titleResId, int messageResId, String detail) {
        // Without a listener the button only closes the dialog.
        reportError(activity, titleResId, messageResId, detail, null);
    }

    /**
     * The listener runs when the dialog is confirmed.
     */
    public static void reportError(Activity activity, int titleResId, int messageResId, String detail, DialogInterface.OnClickListener onOk) {
        // A finishing activity gets no dialog, because its window is going away.
        if (activity.isFinishing())
            return;

        String message = Branding.getString(messageResId);
        // An empty detail adds no blank lines to the message.
        if (detail != null && detail.length() > 0)
            message = message + "\n\n" + detail;

        // Not cancelable, so Back or a touch outside cannot close it. The OK button is the only
        // way out, and reportErrorAndClose relies on that to finish the activity.
        new AlertDialog.Builder(activity)
                .setTitle(Branding.getString(titleResId))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Branding.getString(R.string.Common_Ok), onOk)
                .show();
    }

    /**
     * Without what failed the screen cannot go on, so confirming the error closes the activity.
     */
    public static void reportErrorAndClose(final Activity activity, int titleResId, int messageResId, String detail) {
        reportError(activity, titleResId, messageResId, detail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }
}
