package com.zentaro.ipcviewer.common.miscellaneous;

import android.content.Context;
import android.os.Environment;

import com.zentaro.ipcviewer.common.Branding;
import com.zentaro.ipcviewer.common.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class SnapshotSaver {

    /**
     * saveSnapshotToGallery
     * save a byte array to an image file in the DCIM directory
     * create necessary subdirectories if not already existing
     *
     * @param context context
     * @param buffer byte array for saving
     * @param nTimeStamp timestamp for filename and subdirectories
     * @param prefix additional namespace information for filename
     * @param ext file extension
     * @return string with path, null if failed
     */
    public static String saveSnapshotToGallery(Context context, byte[] buffer, long nTimeStamp, String prefix, String ext) {

        // A negative timestamp, or any null argument, returns null and writes nothing.
        if(context==null
                || buffer==null
                || prefix==null
                || ext==null
                || nTimeStamp < 0)
            return null;

        //create directory if not already present
        String[] folders = { Branding.getString(R.string.Startup_Title),
                    getFoldernameYear(nTimeStamp),
                    getFoldernameMonth(nTimeStamp) };
        // Folder-creation failure is ignored here; the open below then throws IOException and the
        // method returns null.
        createSubFolders(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(), folders);

        // Example path: DCIM/<title>/2024/March/snap_20240315-142501.jpg. The month name depends
        // on the locale, so changing the locale changes the folder name.
        String filename = String.format("%s/%s/%s/%s/%s.%s",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString(),
                Branding.getString(R.string.Startup_Title),
                getFoldernameYear(nTimeStamp),
                getFoldernameMonth(nTimeStamp),
                getFilename(context, nTimeStamp, prefix),
                ext);

        //save image
        FileOutputStream out;
        try {
            File file = new File(filename);
            out = new FileOutputStream(file);
            out.write(buffer);
            // If write throws, the stream is not closed.
            out.close();
            return filename;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * generate folder name by year
     * @param nTimeStamp
     * @return
     */
    private static String getFoldernameYear(long nTimeStamp) {

        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(nTimeStamp);
        return Integer.toString(calNow.get(Calendar.YEAR));
    }

    /**
     * generate folder name by month
     * @param nTimeStamp
     * @return
     */
    private static String getFoldernameMonth(long nTimeStamp) {

        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(nTimeStamp);
        return new SimpleDateFormat("MMMM").format(calNow.getTime());
    }

    /**
     * generate filename including namespace and timestamp
     * @param context
     * @param nTimeStamp
     * @param prefix
     * @return
     */
    private static String getFilename(Context context, long nTimeStamp, String prefix) {

        Calendar calNow = Calendar.getInstance();
        calNow.setTimeInMillis(nTimeStamp);

        // Names have one-second resolution, so two saves in the same second with the same prefix
        // overwrite each other.
        return prefix
            + "_"
            + new SimpleDateFormat("yyyyMMdd-HHmmss").format(calNow.getTime());
    }

    /**
     * creating all sub folders
     * @param path
     * @param folders
     * @return
     */
    private static boolean createSubFolders(String path, String[] folders){

        for (int i = 0; i < folders.length; i++) {
            // Creates one level at a time with mkdir, so each parent exists before its child is
            // made.
            path += "/" + folders[i];
            File file = new File(path);
            if(!file.exists())
                if (!file.mkdir())
                    return false;
        }
        return true;
    }

}
