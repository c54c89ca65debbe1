/*
 * Turns touch gestures into camera pan commands sent to the decoder over a connection. The
 * GestureDetector built in the constructor feeds the listener below. A scroll is negated, filtered
 * by a 25-pixel threshold and mapped to one of eight direction commands. A confirmed single tap
 * sends a stop command, and a double tap goes straight to the tap delegate. The _gestureActive
 * flag gates pan and stop commands but not the double tap, and callers must forward touch events
 * to getGestureDetector() for any of this to run.
 */
package com.zentaro.ipcviewer.common.miscellaneous;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zentaro.ipcviewer.common.ApplicationEx;
import com.zentaro.ipcviewer.common.communications.ConnectionDecoderCommand;
import com.zentaro.ipcviewer.common.communications.Connection;
import com.zentaro.ipcviewer.common.communications.ConnectionBaseResponse;
import com.zentaro.ipcviewer.common.communications.ConnectionFactoryCompletion;
import com.zentaro.ipcviewer.common.communications.ConnectionStatus;
import com.zentaro.ipcviewer.common.delegates.CompletionDelegate;
import com.zentaro.ipcviewer.common.delegates.GestureTapDelegate;
import com.zentaro.ipcviewer.common.model.Camera;

public class GestureControl {

    private GestureTapDelegate _gestureTap;
    private Handler _hdl;
    private GestureDetector _gestureDetector;
    private Camera _camera;

    /**
     * Gates pan and stop commands only; toggled at runtime through setActive.
     */
    private boolean    _gestureActive;

    public GestureControl(Context context, Camera camera, boolean gestureActive, GestureTapDelegate gestureTap)
    {
        if(context == null)
            throw new NullPointerException();
        if(camera == null)
            throw new NullPointerException();
        if(gestureTap == null)
            throw new NullPointerException();

        // mainGesture is a field initializer, so it has already run and is non-null when this line
        // executes.
        _gestureDetector = new GestureDetector(context, mainGesture);
        _camera = camera;
        _gestureActive = gestureActive;
        _gestureTap = gestureTap;
        // A no-argument Handler binds to the Looper of the constructing thread, so the constructor
        // must run on a thread that has one; it is passed to every connection call below.
        _hdl = new Handler();
    }

    private GestureDetector.SimpleOnGestureListener mainGesture = new GestureDetector.SimpleOnGestureListener() {

        // distanceX and distanceY are the previous position minus the current one, so negating
        // them gives the finger's movement: a drag of 30 pixels to the right arrives as distanceX
        // -30 and becomes x = 30.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //pan camera
            doGesturePan(-(int) distanceX, -(int) distanceY);
            return true;

        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings are not consumed and send no command; only the scroll callbacks that precede
            // them pan the camera.
            return false;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down lets a caller that returns the detector's result from
            // onTouchEvent keep receiving the rest of the gesture, including the scrolls and taps.
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }
        @Override
        public void onShowPress(MotionEvent e) {
            return;
        }
        @Override
        public void onLongPress(MotionEvent e) {
            return;
        }

        // This fires only after the double-tap timeout passes with no second tap, so a double tap
        // does not also send a stop.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //stop if needed
            doGestureTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Not checked against _gestureActive, so double taps reach the delegate even while
            // panning is disabled.
            _gestureTap.doubleTap();
            return true;
        }

    };

    /**
     * check if movement exceeds threshold (25)
     * calculate direction of movement
     * send command according to direction of movement
     * @param x
     * @param y
     */
    private void doGesturePan(int x, int y)
    {
        if(!_gestureActive)
            return;

        // Holds the command chosen by the direction branches below before it is sent.
        int fCmd=0;

        //ignore small movements
        if(Math.abs(x)< 25)
            x = 0;

        // Each axis is filtered on its own: a scroll with x = 40 and y = 10 keeps x, zeroes y, and
        // falls into the y == 0 branch as GOLEFTSTRAIGHT.
        if(Math.abs(y)< 25)
            y = 0;

        // Distances are per scroll callback, not cumulative, so a slow drag whose steps all stay
        // under 25 pixels sends nothing.
        if(x == 0 && y == 0)
            return;

        //determine direction x/y
        if(y > 0)
        {
            // Positive y means the finger moved down the screen and selects the UP commands;
            // positive x (finger moved right) selects the LEFT variants.
            if(x > 0)
                fCmd = ConnectionDecoderCommand.GOUPLEFT;
            else if (x==0)
                fCmd = ConnectionDecoderCommand.GOUPSTRAIGHT;
            else if (x <0)
                fCmd = ConnectionDecoderCommand.GOUPRIGHT;
            else
                fCmd = ConnectionDecoderCommand.GOSTOP;
        }
        else if (y == 0 )
        {
            // Pure horizontal movement after filtering: positive x gives GOLEFTSTRAIGHT and
            // negative x gives GORIGHTSTRAIGHT.
            if(x > 0)
                fCmd = ConnectionDecoderCommand.GOLEFTSTRAIGHT;
            else if( x < 0)
                fCmd = ConnectionDecoderCommand.GORIGHTSTRAIGHT;
            else
                fCmd = ConnectionDecoderCommand.GOSTOP;
        } else if(y < 0)
        {
            // Finger moved up the screen: mapped to the DOWN commands, with the same left/right
            // rule as above.
            if(x > 0)
                fCmd = ConnectionDecoderCommand.GODOWNLEFT;
            else if (x == 0)
                fCmd = ConnectionDecoderCommand.GODOWNSTRAIGHT;
            else if (x < 0)
                fCmd = ConnectionDecoderCommand.GODOWNRIGHT;
            else
                fCmd = ConnectionDecoderCommand.GOSTOP;
        }
        else
            fCmd = ConnectionDecoderCommand.GOSTOP;
        // One command goes out for every scroll callback that passes the threshold, so a long drag
        // issues a stream of commands.
        sendCMD(fCmd);
    }

    /**
     * create connection get response and send command to decoder
     * @param fCmd
     */
    private void sendCMD(final int fCmd)
    {
        // Each command requests a connection for the camera from the application's connection
        // factory; results arrive in the completion below.
        ApplicationEx.getApplication().getConnectionFactory().produce(_hdl, _camera, new ConnectionFactoryCompletion(){
            @Override
            public void onCompleted(String errorDescription, final Connection connection){
                // A non-empty error description drops the command without any retry or report to
                // the user.
                if( errorDescription != null && errorDescription.length() > 0 ) {
                    return;
                }
                // The direction or stop code is passed as the decoder query's final argument.
                connection.queryDecoder(_hdl, new CompletionDelegate() {
                    @Override
                    public void onCompleted(Object any) {
                        // The response is cast to ConnectionBaseResponse, and only a SUCCESSFUL
                        // status extends the factory's cache entry for this camera.
                        if(((ConnectionBaseResponse) any).getStatus() == ConnectionStatus.SUCCESSFUL)
                            ApplicationEx.getApplication().getConnectionFactory().extendCache(_camera);
                    }
                }, fCmd);
            }
        });
    }

    /**
     * if gesture is active send stop command to decoder
     */
    private void doGestureTap()
    {
        // When gestures are inactive a confirmed tap does nothing.
        if(!_gestureActive)
            return;

        sendCMD(ConnectionDecoderCommand.GOSTOP);
    }

    /**
     * Takes effect on the next gesture callback; commands already sent are not affected.
     */
    public void setActive(boolean active) {
        this._gestureActive = active;
    }

    /**
     * The owning view must pass its touch events to this detector.
     */
    public GestureDetector getGestureDetector() {
        return _gestureDetector;
    }
}
