// Stand-in for Glide's request manager (obfuscated Glide): q(String) starts a request for an image path or URL.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public a q(String model) {
        return new a(context, model);
    }
}
