/*
 * Holds three camera-head settings (preset, manual speed and an LED switch) and reads or writes
 * them as name/value pairs closed by an argument-less pair. Reading starts from the defaults 0, 4
 * and false and overwrites only the keys it finds. Unknown keys are ignored, and for a repeated
 * key the last value wins.
 */
package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class HeadSettings {

    @Expose
    private int _preset;
    @Expose
    private int _manualSpeed;
    @Expose
    private boolean _enableLED;

    @Expose
    private static final String KEY_PRESET = "preSet";
    @Expose
    private static final String KEY_MANUALSPEED = "manualSpeed";
    @Expose
    private static final String KEY_ENABLELED = "enableLed";

    public HeadSettings() {
        _preset = 0;
        _manualSpeed = 4;
        _enableLED = false;
    }

    public HeadSettings(int preset, int manualSpeed, boolean enableLED) {
        _preset = preset;
        _manualSpeed = manualSpeed;
        _enableLED = enableLED;
    }

    public HeadSettings(ObjectInputStream objectInputStream) throws IOException {
        this();
        if (objectInputStream == null)
            throw new NullPointerException();

        while (true) {
            NameValuePair nameValuePair = new NameValuePair(objectInputStream);
            if (!nameValuePair.hasData())
                break;

            switch (nameValuePair.getName()) {
                case KEY_PRESET:
                    // parseInt is not caught here. A value such as "x" throws
                    // NumberFormatException out of the constructor, so the remaining pairs are
                    // left unread and no object is returned.
                    _preset = Integer.parseInt(nameValuePair.getValue());
                    break;
                case KEY_MANUALSPEED:
                    _manualSpeed = Integer.parseInt(nameValuePair.getValue());
                    break;
                case KEY_ENABLELED:
                    _enableLED = Boolean.parseBoolean(nameValuePair.getValue());
                    break;
            }
        }
    }

    public void encode(ObjectOutputStream objectOutputStream) throws IOException {
        if (objectOutputStream == null)
            throw new NullPointerException();

        // Write order does not matter to the reader for these keys, because it matches each pair
        // by name.
        new NameValuePair(KEY_PRESET, Integer.toString(_preset)).encode(objectOutputStream);
        new NameValuePair(KEY_MANUALSPEED, Integer.toString(_manualSpeed)).encode(objectOutputStream);
        new NameValuePair(KEY_ENABLELED, Boolean.toString(_enableLED)).encode(objectOutputStream);
        new NameValuePair().encode(objectOutputStream);
    }

    /**
     * The value is stored in _preset and written under the key "preSet".
     */
    public void setPreSet(int preSet) {
        _preset = preSet;
    }

    public int getPreSet() {
        return _preset;
    }

    public void setManualSpeed(int manualSpeed) {
        _manualSpeed = manualSpeed;
    }

    public int getManualSpeed() {
        return _manualSpeed;
    }

    public void setEnableLED(boolean enableLED) {
        _enableLED = enableLED;
    }

    public boolean getEnableLED() {
        return _enableLED;
    }
}
