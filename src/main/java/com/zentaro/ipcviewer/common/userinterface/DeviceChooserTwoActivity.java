package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.model.DeviceModel;
import com.zentaro.ipcviewer.common.userinterface.adapters.SetupModeAdapter;
import com.zentaro.ipcviewer.common.userinterface.wizard.WizardOneActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Second step of the device chooser: lists the models of the catalogue of the chosen group, or
 * those whose name matches the search text, and starts the setup wizard for the one picked.
 *
 * This activity receives the following extras via intent:
 *
 * 1. "searchDeviceName": the search text with a trailing space, or "" when a group was chosen
 * 2. "selectedDeviceGroup": an entry of R.array.Branded_DeviceTypes, or "" for a search
 */
public class DeviceChooserTwoActivity extends BaseActivity {

    public static final String EXTRA_SEARCH_DEVICE_NAME = "searchDeviceName";

    public static final String EXTRA_SELECTED_DEVICE_GROUP = "selectedDeviceGroup";

    // the listed models, in the order of the rows
    private ArrayList<DeviceModel> _deviceModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout mainView = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_device_chooser_two, mainView);

        String searchDeviceName = getIntent().getStringExtra(EXTRA_SEARCH_DEVICE_NAME);
        String selectedDeviceGroup = getIntent().getStringExtra(EXTRA_SELECTED_DEVICE_GROUP);

        // Row labels for the SetupModeAdapter: index 0 the model name, index 1 its group.
        _deviceModels = new ArrayList<>();
        ArrayList<String[]> rows = new ArrayList<>();

        for (DeviceModel deviceModel : DeviceModel.loadAll(this)) {

            if (matches(deviceModel, searchDeviceName, selectedDeviceGroup)) {

                _deviceModels.add(deviceModel);
                rows.add(new String[] { deviceModel.getName(), deviceModel.getGroup() });
            }
        }

        ListView deviceModelListView = (ListView) findViewById(R.id.cameraSelection_deviceModel_list);
        deviceModelListView.setEmptyView(findViewById(R.id.cameraSelection_deviceModel_empty));
        deviceModelListView.setAdapter(new SetupModeAdapter(this, rows));
        deviceModelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(view.getContext(), WizardOneActivity.class);
                intent.putExtra(WizardOneActivity.EXTRA_SELECTED_DEVICE_MODEL, _deviceModels.get(position));

                startActivity(intent);
            }
        });
    }

    /**
     * An empty extra does not filter. The search text carries a trailing space, so it is matched
     * against the name with a space appended: a search ends at the end of a word of the name
     * ("Outdoor", "100"), without regard to case.
     */
    private boolean matches(DeviceModel deviceModel, String searchDeviceName, String selectedDeviceGroup) {

        if (selectedDeviceGroup.length() > 0 && !selectedDeviceGroup.equals(deviceModel.getGroup())) {
            return false;
        }

        if (searchDeviceName.length() > 0) {
            String name = (deviceModel.getName() + " ").toLowerCase(Locale.ROOT);
            return name.contains(searchDeviceName.toLowerCase(Locale.ROOT));
        }

        return true;
    }
}
