/*
 * Builds one page of the first-run introduction, chosen by the integer "count" in its arguments.
 * Pages 1 and 2 show an image, a heading, a text and a swipe hint. Every other value shows the
 * final page, whose start button opens DeviceChooserOneActivity.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;

public class FirstSetupFragment extends Fragment {
	
	ImageView imageView;
	TextView textView, textViewText, textViewSwipe;
	Button uiButtonStart;
	LinearLayout linearLayoutSwipe;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

		// attachToRoot is false because the returned view is attached to the container for the
		// fragment, not here.
		View v = inflater.inflate(R.layout.fragment_first_setup_layout, parent, false);
		
		this.imageView = (ImageView)v.findViewById(R.id.imgView);
		this.textView = (TextView)v.findViewById(R.id.textView);
		this.textViewText = (TextView)v.findViewById(R.id.textViewText);
		this.textViewSwipe = (TextView)v.findViewById(R.id.textViewSwipe);
		this.linearLayoutSwipe = (LinearLayout)v.findViewById(R.id.linearLayoutSwipe);
		
		this.uiButtonStart = (Button)v.findViewById(R.id.uiButtonStart);
		uiButtonStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goAdd();
			}
		});

		// Arguments must be set before the view is created; a missing "count" key reads as 0.
		Bundle bundle = getArguments();
		int count = bundle.getInt("count");

		switch (count) {
			case 1:
				this.imageView.setImageResource(R.drawable.firstsetup_label);
				this.textView.setText(getString(R.string.FirstSetup_One_Info));
				this.textViewText.setText(getString(R.string.FirstSetup_One_Text));
				// Only the final page offers the start button; the earlier pages show the swipe
				// hint instead.
				this.uiButtonStart.setVisibility(Button.GONE);
				this.linearLayoutSwipe.setVisibility(LinearLayout.VISIBLE);
				break;
			case 2:
				this.imageView.setImageResource(R.drawable.firstsetup_wifi);
				this.textView.setText(getString(R.string.FirstSetup_Two_Info));
				this.textViewText.setText(getString(R.string.FirstSetup_Two_Text));
				this.uiButtonStart.setVisibility(Button.GONE);
				this.linearLayoutSwipe.setVisibility(LinearLayout.VISIBLE);
				break;
			// Any count other than 1 or 2 lands here, for example 3, or 0 from a missing key.
			default:
				this.imageView.setImageResource(R.drawable.firstsetup_ok);
				this.textView.setText(getString(R.string.FirstSetup_Three_Info));
				this.textViewText.setText(getString(R.string.FirstSetup_Three_Text));
				this.uiButtonStart.setVisibility(Button.VISIBLE);
				this.linearLayoutSwipe.setVisibility(LinearLayout.GONE);
				break;
		}

		return v;
	}

	/**
	 * Opens the device chooser on top of the setup screens; nothing here finishes the setup
	 * activity.
	 */
	private void goAdd() {
		Intent intent = new Intent(getActivity(), DeviceChooserOneActivity.class);

		this.startActivity(intent);
	}
}
