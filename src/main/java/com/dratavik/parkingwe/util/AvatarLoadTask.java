/*
 * Downloads an image from a URL on a background thread and shows it as a rounded drawable in an
 * ImageView. doInBackground fetches and decodes the bitmap from params[0]. onPostExecute then
 * passes it to applyRoundedBitmap on the UI thread. setImageView has to be called before the task
 * finishes, because the view is only read at that point.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AvatarLoadTask extends AsyncTask<String, Integer, Bitmap> {
    private Context context;
    private ImageView imageView;

    public AvatarLoadTask(Context context) {
        this.context = context;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Returns null when the connection or the read fails, and decodeStream also yields null for
     * data it cannot decode.
     */
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream in = connection.getInputStream();
            // The inner finally closes the stream before the outer finally disconnects the
            // connection.
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        applyRoundedBitmap(result);
    }

    public void applyRoundedBitmap(Bitmap result) {
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(this.context.getResources(), result);
        roundedDrawable.setAntiAlias(true);
        // The radius is in pixels, so the rounding looks different on screens of different
        // density.
        roundedDrawable.setCornerRadius(30.0f);
        this.imageView.setImageDrawable(roundedDrawable);
    }
}
