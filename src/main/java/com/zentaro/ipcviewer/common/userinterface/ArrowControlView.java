/*
 * Inflates a layout of arrow, save, load, patrol and stop buttons into this RelativeLayout and
 * turns their touch events into integer commands passed to an ArrowControlDelegate. Arrow buttons
 * send a direction command on press and GOSTOP on release or cancel, so a move command is only
 * followed while a finger is down. Patrol and stop buttons act on release, while save and load
 * open a dialog of four positions whose choice is mapped to a command number. Each button swaps
 * its own image between pressed and unpressed drawables by looking itself up by id. Commands are
 * dropped until setControlListener supplies a delegate.
 */
package com.zentaro.ipcviewer.common.userinterface;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zentaro.ipcviewer.common.communications.ConnectionDecoderCommand;
import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;
import com.zentaro.ipcviewer.common.delegates.ArrowControlDelegate;

/**
 * Widget with arrow, position and patrol buttons that sends camera control
 * commands to a delegate
 */
public class ArrowControlView extends RelativeLayout {

    /**
     * Receiver of every command; it stays null until setControlListener is called, and sendCMD
     * ignores commands while it is null.
     */
    private ArrowControlDelegate _commandDelegate;
    /**
     * Kept from init for building the position dialog; it stays null if init returned early in
     * edit mode.
     */
    private Context _context;
    private ImageView _loadpos, _savepos, _patrolHorizontal, _patrolVertical,_stopButton;
    /**
     * Scratch reference reused by setImageViewFromResource; it carries no state from one call to
     * the next.
     */
    private ImageView  _tempImageButton;
    private ImageView _arrowUp,_arrowLeft,_arrowRight,_arrowDown;
    private ConstraintLayout _arrayControlContainer;

    public ArrowControlView(Context context) {
        super(context);
        init(context);
    }

    public ArrowControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public ArrowControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init(context);

    }

    /**
     * Shared by all constructors: it inflates the layout with this view as root, looks up the
     * buttons and attaches the listeners; the four arrows share one listener that tells them apart
     * by reference.
     */
    private void init(Context context){

        if (context == null){
            throw new NullPointerException();
        }

	// no operations of the editor:
        if(isInEditMode()){
            // In the layout editor nothing is inflated, so every button field and _context stay
            // null.
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passing attachToRoot as true adds the inflated children directly to this layout, which
        // is why findViewById on this view finds them below.
        inflater.inflate(R.layout.arrow_control, this, true);

       _context = context;

        _arrowUp = (ImageView) findViewById(R.id.arrowUp);
        _arrowLeft = (ImageView) findViewById(R.id.arrowLeft);
        _arrowRight = (ImageView) findViewById(R.id.arrowRight);
        _arrowDown =(ImageView) findViewById(R.id.arrowDown);
        _savepos =(ImageView) findViewById(R.id.savepos);
        _loadpos =(ImageView) findViewById(R.id.loadpos);
        _patrolHorizontal =(ImageView) findViewById(R.id.patrolHorizontal);
        _patrolVertical =(ImageView) findViewById(R.id.patrolVertical);
        _stopButton =(ImageView) findViewById(R.id.stopButton);
        _arrayControlContainer=(ConstraintLayout) findViewById(R.id.arrowControlContainer);

        // Each listener returns true for ACTION_DOWN; without consuming the press the view would
        // not get the later ACTION_UP that triggers the action.
        _loadpos.setOnTouchListener(loadButtonTouched);
        _savepos.setOnTouchListener(saveButtonTouched);
        _patrolHorizontal.setOnTouchListener(patrolHorizontalTouched);
        _patrolVertical.setOnTouchListener(patrolVerticalTouched);
        _stopButton.setOnTouchListener(stopButtonTouched);
        _arrowUp.setOnTouchListener(arrowButtonTouched);
        _arrowLeft.setOnTouchListener(arrowButtonTouched);
        _arrowRight.setOnTouchListener(arrowButtonTouched);
        _arrowDown.setOnTouchListener(arrowButtonTouched);

    }

    /**
     * Function for sending a command to the ArrowControlDelegate
     *
     * @param command to send
     */
    private void sendCMD(int command){

    	// Dropping the command instead of throwing lets the buttons be touched before a listener
    	// is attached.
    	if((_commandDelegate == null)) {
            return;
        }

        _commandDelegate.doCommand(command);

    }

    /**
     * the delegate for listening to control events
     * @param aDelegate to listen to at this custom view.
     */
    public void setControlListener(@NonNull ArrowControlDelegate aDelegate) {
        // Null is refused, so once a delegate is set it cannot be cleared through this method.
        if (aDelegate == null) {
            throw new NullPointerException();
        }
        _commandDelegate = aDelegate;
    }

    /**
     * Touch listener for the arrow buttons: sends the move commands and swaps
     * the arrow images while pressed.
     */
    private View.OnTouchListener arrowButtonTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Example: pressing the up arrow sends GOUPSTRAIGHT and shows arrow_up_pressed;
            // lifting the finger restores arrow_up and sends GOSTOP.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v == _arrowUp) {
                    sendCMD(ConnectionDecoderCommand.GOUPSTRAIGHT);
                    setImageViewFromResource(v.getId(), R.drawable.arrow_up_pressed);
                }
                else if (v == _arrowRight){
                    sendCMD(ConnectionDecoderCommand.GORIGHTSTRAIGHT);
                    setImageViewFromResource(v.getId(), R.drawable.arrow_right_pressed);
                }
                else if (v == _arrowDown){
                    sendCMD(ConnectionDecoderCommand.GODOWNSTRAIGHT);
                    setImageViewFromResource(v.getId(), R.drawable.arrow_down_pressed);
                }
                else if (v == _arrowLeft){
                    sendCMD(ConnectionDecoderCommand.GOLEFTSTRAIGHT);
                    setImageViewFromResource(v.getId(), R.drawable.arrow_left_pressed);
                }
                return true;
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (v == _arrowUp)
                    setImageViewFromResource(v.getId(), R.drawable.arrow_up);
                else if (v == _arrowRight)
                    setImageViewFromResource(v.getId(), R.drawable.arrow_right);
                else if (v == _arrowDown)
                    setImageViewFromResource(v.getId(), R.drawable.arrow_down);
                else if (v == _arrowLeft)
                    setImageViewFromResource(v.getId(), R.drawable.arrow_left);
                // GOSTOP is sent for whichever of the four arrows was released, ending the move
                // command sent on ACTION_DOWN.
                sendCMD(ConnectionDecoderCommand.GOSTOP);
                return true;
            }
            // Other actions send nothing; a cancelled press is handled like a release.
            return false;
        }
    };

    /**
     * Function for saving a position if save button pressed
     */
    private View.OnTouchListener saveButtonTouched =  new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The dialog opens on release, not on press, with isLoad false so the chosen slot maps
            // to a save command.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                setImageViewFromResource(v.getId(), R.drawable.save_button_pressed);
                return true;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                setImageViewFromResource(v.getId(), R.drawable.save_button);
                showLoadSaveDialog(Branding.getString(R.string.Stream_Save_Pos),false);
                return true;
            }
            return false;

        }
    };

    /**
     * Function for loading a position if load button pressed
     */
    private View.OnTouchListener loadButtonTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Same pattern as the save button, but the dialog is opened with isLoad true so the
            // slot maps to a load command.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                setImageViewFromResource(v.getId(), R.drawable.load_button_pressed);
                return true;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                setImageViewFromResource(v.getId(), R.drawable.load_button);
                showLoadSaveDialog(Branding.getString(R.string.Stream_Load_Pos),true);
                return true;
            }
            return false;
        }
    };

    private View.OnTouchListener patrolHorizontalTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The patrol command is sent once on release, and this listener sends no GOSTOP
            // afterwards; the stop button or an arrow release does that.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                setImageViewFromResource(v.getId(), R.drawable.symbol_patrol_horizontal_pressed);
                return true;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                setImageViewFromResource(v.getId(), R.drawable.symbol_patrol_horizontal_unpressed);
                sendCMD(ConnectionDecoderCommand.PATROLHORIZONTALSTART);
                return true;
            }
            return false;
        }
    };

    private View.OnTouchListener patrolVerticalTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Mirrors the horizontal patrol button with its own drawables and PATROLVERTICALSTART.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                setImageViewFromResource(v.getId(), R.drawable.symbol_patrol_vertical_pressed);
                return true;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                setImageViewFromResource(v.getId(), R.drawable.symbol_patrol_vertical_unpressed);
                sendCMD(ConnectionDecoderCommand.PATROLVERTICALSTART);
                return true;
            }
            return false;
        }
    };


    private View.OnTouchListener stopButtonTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Sends the same GOSTOP as an arrow release, but only on ACTION_UP, not on
            // ACTION_CANCEL.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                setImageViewFromResource(v.getId(), R.drawable.button_stop_pressed);
                return true;
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                setImageViewFromResource(v.getId(), R.drawable.button_stop_unpressed);
                sendCMD(ConnectionDecoderCommand.GOSTOP);
                return true;
            }
            return false;
        }
    };


    /**
     * Resolves the view by id inside this layout; callers pass v.getId(), so the ids in the layout
     * must be unique for the touched button itself to be the one updated.
     */
    private void setImageViewFromResource(int viewId , int resourceId){
        _tempImageButton = (ImageView) findViewById(viewId);
        _tempImageButton.setImageResource(resourceId);
    }

    private void showLoadSaveDialog(String title,final boolean isLoad){

        // Labels are built from the localized position word plus a 1-based number, e.g. index 0
        // becomes "<word> 1" and index 3 becomes "<word> 4".
        String[] positionNames = new String[4];
        String placeName = Branding.getString(R.string.Common_Position);

        for (int i = 0; i < positionNames.length; i++) {
            positionNames[i] = placeName + " " + (i+1);
        }

        // Uses the context saved by init, and a new dialog is built on every release of the save
        // or load button.
        AlertDialog.Builder alert = new AlertDialog.Builder(_context);
        alert.setTitle(title);
        alert.setCancelable(true);
        alert.setNegativeButton(Branding.getString(R.string.Common_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();
            }
        });

        alert.setItems(positionNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedItemIndex) {
                // Slot index i maps to 31 + 2i when loading and 30 + 2i when saving; for example,
                // index 2 gives 35 to load and 34 to save. With exactly four items the default of
                // 1 is never reached.
                int command = 1;
                if (isLoad) {
                    switch (selectedItemIndex) {
                        case 0: command = 31; break;
                        case 1: command = 33; break;
                        case 2: command = 35; break;
                        case 3: command = 37; break;
                        default: command = 1; break;
                    }
                } else {
                    switch (selectedItemIndex) {
                        case 0: command = 30; break;
                        case 1: command = 32; break;
                        case 2: command = 34; break;
                        case 3: command = 36; break;
                        default: command = 1; break;
                    }
                }
                sendCMD(command);
            }
        });

        alert.show();
    }

}
