/*
 * Downloads one image on a background thread and, back on the main thread, saves it and reports to
 * the picker callback held by the ImageConfig. doInBackground fetches and decodes the URL given as
 * the first execute argument. onPostExecute passes the caller's path list through unchanged when
 * the bitmap is null; otherwise saveBitmap writes the bitmap to a new file, appends its path to
 * that same list and then calls the callback. The list given to the constructor is therefore
 * changed in place and shared with the caller.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dratavik.parkingwe.logic.imagespickers.ImageConfig;
import com.dratavik.parkingwe.logic.imagespickers.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BitmapDownloadTask extends AsyncTask<String, Integer, Bitmap> {

    private Context context;

    private ImageConfig imageConfig;

    private ArrayList<String> imagePaths;

    public BitmapDownloadTask(Context context, ImageConfig imageConfig, ArrayList<String> imagePaths) {
        super();
        this.context = context;
        this.imageConfig = imageConfig;
        this.imagePaths = imagePaths;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap mBitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(params[0]);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, so that case
            // reaches onPostExecute the same way as a network IOException.
            mBitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before the connection is disconnected, whether or not decoding
            // succeeded.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        return mBitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        if (bitmap == null) {
            imageConfig.getCallback().onResult(imagePaths, imageConfig.getImageLoader());
            return;
        }
        saveBitmap(bitmap);
    }

    private void saveBitmap(Bitmap bitmap) {
        String imagePath = imageConfig.getSavePath();

        File file = ImageFileUtils.createImageFile(context, imagePath + "/temp");
        ImageCompressor.getInstance().saveBitmap(bitmap, file);

        imagePaths.add(file.getPath());
        imageConfig.getCallback().onResult(imagePaths, imageConfig.getImageLoader());
    }
}
