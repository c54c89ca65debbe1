/*
 * Shows the application model's cameras in a grid and keeps them current while the activity is in
 * the foreground. onCreate builds a GridViewAdapter over the list from getCameras(). The sync and
 * delete code changes that list and then calls notifyDataHasChanged to redraw. onResume sets the
 * column count and calls updateData. updateData can merge the redirector's device list into the
 * model, and it starts a Handler loop that requests a snapshot for every camera; onPause cancels
 * that loop. A tap opens the camera view, and the context menu edits or deletes the camera at the
 * pressed position.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionSnapshotResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.userinterface.adapters.GridViewAdapter;
import com.zentaro.megracloud.RedirectorDeviceDeleteCompletion;
import com.zentaro.megracloud.RedirectorDeviceGetCompletion;
import com.zentaro.megracloud.RedirectorDeviceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GridViewActivity extends BaseActivity {

    /**
     * Column counts used by changeGridViewColsByOrientation: 2 in portrait and 3 in landscape.
     */
    private static int GRIDVIEW_COLNUM_PORT = 2;
    private static int GRIDVIEW_COLNUM_LAND = 3;
    /**
     * Delay between snapshot rounds, 5 * 1000 = 5000 ms; updateData schedules the first round 100
     * ms after it runs.
     */
    private static int UPDATERATE_SCREENSHOTS_MILLISECONDS = 5 * 1000;

    private GridViewAdapter _gridViewAdapter;
    private GridView _uiGridView;
    private Model _model;
    /**
     * Created in onCreate and passed to every asynchronous request and to the polling loop, so
     * onPause can cancel the queued round through it.
     */
    private Handler _hdl;

    public void onResume() {
        super.onResume();

        // The current configuration is applied on every return to the foreground, not only when
        // onConfigurationChanged reports a change.
        changeGridViewColsByOrientation(getResources().getConfiguration());
        // Restarts the snapshot loop that onPause cancelled.
        updateData();
    }

    public void onPause() {
        super.onPause();

        // Removes the queued snapshot round so polling stops until the next onResume.
        _hdl.removeCallbacks(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_view);

        _model = ApplicationEx.getApplication().getModel();

        // The adapter is built over the list returned by getCameras(), the same call the sync and
        // delete code uses before it calls notifyDataHasChanged.
        _gridViewAdapter = new GridViewAdapter(this, _model.getCameras());

        _uiGridView = (GridView) findViewById(R.id.tabGridView);
        _uiGridView.setOnItemClickListener(listClicked);
        _uiGridView.setAdapter(_gridViewAdapter);
        // Long presses on grid cells open the menu inflated in onCreateContextMenu.
        registerForContextMenu(_uiGridView);

        _hdl = new Handler();
    }

    /**
     * Any orientation other than landscape or portrait keeps the current column count, but the
     * grid is still invalidated.
     */
    public void changeGridViewColsByOrientation(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _uiGridView.setNumColumns(GRIDVIEW_COLNUM_LAND);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            _uiGridView.setNumColumns(GRIDVIEW_COLNUM_PORT);
        }
        _uiGridView.invalidate();
    }

    private AdapterView.OnItemClickListener listClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            goView(position);
        }
    };

    /**
     * The position in the camera list is passed to TabViewActivity as the "c" extra.
     */
    private void goView(int index) {
        Intent intent = new Intent(this, TabViewActivity.class);
        intent.putExtra("c", index);
        startActivity(intent);
    }

    /**
     * Mode 2 cameras, the kind syncList creates from the redirector's device list, open
     * EditMcActivity, and every other mode opens EditLegacyActivity. Both receive the index as "c"
     * and true as "s".
     */
    private void goEdit(int index) {
        if ((_model.getCameras().get(index)).getMode() != 2) {
            Intent intent = new Intent(this, EditLegacyActivity.class);
            intent.putExtra("c", index);
            intent.putExtra("s", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, EditMcActivity.class);
            intent.putExtra("c", index);
            intent.putExtra("s", true);
            startActivity(intent);
        }
    }

    /**
     * A camera that is not mode 2 is removed locally at once. A mode 2 camera is first deleted on
     * the redirector by its endpoint, and it is removed locally only if that call reports no
     * error. The camera is captured as an object and removed with remove(Object), so if a sync
     * re-sorts the list in the meantime, the right camera is still removed.
     */
    private void goDelete(int index) {
        final Camera camera = _model.getCameras().get(index);

        if (camera.getMode() != 2) {
            _model.getCameras().remove(camera);
            ApplicationEx.getApplication().setModel();
            notifyDataHasChanged();
        }
        else {
            // The wait indicator is hidden in the callback, unless isVisible() is false by then.
            showWaitIndicator();

            ApplicationEx.getApplication().getMcRedirector().deviceDelete(camera.getMegraCloudEndpoint(), _hdl, new RedirectorDeviceDeleteCompletion() {
                @Override
                public void onDeviceDeleteCompletion(String errorMessage) {
                    // Was the activity already finished?
                    if (!isVisible()) return;

                    hideWaitIndicator();

                    // A null or empty message counts as success; any other message is reported to
                    // the user and the camera stays in the list.
                    if (errorMessage == null || errorMessage.length() == 0) {
                        _model.getCameras().remove(camera);
                        ApplicationEx.getApplication().setModel();
                        notifyDataHasChanged();
                    } else {
                        ErrorHelper.reportError(GridViewActivity.this, R.string.EditMc_Title, R.string.EditMc_Error, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * A device fetch runs only when the redirector username is non-empty, and the credentials are
     * set just before deviceGet. The grid is refreshed with local data right away, and polling is
     * scheduled without waiting for the fetch.
     */
    private void updateData() {
        if (_model.getMegraCloudUsername() != null && _model.getMegraCloudUsername().length() > 0) {
            ApplicationEx.getApplication().getMcRedirector().setCredentials(_model.getMegraCloudUsername(), _model.getMegraCloudPassword());
            ApplicationEx.getApplication().getMcRedirector().deviceGet(_hdl, new RedirectorDeviceGetCompletion() {
                    @Override
                    public void onDeviceGetCompletion(String errorMessage, ArrayList<RedirectorDeviceItem> deviceList) {
                        // Was the activity already finished?
                        if (!isVisible()) return;

                        ActivityCompat.invalidateOptionsMenu(GridViewActivity.this);

                        // On success the device list is merged into the model, setModel() is
                        // called, and the grid and menu are refreshed. On error the local list
                        // stays as it is.
                        if (errorMessage == null || errorMessage.length() == 0) {
                            syncList(deviceList);
                            ApplicationEx.getApplication().setModel();
                            notifyDataHasChanged();
                            ActivityCompat.invalidateOptionsMenu(GridViewActivity.this);
                        } else {
                            ActivityCompat.invalidateOptionsMenu(GridViewActivity.this);
                        }
                    }
                });
        }
        notifyDataHasChanged();
        ActivityCompat.invalidateOptionsMenu(this);

        // The first snapshot round runs after 100 ms, and the runnable then reposts itself every
        // UPDATERATE_SCREENSHOTS_MILLISECONDS.
        _hdl.postDelayed(runnable, 100);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            syncImages();
            // Reposting keeps the loop going until onPause removes it.
            _hdl.postDelayed(this, UPDATERATE_SCREENSHOTS_MILLISECONDS);
        }
    };

    private void notifyDataHasChanged() {
        _gridViewAdapter.notifyDataSetChanged();
    }

    /**
     * Merges the fetched devices into the model's cameras, matching them by endpoint through
     * isListMatch. Only mode 2 cameras are updated or removed. Example: cameras [A (mode 2,
     * endpoint e1), B (mode 1)] and devices [e1 named "Z", e2 named "C"] give A renamed to Z and a
     * new mode 2 camera C appended, with nothing removed. After sorting the order is B, C, Z.
     */
    private void syncList(ArrayList<RedirectorDeviceItem> deviceList) {
        // Add new cameras
        for(int devi = 0; devi < deviceList.size(); devi++) {
            RedirectorDeviceItem rdi = deviceList.get(devi);
            boolean item_is_known = false;

            // Every matching camera is updated, so several cameras with the same endpoint all
            // receive the new name and class.
            for(int cami = _model.getCameras().size() - 1; cami >= 0; cami--) {
                Camera camera = _model.getCameras().get(cami);
                if (camera.getMode() == 2 && isListMatch(camera, rdi)) {
                    camera.setName(rdi.getName());
                    camera.setMegraCloudClass(rdi.getClass_());
                    item_is_known = true;
                }
            }

            if (item_is_known == false) {
                Camera camera = new Camera();
                camera.setName(rdi.getName());
                camera.setMode(2);
                camera.setMegraCloudEndpoint(rdi.getEndpoint());
                camera.setMegraCloudClass(rdi.getClass_());
                // The model's pending control-head value goes to this new camera and is then reset
                // to 0, so only the first camera added in a sync receives it.
                camera.setMissingControlHead(_model.getLastSelectedDeviceModelHideControlHead());
                _model.setLastSelectedDeviceModelHideControlHead(0);
                _model.getCameras().add(camera);
                notifyDataHasChanged();
            }
        }

        // Remove old cameras
        for(int cami = _model.getCameras().size() - 1; cami >= 0; cami--) {
            Camera camera = _model.getCameras().get(cami);
            if (camera.getMode() == 2) {
                boolean item_is_known = false;

                for(int devi = 0; devi < deviceList.size(); devi++) {
                    RedirectorDeviceItem rdi = deviceList.get(devi);
                    if (isListMatch(camera, rdi)) {
                        item_is_known = true;
                    }
                }

                if (item_is_known == false) {
                    _model.getCameras().remove(camera);
                }
            }
        }

        // Sort list
        Collections.sort(_model.getCameras(), new Comparator<Camera>() {
            @Override
            public int compare(Camera o1, Camera o2) {
                return o1.getName().compareToIgnoreCase(o2.getName());
            }
        });
    }

    /**
     * Starts one asynchronous snapshot request per camera, and returns early when the model or the
     * grid is still null.
     */
    private void syncImages() {
        if (_model == null || _uiGridView == null) return;

        ArrayList<Camera> camList = _model.getCameras();
        for(int cami = 0; cami < camList.size(); cami++) {
            Camera camera = camList.get(cami);
            startImageSync(camera);
        }
    }

    /**
     * Each call counts one attempt, and the count returns to 0 only when a snapshot arrives, so
     * more than 5 rounds without one mark the camera offline. Starting from 0 with no replies,
     * rounds run at 0.1, 5.1, 10.1, 15.1, 20.1 and 25.1 s, and the sixth raises the count to 6,
     * which exceeds 5.
     */
    private void startImageSync(final Camera camera) {
        camera.addSnapshotCount();
        if (camera.getSnapshotCount() > 5) {
            camera.setIsOffline(true);
        }

        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, camera, new ConnectionFactoryCompletion() {
            @Override
            public void onCompleted(String errorMessage, final Connection cc) {
                if (!isVisible()) return;

                // A failed connection leaves the camera as it is; the next round tries again while
                // the attempt count keeps growing.
                if (errorMessage != null && errorMessage.length() > 0) {
                    // Do nothing
                } else {
                    cc.querySnapshot(_hdl, new CompletionDelegate() {
                        @Override
                        public void onCompleted(Object obj) {
                            if (!isVisible()) return;

                            // Any status other than SUCCESSFUL is also ignored. On success,
                            // extendCache(camera) is called on the factory before the image, the
                            // online state and the reset count are stored.
                            if (((ConnectionBaseResponse) obj).getStatus() == ConnectionStatus.SUCCESSFUL) {
                                ApplicationEx.getApplication().getConnectionFactory().extendCache(camera);
                                ConnectionSnapshotResponse cbr = (ConnectionSnapshotResponse) obj;
                                camera.setSnapshot(cbr.getImage());
                                camera.setIsOffline(false);
                                camera.setSnapshotCount(0);
                                notifyDataHasChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A camera without an endpoint never matches, and equals returns false when the device's
     * endpoint is null.
     */
    private boolean isListMatch(Camera camera, RedirectorDeviceItem rdi) {
        if (camera.getMegraCloudEndpoint() == null)
            return false;
        return camera.getMegraCloudEndpoint().equals(rdi.getEndpoint());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id, cast to int, serves as the index into the camera list for edit and delete.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if (item.getItemId() == R.id.mnuEdit) {
            goEdit((int) info.id);
            return true;
        }
        else if (item.getItemId() == R.id.mnuDelete) {
            goDelete((int) info.id);
            return true;
        }
        // Returns true for every item, including ids not handled here.
        return true;
    }

    /**
     * Updates the column count whenever a configuration change is delivered to the activity.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeGridViewColsByOrientation(newConfig);
    }
}
