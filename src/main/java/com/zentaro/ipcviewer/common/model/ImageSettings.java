/*
 * Holds five integer picture settings and reads or writes them as name/value pairs closed by an
 * argument-less pair. The no-argument constructor sets resolution to 8 and the other fields to 0.
 * The reading constructor starts from those values and overwrites each field whose key appears.
 */
package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ImageSettings {

    @Expose
    private static final String KEY_RESOLUTION = "resolution";
    @Expose
    private static final String KEY_BRIGHTNESS = "brightness";
    @Expose
    private static final String KEY_CONTRAST = "contrast";
    @Expose
    private static final String KEY_FREQUENCY = "frequency";
    @Expose
    private static final String KEY_FLIP = "flip";

    @Expose
    private int _resolution;
    @Expose
    private int _brightness;
    @Expose
    private int _contrast;
    @Expose
    private int _frequency;
    @Expose
    private int _flip;

    public ImageSettings() {
        _resolution = 8;
        _brightness = 0;
        _contrast = 0;
        _frequency = 0;
        _flip = 0;
    }

    /**
     * The parameters arrive in the order resolution, brightness, contrast, frequency, flip. The
     * assignment order differs, but each parameter still lands in its own field.
     */
    public ImageSettings(int resolution, int brightness, int contrast, int frequency, int flip) {
        _resolution = resolution;
        _frequency = frequency;
        _brightness = brightness;
        _contrast = contrast;
        _flip = flip;
    }

    public ImageSettings(ObjectInputStream objectInputStream) throws IOException {
        this();
        if (objectInputStream == null)
            throw new NullPointerException();

        // Pairs are read until one reports no data. A repeated key ends with its last value, and a
        // name that matches no case is skipped.
        while (true) {
            NameValuePair nameValuePair = new NameValuePair(objectInputStream);
            if (!nameValuePair.hasData())
                break;

            switch (nameValuePair.getName()) {
                case KEY_RESOLUTION:
                    // For example, "8" gives 8. An empty or non-numeric value throws
                    // NumberFormatException, which is not caught. That aborts the constructor and
                    // leaves the rest of the stream unread.
                    _resolution = Integer.parseInt(nameValuePair.getValue());
                    break;
                case KEY_BRIGHTNESS:
                    _brightness = Integer.parseInt(nameValuePair.getValue());
                    break;
                case KEY_CONTRAST:
                    _contrast = Integer.parseInt(nameValuePair.getValue());
                    break;
                case KEY_FREQUENCY:
                    _frequency = Integer.parseInt(nameValuePair.getValue());
                    break;
                case KEY_FLIP:
                    _flip = Integer.parseInt(nameValuePair.getValue());
                    break;
            }
        }
    }

    /**
     * The fixed order is not needed by the reader, which matches by name. The closing
     * argument-less pair, however, must come last so the reading loop stops there.
     */
    public void encode(ObjectOutputStream objectOutputStream) throws IOException {
        if (objectOutputStream == null)
            throw new NullPointerException();

        new NameValuePair(KEY_RESOLUTION, Integer.toString(_resolution)).encode(objectOutputStream);
        new NameValuePair(KEY_BRIGHTNESS, Integer.toString(_brightness)).encode(objectOutputStream);
        new NameValuePair(KEY_CONTRAST, Integer.toString(_contrast)).encode(objectOutputStream);
        new NameValuePair(KEY_FREQUENCY, Integer.toString(_frequency)).encode(objectOutputStream);
        new NameValuePair(KEY_FLIP, Integer.toString(_flip)).encode(objectOutputStream);
        new NameValuePair().encode(objectOutputStream);
    }

    /**
     * The accessors use underscore names. The setters store any int without a range check, and
     * encode writes it as is.
     */
    public int get_resolution() {
        return _resolution;
    }

    public void set_resolution(int _Resolution) {
        this._resolution = _Resolution;
    }

    public int get_brightness() {
        return _brightness;
    }

    public void set_brightness(int _Brightness) {
        this._brightness = _Brightness;
    }

    public int get_contrast() {
        return _contrast;
    }

    public void set_contrast(int _Contrast) {
        this._contrast = _Contrast;
    }

    public int get_frequency() {
        return _frequency;
    }

    public void set_frequency(int _Frequency) {
        this._frequency = _Frequency;
    }

    public int get_flip() {
        return _flip;
    }

    public void set_flip(int _Flip) {
        this._flip = _Flip;
    }
}
