package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rate prompt of the camera list: shown until the user answers, then not again before the
 * date the answer sets, which is kept with the model.
 */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest extends AppTestSupport {

    @Test
    public void laterHidesThePromptForTwoWeeks() {
        addManualCamera("Hall");
        // The camera list asks on its first start once a camera exists.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.RateDialog_HeaderText), shadowOf(prompt).getTitle().toString());

        long before = System.currentTimeMillis();
        // The neutral button is "later".
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The rate date stays 0 until the answer is stored, and it is stored after the click
        // returns.
        waitFor(() -> app().getModel().getRateDate() != 0);
        long hidden = app().getModel().getRateDate() - before;
        // 14 days is 14 × 24 × 3600 × 1000 = 1 209 600 000 ms; the extra day leaves room for time
        // spent in the test.
        assertTrue(hidden >= 14L * 24 * 3600 * 1000 && hidden < 15L * 24 * 3600 * 1000);

        // kept across a restart of the app: the next camera list asks nothing
        app().onCreate();
        assertEquals(app().getModel().getRateDate(), before + hidden);
        // Reset so a prompt left from the first list cannot pass for a new one.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
