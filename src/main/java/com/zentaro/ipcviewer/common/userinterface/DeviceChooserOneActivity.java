/*
 * First step of adding a camera: a list of device types inside BaseActivity's drawer layout, plus
 * a search field and a manual setup entry. Tapping a type or confirming a search opens
 * DeviceChooserTwoActivity with the extras "selectedDeviceGroup" and "searchDeviceName", one of
 * which is left empty. Manual setup opens EditLegacyActivity with the extra "m" set to true. The
 * list gets a fixed height that fits all its rows, computed from the same row dimension the
 * adapter gives each row.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;

public class DeviceChooserOneActivity extends BaseActivity {

    /**
     * Icons are matched to the Branded_DeviceTypes names by index. getView reads
     * groupIcons[position] for every name, so this array needs at least as many entries as the
     * string array.
     */
    private Integer[] groupIcons =
            {
                    R.drawable.type_outdoor,
                    R.drawable.type_indoor,
                    R.drawable.type_dome,
                    R.drawable.type_mini
            };
    private String[] groupNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The content goes into the content_frame of the layout that BaseActivity set, so
        // super.onCreate must run first.
        FrameLayout mainView = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_device_chooser_one, mainView);

        init();
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Rebuilds the options menu each time the screen returns.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    private void init() {

        LinearLayout manualSetupLayout = (LinearLayout) findViewById(R.id.manual_setup_layout);
        manualSetupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), EditLegacyActivity.class);
                // The extra "m" set to true is the only data passed to the manual setup screen.
                intent.putExtra("m", true);

                startActivity(intent);
            }
        });

        groupNames = getResources().getStringArray(R.array.Branded_DeviceTypes);

        final ScrollDisabledListView groupListView = (ScrollDisabledListView) findViewById(R.id.cameraSelection_deviceType_list);

        DeviceTypeListView listAdapter = new DeviceTypeListView(this, groupIcons, groupNames);

        groupListView.setAdapter(listAdapter);
        groupListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, final View view, int position, long id) {

                Intent intent = new Intent(view.getContext(), DeviceChooserTwoActivity.class);
                intent.putExtra("searchDeviceName", "");
                // Picking a type sends its display name with an empty search term.
                intent.putExtra("selectedDeviceGroup", groupNames[position]);

                startActivity(intent);
            }
        });

        EditText searchEditText = (EditText) findViewById(R.id.search);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's Done action triggers a search. It sends the typed text with
                // a trailing space appended and an empty group, while other actions return false
                // so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Intent intent = new Intent(v.getContext(), DeviceChooserTwoActivity.class);
                    intent.putExtra("searchDeviceName", v.getText().toString() + " ");
                    intent.putExtra("selectedDeviceGroup", "");

                    startActivity(intent);

                    return true;
                }

                return false;
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        updateListViewHeight(groupListView, getDisplayContentHeight());
    }

    /**
     * Screen height minus the top offset of the content view and the framework action bar height,
     * which counts as 0 when getActionBar returns null. For example, a 1920 pixel screen with the
     * content at 72 and no action bar gives 1848. Before Honeycomb the older Display.getHeight is
     * used.
     */
    public int getDisplayContentHeight() {

        WindowManager wm = getWindowManager();
        Point size = new Point();

        int actionBarHeight = (getActionBar() != null ) ? getActionBar().getHeight() : 0;
        int statusBarHeight = ((ViewGroup)findViewById(android.R.id.content)).getTop();
        int displayContentHeight = 0;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            wm.getDefaultDisplay().getSize(size);
            displayContentHeight = size.y - statusBarHeight - actionBarHeight;
        }
        else {

            displayContentHeight = wm.getDefaultDisplay().getHeight() - statusBarHeight - actionBarHeight;
        }

        return displayContentHeight;
    }

    /**
     * Sets the list height to rows times row height plus one divider per row. For example, 4 rows
     * of 56 px with 2 px dividers gives 224 + 8 = 232 px, enough for every row. Nothing changes
     * when no adapter is set.
     */
    private void updateListViewHeight(ListView listView, int displayHeight) {

        ListAdapter adapter = listView.getAdapter();

        if(adapter == null) {

            return;
        }

        int rowHeight = (int) getResources().getDimension(R.dimen.list_item_height);
        int totalHeight =  adapter.getCount() * rowHeight;

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * adapter.getCount());
        listView.setLayoutParams(params);
    }

    /**
     * Adapter that pairs each device type name with its icon by position.
     */
    class DeviceTypeListView extends ArrayAdapter<String> {

        private Activity context;
        private String[] groupNames;
        private Integer[] groupIcons;

        public DeviceTypeListView(Activity context, Integer[] groupIcons, String[] groupNames) {

            super(context, R.layout.list_item_device_type_chooser, groupNames);

            this.context = context;
            this.groupNames = groupNames;
            this.groupIcons = groupIcons;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;
            View rowView = view;

            // Rows are reused through the ViewHolder kept in the tag, so the child views are
            // looked up only when a new row is inflated.
            if (rowView == null) {

                LayoutInflater inflater = this.context.getLayoutInflater();
                // The row is inflated without a parent, so explicit AbsListView layout params give
                // it the list_item_height that updateListViewHeight assumes.
                rowView = inflater.inflate(R.layout.list_item_device_type_chooser, null, true);
                viewHolder = new ViewHolder(rowView);
                rowView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) getResources().getDimension(R.dimen.list_item_height)));
                rowView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) rowView.getTag();
            }

            viewHolder.ivw.setImageResource(groupIcons[position]);
            viewHolder.txt.setText(groupNames[position]);

            return rowView;
        }
    }

    /**
     * Caches the name and icon views of one row.
     */
    class ViewHolder {

        TextView txt;
        ImageView ivw;

        ViewHolder(View view) {

            txt = (TextView) view.findViewById(R.id.list_item_device_type_chooser_name);
            ivw = (ImageView) view.findViewById(R.id.list_item_device_type_chooser_icon);
        }
    }
}
