/*
 * Base screen that the other screens extend to get a shared toolbar, a navigation drawer and a
 * wait dialog. onCreate picks a layout from the activity's class name and wires up the toolbar and
 * drawer, and onResume then decides which drawer entries show, based on whether the shared Model
 * holds a cloud username. A tap in the drawer only records the item id and closes the drawer. The
 * navigation itself runs from the drawer's slide callback, which posts a runnable to the main
 * looper to launch the target screen. Logout asks for confirmation, then clears the cloud
 * credentials and cloud cameras, refreshes the home screen widgets and returns to StartActivity.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.gcmservice.MyJobIntentService;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.userinterface.widget.WidgetProvider;

/**
 * Ersatz für die Android AppCompatActivity:
 * Stellt alle allgemein in dieser Applikation benötigten Elemente bereit, wie bspw. das Burger-Menue
 */
public class BaseActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Alpha values on the 0 to 255 scale, for fully opaque and roughly half transparent.
     */
    static final public int ALPHA_OPAQUE = 255;

    static final public int ALPHA_TRANSPARENT = 128;

    static public final int RESULT_FIRSTOPEN = 1;

    static public final int RESULT_COMEBACK = 2;

    private Model _model;

    /**
     * Id of the drawer item last tapped and not yet acted on. R.id.nav_username doubles as the
     * value for nothing pending, because selectSlideMenuItem starts nothing for it.
     */
    private int _lastMenueItemClicked;

    /**
     * Kept so the anonymous runnables can build intents and reach the main looper.
     */
    private Context _context;

    public Toolbar _uiToolbar;

    public RelativeLayout _uiLayoutToolbar;

    public DrawerLayout _uiDrawer;

    public ActionBarDrawerToggle _uiToggle;

    public NavigationView _uiNavigationView;

    /**
     * Set only for screens that use the full navigation layout. Login, Register and Start screens
     * leave both of these null.
     */
    public TextView toolbarTitle, toolbarSubTitle;

    public Menu _uiNavigationMenu;

    /**
     * Holds the one wait dialog. showWaitIndicator dismisses any earlier dialog before it creates
     * a new one, so at most one is open.
     */
    ProgressDialog _wait;

    /**
     * True between onResume and onPause. Both wait indicator methods do nothing while it is false.
     */
    boolean _visible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        _context = this;

        _model = ApplicationEx.getApplication().getModel();

        // Hole Titel des Views aus dem Manifest
        ActivityInfo activityInfo;
        // The title comes from the activity's label in the manifest. If the package manager cannot
        // find this component, all of the toolbar and drawer setup below is skipped.
        try {

            activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String sTitle = activityInfo.loadLabel(getPackageManager()).toString();
            String sName =  activityInfo.name;


            // The match is a substring test on the fully qualified class name. Any activity whose
            // name contains one of these three words gets the transparent layout, which has no
            // title views.
            if (sName.contains("LoginActivity") || sName.contains("RegisterActivity") || sName.contains("StartActivity")) {

                setContentView(R.layout.view_navigation_transparent);
                _uiToolbar = (Toolbar) findViewById(R.id.toolbar);

            } else {

                setContentView(R.layout.view_navigation);
                _uiToolbar = (Toolbar) findViewById(R.id.toolbar);

                // The custom title view shows the manifest label, and the subtitle starts hidden.
                toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
                toolbarSubTitle = (TextView) findViewById(R.id.toolbar_subtitle);
                toolbarTitle.setText(sTitle);
                toolbarSubTitle.setVisibility(View.GONE);
            }

            setSupportActionBar(_uiToolbar);

            // The built-in action bar title is turned off. On the full layout the toolbar_title
            // view shows the label instead.
            getSupportActionBar().setDisplayShowTitleEnabled(false);



            // Hamburger-Menue Aufbau
            _uiDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);

            // The toggle ties the hamburger icon in the toolbar to the drawer. It is registered as
            // a drawer listener so the icon follows the drawer's state, and onPostCreate syncs it.
            _uiToggle = new ActionBarDrawerToggle(
                    this, _uiDrawer, _uiToolbar, R.string.LeftMenu_Open, R.string.LeftMenu_Close);

            _uiDrawer.addDrawerListener(_uiToggle);

            // This second listener drives the deferred navigation through onDrawerSlide.
            _uiDrawer.addDrawerListener(onDrawerChanged);

            // Navigations-Menue einrichten, Icons ohne Einfaerbung
            _uiNavigationView = (NavigationView) findViewById(R.id.nav_view);
            // A null tint list keeps the menu icons in their own colors.
            _uiNavigationView.setItemIconTintList(null);
            _uiNavigationView.setNavigationItemSelectedListener(this);
            _uiNavigationMenu = _uiNavigationView.getMenu();

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        // The screen starts with no navigation pending.
        _lastMenueItemClicked = R.id.nav_username;
    }

    // Immer wenn der Screen komplett sichtbar ist
    @Override
    protected void onResume() {

        super.onResume();

        _visible = true;

        // The rules are checked again on each resume, so a login or logout made on another screen
        // shows up on return.
        setNavigationMenuItemsVisibility();
    }

    // Wenn z.B. einer weiteren Screen über diesen liegt
    @Override
    protected void onPause() {

        super.onPause();
        // hideWaitIndicator must run before _visible is cleared, because it returns early when
        // _visible is false. In the reverse order the dialog would stay open.
        hideWaitIndicator();
        _visible = false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the toggle icon match whether the drawer came back open or
        // closed.
        _uiToggle.syncState();
    }

    public boolean isVisible() {

        return _visible;
    }

    public void showWaitIndicator() {

        if(!_visible) {
            return;
        }

        if (_wait != null)
            _wait.dismiss();

        _wait = ProgressDialog.show(this,
                Branding.getString(R.string.Startup_Title),
                Branding.getString(R.string.Common_Wait));
    }

    public void hideWaitIndicator() {

        if(!_visible) {
            return;
        }

        if (_wait != null)
            _wait.dismiss();
        _wait = null;
    }

    /**
     * Returns true when the Model holds a non-empty cloud username. As a side effect it sets the
     * title of the nav_username item to the welcome text, with the name in bold inside a font tag
     * colored from the navigation branding color.
     */
    private boolean isLogged() {

        // Reads the model from ApplicationEx on each call rather than using the _model field.
        Model model = ApplicationEx.getApplication().getModel();

        if ( model.getMegraCloudUsername() != null && model.getMegraCloudUsername().length() > 0 ) {

            String sUserInfo = String.format(getString(R.string.LeftMenu_Welcome_Username), "<font color=" +
                    Color.parseColor("#" + Integer.toHexString(getResources().getColor(R.color.branding_color_navigation))) +
                    "><bold>" + model.getMegraCloudUsername() + "</bold></font>");

            _uiNavigationMenu.findItem(R.id.nav_username).setTitle(Html.fromHtml(sUserInfo));

            return true;
        }
        else {

            return false;
        }
    }

    private void setNavigationMenuItemsVisibility() {

        // When logged in, the username, cameras and logout entries show. When logged out, start,
        // login and register show, and cameras also shows if the model holds at least one camera.
        // For example, with no username and two local cameras, start, cameras, login and register
        // are visible. isLogged runs six times here and rewrites the username title each time.
        _uiNavigationMenu.findItem(R.id.nav_username).setVisible(isLogged());
        _uiNavigationMenu.findItem(R.id.nav_start).setVisible(!isLogged());
        _uiNavigationMenu.findItem(R.id.nav_cameras).setVisible(isLogged() || (_model.getCameras().size() > 0));
        _uiNavigationMenu.findItem(R.id.nav_login).setVisible(!isLogged());
        _uiNavigationMenu.findItem(R.id.nav_register).setVisible(!isLogged());
        _uiNavigationMenu.findItem(R.id.nav_logout).setVisible(isLogged());
    }

    /**
     * Shows a confirmation dialog. Only the OK button goes on to doLogoutEx; Cancel just closes
     * the dialog.
     */
    private void doLogout() {

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
        builder.setTitle(Branding.getString(R.string.Logout_Title));
        builder.setMessage(Branding.getString(R.string.Logout_Message));
        builder.setPositiveButton(Branding.getString(R.string.Common_Ok), logoutClickedEx);
        builder.setNegativeButton(Branding.getString(R.string.Common_Cancel), null);
        builder.show();
    }

    private DialogInterface.OnClickListener logoutClickedEx = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            doLogoutEx();
        }
    };

    /**
     * Asks MyJobIntentService to delete the device token, clears the stored cloud credentials and
     * drops the cloud cameras. It then hands the model back through ApplicationEx.setModel, posts
     * a widget refresh and restarts at StartActivity.
     */
    private void doLogoutEx() {

        MyJobIntentService gcmService = new MyJobIntentService();
        gcmService.deleteToken(this._model.getDevicetoken());

        // Kamera-Liste bereinigen
        _model.setMegraCloudUsername(null);
        _model.setMegraCloudPassword(null);
        // Walks backwards so that removing an entry does not shift the indices still to be
        // visited.
        for (int i = _model.getCameras().size() - 1; i >= 0; i--) {

            Camera camera = _model.getCameras().get(i);
            // Modus 2: Kamera aus der Cloud
            if (camera.getMode() == 2) {

                _model.getCameras().remove(camera);
            }
        }

        ApplicationEx.getApplication().setModel();

        // Android Widget updaten
        Handler handler = new Handler();
        // Posted to this thread's looper, so the broadcast runs after doLogoutEx returns. It sends
        // an explicit update intent to WidgetProvider carrying the ids of all its placed widgets.
        handler.post(new Runnable() {

            @Override
            public void run() {

                Intent intent = new Intent(BaseActivity.this, WidgetProvider.class);
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

                int[] ids = AppWidgetManager.getInstance(
                        BaseActivity.this.getApplication()).getAppWidgetIds(new
                        ComponentName(BaseActivity.this.getApplication(),
                                WidgetProvider.class));

                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        ids);
                sendBroadcast(intent);
            }
        });

        // StartActivity direkt starten, alle anderen löschen.
        Intent intent = new Intent(getApplicationContext(), StartActivity.class);
        // CLEAR_TOP removes the activities above an existing StartActivity in the task, and finish
        // then closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        // Aktuelles Activity beenden
        finish();
    }

    /**
     * Only records the choice and closes the drawer. Returning false means the item is not shown
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        _uiDrawer.closeDrawer(Gravity.START);

        _lastMenueItemClicked = item.getItemId();

        return false;
    }

    /**
     * Only onDrawerSlide is used. It fires many times while the drawer closes: the first call acts
     * on the pending id, and later calls find nav_username and do nothing.
     */
    DrawerLayout.DrawerListener onDrawerChanged = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerOpened(View drawerView) { }

        @Override
        public void onDrawerClosed(View drawerView) { }

        @Override
        public void onDrawerStateChanged(int newState) { }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {

            selectSlideMenuItem();
        }
    };

    /**
     * Takes the pending id and resets it before posting, so each tap is acted on once. When a
     * screen is to be started, the runnable first brings MainActivity to the front with CLEAR_TOP
     * and REORDER_TO_FRONT and no transition, then starts the chosen screen on top of it. For
     * example, after tapping Login, MainActivity comes forward and LoginActivity opens above it.
     */
    private void selectSlideMenuItem() {

        Handler handler = new Handler(_context.getMainLooper());
        final int id = _lastMenueItemClicked;

        // Aktuelles Kommando auf ungueltig setzen
        _lastMenueItemClicked = R.id.nav_username;

        handler.post(new Runnable() {

            @Override
            public void run() {

                boolean runIntent = true;

                Intent intentMenue = new Intent(_context, MainActivity.class);
                intentMenue.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                Intent intent = null;
                // The username item, which is also the nothing-pending state, starts no screen.
                if (id == R.id.nav_username) {

                    runIntent = false;

                } else if (id == R.id.nav_start) {

                    intent = intentMenue;

                } else if (id == R.id.nav_new_camera) {

                    // Adding a camera needs a cloud login. Without one the user is sent to
                    // StartActivity.
                    if (isLogged()) {

                        intent = new Intent(_context, DeviceChooserOneActivity.class);
                    }
                    else {

                        intent = new Intent(_context, StartActivity.class);
                    }

                } else if (id == R.id.nav_cameras) {

                    intent = new Intent(_context, MainActivity.class);

                } else if (id == R.id.nav_login) {

                    intent = new Intent(_context, LoginActivity.class);

                } else if (id == R.id.nav_register) {

                    intent = new Intent(_context, RegisterActivity.class);

                } else if (id == R.id.nav_global_settings) {

                    intent = new Intent(_context, GlobalSettingsActivity.class);

                } else if (id == R.id.nav_website) {

                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + getString(R.string.Branded_Website)));
                } else if (id == R.id.nav_logout) {

                    // Logout shows its own dialog, so no screen is started here.
                    doLogout();
                    runIntent = false;
                }

                try {

                    if (runIntent) {

                        startActivity(intentMenue);
                        overridePendingTransition(0, 0);

                        // This is a reference comparison. Only nav_start reuses intentMenue, so
                        // only that case starts MainActivity just once; each other case starts its
                        // own intent as a second activity.
                        if (intent != intentMenue) {

                            startActivity(intent);
                        }
                    }

                } catch (ActivityNotFoundException e) {

                    // Reached when no app can handle one of the intents, such as the website link.
                    // The user gets an error dialog that includes the website name.
                    ErrorHelper.reportError(BaseActivity.this,
                            R.string.SpaceView_Error_Title, R.string.SpaceView_Error_Text, getString(R.string.Branded_Website));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first, and only a further press leaves the screen. The null
        // check covers screens where the drawer setup was skipped.
        if ((_uiDrawer != null) && _uiDrawer.isDrawerOpen(Gravity.START)) {

            _uiDrawer.closeDrawer(Gravity.START);
        } else {

            super.onBackPressed();
        }
    }
}
