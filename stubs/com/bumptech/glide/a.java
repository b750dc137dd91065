// Stand-in for Glide's request builder under the obfuscated names the image picker calls: B(int) sets the
// placeholder, t() asks for centre-crop, j(ImageView) loads the image (a file path, file:// or content:// URI)
// into the view, scaled down to about the view's size, showing the placeholder when it cannot be read.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class a {
    private static final int DEFAULT_SIZE = 300;

    private final Context context;
    private final String model;
    private int placeholderId;
    private boolean centerCrop;

    a(Context context, String model) {
        this.context = context;
        this.model = model;
    }

    public a B(int resId) {
        placeholderId = resId;
        return this;
    }

    public a t() {
        centerCrop = true;
        return this;
    }

    public void j(ImageView view) {
        if (placeholderId != 0) {
            view.setImageResource(placeholderId);
        }
        if (centerCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        int size = Math.max(view.getWidth(), view.getHeight());
        Bitmap bitmap = decode(size > 0 ? size : DEFAULT_SIZE);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    private Bitmap decode(int size) {
        if (model == null || model.length() == 0) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decodeStream(bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / (options.inSampleSize * 2) >= size
                    && bounds.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            return decodeStream(options);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private Bitmap decodeStream(BitmapFactory.Options options) throws IOException {
        InputStream in = open();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    private InputStream open() throws IOException {
        Uri uri = Uri.parse(model);
        if ("content".equals(uri.getScheme())) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + model);
            }
            return in;
        }
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        return new FileInputStream(model);
    }
}
