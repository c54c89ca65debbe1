package com.zentaro.ipcviewer.common;

/**
 * Texts of the brand. They come from the application's resources, so non-UI classes can read them
 * too. A colour resource is returned as its "#aarrggbb" text.
 */
public final class Branding {

    private Branding() {
    }

    public static String getString(int resId) {
        // Needs ApplicationEx.onCreate to have run; before that getApplication returns null.
        return ApplicationEx.getApplication().getString(resId);
    }
}
