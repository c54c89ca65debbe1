/*
 * Shows the application model's cameras in a list, with no orientation handling or snapshot
 * polling. onCreate builds a ListViewAdapter over the list from getCameras(). Each onResume calls
 * updateData, which refreshes the list at once. When a redirector username is set, updateData also
 * fetches the device list and merges it. notifyDataHasChanged sends the user to LoginActivity when
 * there are no cameras and no username; otherwise it sorts the list by name. A tap opens the
 * camera view, and the context menu edits or deletes the camera at the pressed position.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.ErrorHelper;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.Camera;
import com.zentaro.ipcviewer.common.model.Model;
import com.zentaro.ipcviewer.common.userinterface.adapters.ListViewAdapter;
import com.zentaro.megracloud.RedirectorDeviceDeleteCompletion;
import com.zentaro.megracloud.RedirectorDeviceGetCompletion;
import com.zentaro.megracloud.RedirectorDeviceItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ListViewActivity extends BaseActivity {

    private ListViewAdapter _listViewAdapter;
    private ListView _uiListView;
    private Model _model;
    private Handler _hdl;

    public void onResume() {
        super.onResume();

        // Running updateData on every resume shows edits made in other activities and repeats the
        // login check in notifyDataHasChanged.
        updateData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        _model = ApplicationEx.getApplication().getModel();

        _listViewAdapter = new ListViewAdapter(this, _model.getCameras());

        _uiListView = (ListView) findViewById(R.id.tabListView);
        _uiListView.setOnItemClickListener(listClicked);
        _uiListView.setAdapter(_listViewAdapter);

        registerForContextMenu(_uiListView);

        // Handler passed to the redirector requests.
        _hdl = new Handler();
    }

    private AdapterView.OnItemClickListener listClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            goView(position);
        }
    };

    /**
     * Passes the list position to TabViewActivity as the "c" extra.
     */
    public void goView(int index) {
        Intent intent = new Intent(this, TabViewActivity.class);
        intent.putExtra("c", index);
        startActivity(intent);
    }

    /**
     * Mode 2 cameras open EditMcActivity and all other modes open EditLegacyActivity, each with
     * the index as "c" and true as "s".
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
     * An empty list or an index past the end returns without doing anything. Otherwise a camera
     * that is not mode 2 is removed locally at once. A mode 2 camera is removed only after the
     * redirector delete by endpoint reports no error. The captured object is removed rather than
     * the index, so a re-sort in the meantime cannot hit another camera.
     */
    private void goDelete(int index) {
        if (_model.getCameras().size() == 0) return;
        if (index >= _model.getCameras().size()) return;

        final Camera camera = _model.getCameras().get(index);

        if (camera.getMode() != 2) {
            _model.getCameras().remove(camera);
            ApplicationEx.getApplication().setModel();
            notifyDataHasChanged();
        } else {
            showWaitIndicator();

            ApplicationEx.getApplication().getMcRedirector().deviceDelete(camera.getMegraCloudEndpoint(), _hdl, new RedirectorDeviceDeleteCompletion() {
                @Override
                public void onDeviceDeleteCompletion(String errorMessage) {
                    // Was the activity already finished?
                    if (!isVisible()) return;

                    hideWaitIndicator();

                    // A null or empty message means success; any other message is reported and the
                    // camera is kept.
                    if (errorMessage == null || errorMessage.length() == 0) {
                        _model.getCameras().remove(camera);
                        ApplicationEx.getApplication().setModel();
                        notifyDataHasChanged();
                    } else {
                        ErrorHelper.reportError(ListViewActivity.this, R.string.EditMc_Title, R.string.EditMc_Error, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * A device fetch runs only when the username is non-empty, with the credentials set just
     * before it. The final notifyDataHasChanged does not wait for the fetch, so a model with no
     * cameras and no username goes straight to LoginActivity.
     */
    private void updateData() {
        if (_model.getMegraCloudUsername() != null && _model.getMegraCloudUsername().length() > 0) {
            ApplicationEx.getApplication().getMcRedirector().setCredentials(_model.getMegraCloudUsername(), _model.getMegraCloudPassword());
            ApplicationEx.getApplication().getMcRedirector().deviceGet(_hdl, new RedirectorDeviceGetCompletion() {
                    @Override
                    public void onDeviceGetCompletion(String errorMessage, ArrayList<RedirectorDeviceItem> deviceList) {
                        // Was the activity already finished?
                        if (!isVisible()) return;

                        ActivityCompat.invalidateOptionsMenu(ListViewActivity.this);

                        // On error the local list stays as it is, and only the options menu is
                        // refreshed.
                        if (errorMessage == null || errorMessage.length() == 0) {
                            syncList(deviceList);
                            ApplicationEx.getApplication().setModel();
                            notifyDataHasChanged();
                            ActivityCompat.invalidateOptionsMenu(ListViewActivity.this);
                        } else {
                            ActivityCompat.invalidateOptionsMenu(ListViewActivity.this);
                        }
                    }
                });
        }
        notifyDataHasChanged();
        ActivityCompat.invalidateOptionsMenu(this);
    }

    /**
     * Example: 0 cameras and an empty username open LoginActivity and finish this activity. With 0
     * cameras and a username set, the list is only sorted and the screen stays open while the
     * fetch runs.
     */
    private void notifyDataHasChanged() {
        _listViewAdapter.notifyDataSetChanged();
        if (_model.getCameras().size() == 0 && (_model.getMegraCloudUsername() == null || _model.getMegraCloudUsername().length() == 0)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else {
            // Sort list
            Collections.sort(_model.getCameras(), new Comparator<Camera>() {
                @Override
                public int compare(Camera o1, Camera o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
        }
    }

    /**
     * Merges the fetched devices into the model by endpoint. Matching mode 2 cameras take the
     * device's name and class, and unmatched devices become new mode 2 cameras. Mode 2 cameras
     * with no device are removed, and other modes are left alone. The adapter is not notified
     * here; the callback does that after setModel().
     */
    private void syncList(ArrayList<RedirectorDeviceItem> deviceList) {
        // Add new cameras
        for(int devi = 0; devi < deviceList.size(); devi++) {
            RedirectorDeviceItem rdi = deviceList.get(devi);
            boolean item_is_known = false;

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
                // Only the first new camera in a sync takes the model's pending control-head
                // value, because it is reset to 0 right after.
                camera.setMissingControlHead(_model.getLastSelectedDeviceModelHideControlHead());
                _model.setLastSelectedDeviceModelHideControlHead(0);
                _model.getCameras().add(camera);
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
     * Cameras without an endpoint never match any device.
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
        // info.id, cast to int, serves as the camera index for edit and delete.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        if (item.getItemId() == R.id.mnuEdit) {
            goEdit((int)info.id);
            return true;
        }
        else if (item.getItemId() == R.id.mnuDelete) {
            goDelete((int)info.id);
            return true;
        }
        // Unknown menu items are also reported as handled.
        return true;
    }
}
