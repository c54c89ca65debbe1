/*
 * Checks the frame that BaseActivity gives a screen, using DeviceChooserOneActivity. The toolbar
 * title must show the screen's label, and the toolbar's burger must open the drawer. Tapping the
 * Global Settings row must close the drawer and start MainActivity and then
 * GlobalSettingsActivity, which must show its own title.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import com.zentaro.ipcviewer.common.AppTestSupport;
import com.zentaro.ipcviewer.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens' frame from BaseActivity: toolbar title and navigation drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends AppTestSupport {

    private static String title(BaseActivity screen) {
        return ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void drawerItemOpensItsScreenUnderItsLabel() {
        // Built from a plain explicit intent with no extras; setup() lays out the toolbar and
        // drawer before they are read.
        DeviceChooserOneActivity chooser = Robolectric.buildActivity(DeviceChooserOneActivity.class,
                new Intent(app(), DeviceChooserOneActivity.class)).setup().get();
        assertEquals(app().getString(R.string.Label_AddCamera), title(chooser));

        // The burger button of the toolbar opens the drawer.
        DrawerLayout drawer = chooser.findViewById(R.id.drawer_layout);
        Toolbar toolbar = chooser.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked; the drawer toggle is expected among
        // them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));

        ArrayList<View> rows = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case.
        // Asserting exactly one match keeps the click from landing on some other row.
        chooser.findViewById(R.id.nav_view).findViewsWithText(rows, app().getString(R.string.LeftMenu_GlobalSettings),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, rows.size());
        rows.get(0).performClick();
        waitFor(() -> !drawer.isDrawerOpen(Gravity.START));

        // The camera list comes to the front first, the chosen screen above it (latest first here).
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(GlobalSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        // The popped intent is reused, so the settings screen starts with exactly what the drawer
        // sent.
        GlobalSettingsActivity settings = Robolectric.buildActivity(GlobalSettingsActivity.class, next).setup().get();
        assertEquals(app().getString(R.string.GlobalSettings_Title), title(settings));
    }
}
