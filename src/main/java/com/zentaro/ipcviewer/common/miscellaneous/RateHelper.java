/*
 * Shows a dialog asking the user to rate the app, unless the rate date stored in the application
 * model is still in the future. Each button pushes that date forward and persists the model with
 * setModel: three months for rate now, which also opens the store page, two weeks for later, and
 * four weeks for cancel. The shown dialog is kept in a static field so closeRateDialog can dismiss
 * it.
 */
package com.zentaro.ipcviewer.common.miscellaneous;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;

import java.util.Date;

public class RateHelper {

    /**
     * 2 * 7 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms, evaluated in int arithmetic, which still
     * fits before widening to long.
     */
    private static long DATETIME_2_WEEKS_IN_MILLIS = (2 * 7 * 24 * 60 * 60 * 1000);
    /**
     * 2,419,200,000 ms; multiplied as a long because the two-week value is already long.
     */
    private static long DATETIME_4_WEEKS_IN_MILLIS = DATETIME_2_WEEKS_IN_MILLIS * 2;
    /**
     * 7,257,600,000 ms, twelve weeks or 84 days.
     */
    private static long DATETIME_3_MONTH_IN_MILLIS = DATETIME_4_WEEKS_IN_MILLIS * 3;
    /**
     * Holds the most recently shown dialog so closeRateDialog can dismiss it.
     */
    private static android.app.AlertDialog _alertDialog;

    public static void  showRateDialog(final AppCompatActivity activity){

        java.util.Date dt = new java.util.Date();
        // A stored rate date at or before the current time lets the dialog show; a future date
        // suppresses it.
        if(ApplicationEx.getApplication().getModel().getRateDate() > dt.getTime())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater.from(activity);
        builder.setTitle(Branding.getString(R.string.RateDialog_HeaderText));

        builder.setPositiveButton(Branding.getString(R.string.RateDialog_ButtonNow), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                java.util.Date dt = new java.util.Date();
                // The date is saved before leaving for the store, so the three-month pause holds
                // even if opening the store fails.
                ApplicationEx.getApplication().getModel().setRateDate(dt.getTime() + DATETIME_3_MONTH_IN_MILLIS);
                ApplicationEx.getApplication().setModel();

                try {
                    // Tries the market scheme first and falls back to the web store page if no
                    // activity handles it.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));

                    } catch (ActivityNotFoundException anfe2) {
                        // Neither store link could be opened, so the user is shown an error that
                        // includes the website string.
                        ErrorHelper.reportError(activity,
                                R.string.SpaceView_Error_Title,
                                R.string.SpaceView_Error_Text,
                                activity.getString(R.string.Branded_Website));
                    }
                }
            }
        });

        builder.setNeutralButton(Branding.getString(R.string.RateDialog_ButtonLater), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                java.util.Date dt = new java.util.Date();
                // Later postpones the next prompt by two weeks.
                ApplicationEx.getApplication().getModel().setRateDate(dt.getTime() + DATETIME_2_WEEKS_IN_MILLIS);
                ApplicationEx.getApplication().setModel();
            }
        });

        builder.setNegativeButton(Branding.getString(R.string.RateDialog_ButtonCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                java.util.Date dt = new java.util.Date();
                // Cancel postpones the next prompt by four weeks.
                ApplicationEx.getApplication().getModel().setRateDate(dt.getTime() + DATETIME_4_WEEKS_IN_MILLIS);
                ApplicationEx.getApplication().setModel();
            }
        });

        // show() both displays the dialog and returns it; any previously stored dialog reference
        // is overwritten.
        _alertDialog = builder.show();
    }

    /**
     * dismiss the rate dialog if it is shown
     */
    public static void closeRateDialog() {
        // Clearing the field after dismissing makes repeated calls do nothing.
        if( _alertDialog != null ) {
            _alertDialog.dismiss();
            _alertDialog = null;
        }
    }
}
