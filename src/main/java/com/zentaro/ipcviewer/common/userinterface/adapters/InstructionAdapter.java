package com.zentaro.ipcviewer.common.userinterface.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zentaro.ipcviewer.common.R;

import java.util.List;

/**
 * Bullet list of instruction strings. The bullet is kept on one line only while its text fits on
 * one line.
 */
public class InstructionAdapter extends ArrayAdapter<String> {

	/**
	 * Adapter constructor.
	 * 
	 * @param context
	 * @param instructions
	 */
	public InstructionAdapter(Context context, List<String> instructions) {
		// Super constructor.
		super(context, R.layout.list_instructions, instructions);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse convert view if exists.
		if (convertView == null) {
			// Create new view.
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_instructions, parent, false);
		}

		// Assign text.
		final String instruction = getItem(position);

		// Assign views.
		final TextView _uiLiteralBullet = (TextView) convertView.findViewById(R.id.bullet);
		final TextView _uiLiteralInstruction = (TextView) convertView.findViewById(R.id.bulletText);

		// Assign text to the views.
		_uiLiteralInstruction.setText(instruction);

		// Check instruction view if it is still one line.
		ViewTreeObserver bulletTextVto = _uiLiteralInstruction.getViewTreeObserver();
		// The line count is only known after layout, so it is read just before drawing. Each
		// getView call adds a listener that removes itself after its first run.
		bulletTextVto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				_uiLiteralInstruction.getViewTreeObserver().removeOnPreDrawListener(this);
				// Get single line state.
				int instructionLineCount = _uiLiteralInstruction.getLineCount();
	
				// Set bullet text to same line.
				_uiLiteralBullet.setSingleLine(instructionLineCount == 1);

				// Returning true lets the draw go ahead.
				return true;
			}
		});

		return convertView;
	}
}
