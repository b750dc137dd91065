/*
 * Loads an image path or URL into an ImageView with Glide, showing the default placeholder until
 * it arrives and center-cropping it to fill the view.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dratavik.parkingwe.R;

public class GlideLoader implements ImageLoader {

    private static final long serialVersionUID = 1L;

    @Override
    public void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).placeholder(R.mipmap.default_img).centerCrop().into(imageView);
    }
}
