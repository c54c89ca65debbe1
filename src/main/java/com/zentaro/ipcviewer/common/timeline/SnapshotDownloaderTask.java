package com.zentaro.ipcviewer.common.timeline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Log;

import com.zentaro.ipcviewer.common.ImageTools;
import com.zentaro.ipcviewer.common.delegates.SnapshotDownloaderDelegate;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one snapshot URL off the UI thread, scales it and shows it in the image view if that
 * view is still bound to the same item.
 */
public class SnapshotDownloaderTask extends AsyncTask<String, Void, Bitmap> {

    // returns the downloaded image
    private SnapshotDownloaderDelegate _del;

    // weak reference to the image view
    private final WeakReference<SnapshotImageView> _imageViewReference;

    // scaling factor
    private float _scaleFactor;
    // the scale factor must be > 0

    // custom tag: reference to  _customTag variable in the image view
    // this tag is used as a rudimentary "bind"-identifier, which enables us to verify after the
    // download, if there are still the same items in the image view
    private int _tag;

    public SnapshotDownloaderTask(@NonNull SnapshotImageView imageView, float scaleFactor, @NonNull SnapshotDownloaderDelegate aDelegate) {

        // A non-positive scale factor is also rejected, with the same exception as a null
        // argument.
        if(imageView == null || scaleFactor <= 0 || aDelegate == null){
            throw new NullPointerException();
        }

        // set the scale factor
        _scaleFactor = scaleFactor;

        // delegate that is called if download has completed
        _del = aDelegate;

        // weak references
        _imageViewReference = new WeakReference<>(imageView);

        // Records the view's tag at creation; onPostExecute compares it to detect that the view
        // was reused for another item while downloading.
        _tag = imageView.getCustomTag();

    }

    /**
     * Variant without a delegate: the image is only set on the view.
     */
    public SnapshotDownloaderTask(@NonNull SnapshotImageView imageView, float scaleFactor) {

        if(imageView == null || scaleFactor <= 0){
            throw new NullPointerException();
        }

        // set the scale factor
        _scaleFactor = scaleFactor;

        _del = null;

        // weak references
        _imageViewReference = new WeakReference<>(imageView);

        _tag = imageView.getCustomTag();

    }

    @Override
    protected Bitmap doInBackground(String... params) {

        Bitmap retval = null;

        if (isCancelled()) {
            return retval;
        }

        // Only the first URL is used; an empty argument list throws here.
        retval = downloadBitmap(params[0]);

        return retval;

    }

    @Override
    protected void onPostExecute(Bitmap downloadedImage) {

        // dont display canceled decode jobs
        if (isCancelled() || downloadedImage == null) {
            return;
        }

        // A decoded bitmap with zero width or height is not scaled or shown.
        if (downloadedImage == null || downloadedImage.getWidth() == 0 || downloadedImage.getHeight() == 0){
            return;
        }

        if (downloadedImage != null) {
            // The view may have been collected while downloading; then the result is dropped.
            SnapshotImageView imageView = _imageViewReference.get();
            if (imageView != null) {
                // A different tag means the view now shows another item, so this bitmap must not
                // be placed there.
                if (imageView.getCustomTag() == _tag){

                    // scale image
                    ImageTools tools = new ImageTools();
                    Bitmap thumbnail = tools.createScaledBitmap(downloadedImage, _scaleFactor);

                    //process image
                    imageView.setImageBitmap(thumbnail);
                    if(_del != null){
                        _del.didDownloadComplete(thumbnail);
                    }

                }
                else{

                    // remove from view, otherwise its probably a drawing error
                    imageView.setImageDrawable(null);

                }
                // postInvalidate is used so the redraw request is valid from any thread.
                imageView.postInvalidate();
            }
        }
    }

    /**
     * downloads and decodes an image over HTTP
     * @param imageUrl address of the image
     * @return the decoded bitmap, or null on failure
     */
    private Bitmap downloadBitmap(@NonNull String imageUrl) {

        Bitmap retval = null;

        HttpURLConnection urlConnection = null;
        try {

            URL uri = new URL(imageUrl);

            urlConnection = (HttpURLConnection) uri.openConnection();
            int statusCode = urlConnection.getResponseCode();
            // Any non-200 response, including redirects, yields null.
            if(statusCode != HttpURLConnection.HTTP_OK){
                return retval;
            }

            InputStream inputStream = urlConnection.getInputStream();
            if(inputStream != null){
                // Returns null if the stream cannot be decoded as an image.
                retval = BitmapFactory.decodeStream(inputStream);
            }
        }
        catch (Exception e) {
            // Any failure, including a malformed URL or a cast error, is logged and yields null.
            if(urlConnection != null){
                urlConnection.disconnect();
            }
            Log.w("ImageDownloader", "Error downloading image from " + imageUrl);
        }
        finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }

        return retval;

    }


}
